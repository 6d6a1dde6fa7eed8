package dorlania.yemoney;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app's screens as Android does: from the manifest's launcher intent, then from the
 * intents that the screens start.
 */
public class Screens {
    public static Activity launch() throws Exception {
        // The manifest's launcher intent is used, so a change of launcher activity shows up in
        // every test.
        return start(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("dorlania.yemoney"));
    }

    public static Activity start(Intent intent) throws Exception {
        // The class comes from the intent's component, so the intent must be explicit.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start and resume, so the requests sent during create start here.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Clicks the button and starts the screen that it opens. */
    public static Activity open(Activity from, int buttonId) throws Exception {
        from.findViewById(buttonId).performClick();
        // getNextStartedActivity takes the intent off the queue; a click that starts nothing gives
        // null and fails in start.
        return start(shadowOf(from).getNextStartedActivity());
    }

    /** Runs what the main thread has queued, waits for the AsyncTasks that it started, then runs their results. */
    public static void finishTasks() throws Exception {
        // The first idle runs queued main-thread work that may start tasks.
        shadowOf(Looper.getMainLooper()).idle();
        FutureTask<Void> last = new FutureTask<>(() -> null);
        // The serial executor runs tasks one at a time in order, so this empty task ends only
        // after all earlier ones. Tasks on other executors are not waited for.
        AsyncTask.SERIAL_EXECUTOR.execute(last);
        last.get(20, TimeUnit.SECONDS);
        // The second idle delivers those tasks' onPostExecute calls.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
