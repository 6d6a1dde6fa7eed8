/*
 * Tests the export and import screen, opened from the launcher after one client is stored. Export
 * copies the app's "databasehisabati" file into DaftarHisabati/backups/databases on external
 * storage. Import needs a file chosen first through a picker, whose result the test delivers, and
 * then copies that file over the app's database.
 */
package dorlania.yemoney.hisabati;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import dorlania.yemoney.R;
import dorlania.yemoney.Screens;
import dorlania.yemoney.hisabati.helpers.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The database file exported to the backups folder, and imported back. */
@RunWith(RobolectricTestRunner.class)
public class ExportImportActivityTest {
    private final DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
    /**
     * The path the screen is expected to write to; its size is compared with the app's own
     * database file.
     */
    private final File backup = new File(Environment.getExternalStorageDirectory(), "DaftarHisabati/backups/databases/databasehisabati");
    private Activity screen;

    @Before
    public void addClientAndOpen() throws Exception {
        ContentValues client = new ContentValues();
        client.put("client_name", "علي");
        db.insert(client, "clients");
        screen = Screens.open(Screens.launch(), R.id.btnexport);
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void exportsTheDatabaseToTheBackupsFolder() {
        screen.findViewById(R.id.btnexport).performClick();
        assertTrue(text(R.id.resExport), text(R.id.resExport).startsWith("تم تصدير قاعدة البيانات بنجاح!"));
        // Equal lengths are taken to show that the whole file was copied.
        assertEquals(screen.getDatabasePath("databasehisabati").length(), backup.length());
    }

    @Test
    public void importsTheChosenFileOverTheAppsDatabase() throws Exception {
        screen.findViewById(R.id.btnimport).performClick();
        // Importing before any file is chosen fails and reports this on the path line.
        assertEquals("لم يتم استيراد قاعدة البيانات بنجاح! خطأ", text(R.id.pathdb));

        screen.findViewById(R.id.btnexport).performClick();
        // Deleting the client after the export means the later FormClient load can only find it in
        // the imported backup.
        db.delete("clients", null, null);
        screen.findViewById(R.id.btnchoose).performClick();
        // Answers the picker's intent with the backup file's Uri, as a file chooser would; the
        // path line then shows that file's path.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(backup)));
        assertEquals("مسار ملف قاعدة البيانات: " + backup.getPath(), text(R.id.pathdb));
        screen.findViewById(R.id.btnimport).performClick();
        assertEquals("تم استيراد قاعدة البيانات بنجاح!", text(R.id.pathdb));

        // Opening FormClient with cid 1 shows that the client came back from the imported
        // database.
        Activity form = Screens.start(new Intent(screen, FormClient.class).putExtra("cid", "1"));
        Screens.finishTasks();
        assertEquals("علي", ((EditText) form.findViewById(R.id.clientName)).getText().toString());
    }
}
