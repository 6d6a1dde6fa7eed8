package dorlania.yemoney.hisabati;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import dorlania.yemoney.R;
import dorlania.yemoney.Screens;
import dorlania.yemoney.hisabati.helpers.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The totals report with its filters, and the client search that sets one. */
@RunWith(RobolectricTestRunner.class)
public class ReportActivityTest {
    private final DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
    private ReportActivity report;

    private void insert(String table, Object... columnsAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            values.put((String) columnsAndValues[i], columnsAndValues[i + 1] == null ? null : columnsAndValues[i + 1].toString());
        }
        db.insert(values, table);
    }

    private void operation(int client, Double toyou, Double mustyou, int currency, String date, String payan) {
        insert("operations", "op_client_id", client, "op_toyou", toyou, "op_mustyou", mustyou,
                "op_currency_id", currency, "op_date_selected", date, "op_payan", payan);
    }

    @Before
    public void seedAndOpen() throws Exception {
        insert("currencies", "curr_name", "دولار");
        insert("currencies", "curr_name", "يورو");
        insert("clients", "client_name", "علي", "client_tel", "777111222");
        insert("clients", "client_name", "محمد", "client_tel", "777333444");
        operation(1, 500.0, null, 1, "2026-01-10", "ايجار");
        operation(2, null, 120.0, 1, "2026-02-15", "بضاعة");
        operation(1, 300.0, null, 2, "2026-03-01", "بضاعة");
        report = (ReportActivity) Screens.open(Screens.launch(), R.id.btnreport);
    }

    /** The shown report as text: titles, then each table row as "label=value". */
    private List<String> run(String from, String to, String payan) throws Exception {
        ((EditText) report.findViewById(R.id.datefrom)).setText(from);
        ((EditText) report.findViewById(R.id.dateto)).setText(to);
        ((EditText) report.findViewById(R.id.payan)).setText(payan);
        report.findViewById(R.id.btnreport).performClick();
        Screens.finishTasks();
        List<String> shown = new ArrayList<>();
        LinearLayout content = (LinearLayout) report.findViewById(R.id.layContent);
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            if (child instanceof TableLayout) {
                for (int r = 0; r < ((TableLayout) child).getChildCount(); r++) {
                    TableRow row = (TableRow) ((TableLayout) child).getChildAt(r);
                    shown.add(((TextView) row.getChildAt(0)).getText().toString().trim() + "=" + ((TextView) row.getChildAt(1)).getText());
                }
            } else {
                shown.add(((TextView) child).getText().toString());
            }
        }
        return shown;
    }

    @Test
    public void showsOneTotalsTablePerCurrencyWithOperations() throws Exception {
        assertEquals(Arrays.asList("ريال يمني", "لكم (دائن)=500", "عليكم (مدين)=120", "الرصيد=380.0",
                "دولار", "لكم (دائن)=300", "عليكم (مدين)=", "الرصيد=300.0"), run("", "", ""));
        assertEquals(Arrays.asList("لم يتم العثور على بيانات!"), run("2025-01-01", "2025-12-31", ""));
    }

    @Test
    public void filtersByDateRangeAndPayan() throws Exception {
        assertEquals(Arrays.asList("ريال يمني", "لكم (دائن)=", "عليكم (مدين)=120", "الرصيد=-120.0"),
                run("2026-02-01", "2026-02-28", ""));
        assertEquals(Arrays.asList("ريال يمني", "لكم (دائن)=500", "عليكم (مدين)=", "الرصيد=500.0"),
                run("", "", "يجا"));
    }

    private ViewGroup search(String text) {
        report.findViewById(R.id.btnsearchclient).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.clientnameSearch)).setText(text);
        return (ViewGroup) dialog.findViewById(R.id.layResSerClients);
    }

    @Test
    public void searchSetsTheClientFilter() throws Exception {
        ViewGroup found = search("محم");
        assertEquals(1, found.getChildCount());
        found.getChildAt(0).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("محمد  /  777333444", ((EditText) report.findViewById(R.id.clientname)).getText().toString());
        assertEquals(Arrays.asList("ريال يمني", "لكم (دائن)=", "عليكم (مدين)=120", "الرصيد=-120.0"), run("", "", ""));
        ((EditText) report.findViewById(R.id.clientname)).setText("");
        assertEquals(8, run("", "", "").size());

        assertEquals(0, search("زز").getChildCount());
        assertEquals("لم يتم العثور على بيانات!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchListsAtMostTwentyClients() throws Exception {
        for (int i = 0; i < 22; i++) insert("clients", "client_name", "عميل " + i, "client_tel", "70000" + i);
        assertEquals(20, search("عميل").getChildCount());
    }
}
