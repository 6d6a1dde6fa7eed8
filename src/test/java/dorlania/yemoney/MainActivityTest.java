/*
 * Checks under Robolectric that the manifest's launcher intent starts MainActivity, and that four
 * of its buttons each start the expected activity class.
 */
package dorlania.yemoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import dorlania.yemoney.hisabati.ExportImportActivity;
import dorlania.yemoney.hisabati.FormClient;
import dorlania.yemoney.hisabati.ReportActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The launcher that the manifest names opens each of its screens. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void launcherOpensEachScreen() throws Exception {
        Activity main = Screens.launch();
        assertTrue(main instanceof MainActivity);
        // Screens.open clicks the button and builds the class named by the started intent, so a
        // button that names a missing class fails here.
        assertEquals(OperationActivity.class, Screens.open(main, R.id.btnoperations).getClass());
        assertEquals(FormClient.class, Screens.open(main, R.id.btnclient).getClass());
        assertEquals(ReportActivity.class, Screens.open(main, R.id.btnreport).getClass());
        assertEquals(ExportImportActivity.class, Screens.open(main, R.id.btnexport).getClass());
    }
}
