/*
 * Stores one client and one operation through DatabaseHelper, then opens DetailOpActivity with the
 * "opid" extra and waits for its background load with Screens.finishTasks. An existing id fills
 * the table with nine rows and hides the results line. An unknown id leaves the table empty and
 * shows the not-found text instead.
 */
package dorlania.yemoney.hisabati;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import dorlania.yemoney.R;
import dorlania.yemoney.Screens;
import dorlania.yemoney.hisabati.helpers.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** One operation's details, or "not found". */
@RunWith(RobolectricTestRunner.class)
public class DetailOpActivityTest {
    private Activity open(String opid) throws Exception {
        Activity detail = Screens.start(new Intent(RuntimeEnvironment.getApplication(), DetailOpActivity.class).putExtra("opid", opid));
        Screens.finishTasks();
        return detail;
    }

    @Test
    public void showsTheOperationsRowsOrNotFound() throws Exception {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        ContentValues client = new ContentValues();
        client.put("client_name", "علي");
        db.insert(client, "clients");
        ContentValues operation = new ContentValues();
        // op_client_id 1 refers to the only client inserted above; currency 1 is shown by name
        // although the test inserts no currency.
        operation.put("op_client_id", 1);
        operation.put("op_mustyou", 75);
        operation.put("op_currency_id", 1);
        operation.put("op_payan", "بضاعة");
        db.insert(operation, "operations");

        Activity detail = open("1");
        TableLayout table = (TableLayout) detail.findViewById(R.id.tblview);
        // Of the nine rows, row 1 holds the client's name and row 4 the currency's name, each in
        // the second cell.
        assertEquals(9, table.getChildCount());
        assertEquals("علي", ((TextView) ((TableRow) table.getChildAt(1)).getChildAt(1)).getText().toString());
        assertEquals("ريال يمني", ((TextView) ((TableRow) table.getChildAt(4)).getChildAt(1)).getText().toString());
        assertEquals(View.GONE, detail.findViewById(R.id.txtresults).getVisibility());

        // Id 2 matches nothing, since only one operation was inserted.
        Activity missing = open("2");
        assertEquals(0, ((TableLayout) missing.findViewById(R.id.tblview)).getChildCount());
        assertEquals("لم يتم العثور على بيانات", ((TextView) missing.findViewById(R.id.txtresults)).getText().toString());
    }
}
