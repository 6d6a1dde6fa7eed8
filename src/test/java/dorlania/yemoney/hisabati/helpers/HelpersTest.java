package dorlania.yemoney.hisabati.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import dorlania.yemoney.R;
import dorlania.yemoney.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** The list rows, and the helpers that the screens call. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    private static HashMap<String, String> item(String... keysAndValues) {
        HashMap<String, String> item = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) item.put(keysAndValues[i], keysAndValues[i + 1]);
        return item;
    }

    @Test
    public void adaptersRenderRowsWithTaggedButtonsAndAlternatingColours() throws Exception {
        Activity activity = Screens.launch();
        LinearLayout parent = new LinearLayout(activity);
        ArrayList<HashMap<String, String>> clients = new ArrayList<>(Arrays.asList(
                item("id", "4", "client_name", "علي", "client_tel", "777", "client_address", "صنعاء", "client_trade_name", "بقالة"),
                item("id", "7", "client_name", "محمد", "client_tel", "733", "client_address", "عدن", "client_trade_name", "مخبز")));
        ClientListAdapter clientAdapter = new ClientListAdapter(activity, R.layout.list_item_client, clients);
        View first = clientAdapter.getView(0, null, parent);
        View second = clientAdapter.getView(1, null, parent);
        assertEquals("7- محمد\nالهاتف: 733\nالعنوان: عدن\n النشاط التجاري:مخبز",
                ((TextView) second.findViewById(R.id.viewNameClient)).getText().toString());
        assertEquals("id:7;pos:1", second.findViewById(R.id.imgeditClient).getTag());
        assertEquals(7, second.getId());
        assertEquals(Color.parseColor("#ffffff"), ((ColorDrawable) first.getBackground()).getColor());
        assertEquals(Color.parseColor("#dbe6d4"), ((ColorDrawable) second.getBackground()).getColor());

        ArrayList<HashMap<String, String>> currencies = new ArrayList<>(Arrays.asList(item("id", "1", "curr_name", "دولار")));
        View row = new CurrencyListAdapter(activity, R.layout.list_item_client, currencies).getView(0, null, parent);
        assertEquals("1- دولار.", ((TextView) row.findViewById(R.id.viewNameClient)).getText().toString());
        assertEquals("id:1;pos:0", row.findViewById(R.id.imgdeleteClient).getTag());
    }

    @Test
    public void scrollListenerAsksForEachNextPageOnce() {
        final List<String> asked = new ArrayList<>();
        EndlessScrollListener listener = new EndlessScrollListener() {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                asked.add(page + "/" + totalItemsCount);
            }
        };
        listener.onScroll(null, 19, 10, 29);
        assertTrue(asked.isEmpty());
        listener.onScroll(null, 19, 10, 30);
        listener.onScroll(null, 20, 10, 30);
        assertEquals(Arrays.asList("2/30"), asked);
        listener.onScroll(null, 0, 10, 60);
        assertEquals(Arrays.asList("2/30"), asked);
        listener.onScroll(null, 50, 10, 60);
        assertEquals(Arrays.asList("2/30", "3/60"), asked);
    }

    @Test
    public void utilsTranslateCheckNumbersAndFindFilePaths() {
        assertEquals("b", HisabatiUtils.translateValue("2", new String[]{"1", "2"}, new String[]{"a", "b"}));
        assertTrue(HisabatiUtils.isNumeric("777123"));
        assertFalse(HisabatiUtils.isNumeric("777-123"));
        assertEquals("/sdcard/db", HisabatiUtils.getFilePath(RuntimeEnvironment.getApplication(), Uri.parse("file:///sdcard/db")));
        assertNull(HisabatiUtils.getFilePath(RuntimeEnvironment.getApplication(), Uri.parse("http://host/db")));
    }

    @Test
    public void databaseIsSeededAndReportsWhatChanged() {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        assertEquals("ريال يمني", db.query("select * from currencies").get(0).get("curr_name"));
        ContentValues currency = new ContentValues();
        currency.put("curr_name", "دولار");
        assertTrue(db.insert(currency, HisabatiUtils.TABLE_CURRENCIES));
        currency.put("curr_name", "يورو");
        assertTrue(db.update(HisabatiUtils.TABLE_CURRENCIES, currency, "id=?", new String[]{"2"}));
        assertFalse(db.update(HisabatiUtils.TABLE_CURRENCIES, currency, "id=?", new String[]{"9"}));
        assertEquals("يورو", db.query("select * from currencies where id=2").get(0).get("curr_name"));
        assertTrue(db.delete(HisabatiUtils.TABLE_CURRENCIES, "id=?", new String[]{"2"}));
        assertFalse(db.delete(HisabatiUtils.TABLE_CURRENCIES, "id=?", new String[]{"2"}));
        assertEquals(1, db.query("select * from currencies").size());

        db.onUpgrade(db.getWritableDatabase(), 1, 2);
        assertEquals("ريال يمني", db.query("select * from currencies").get(0).get("curr_name"));
    }
}
