/*
 * Tests the client form, opened from the launcher to add a client or started with a "cid" extra to
 * edit one. save fills the four fields, clicks save and returns the latest alert's message, which
 * is how every outcome is checked. clients() reads the stored rows back through DatabaseHelper.
 * The tests cover adding, refusing a duplicate name, the order of the field checks, editing, and
 * filling the phone from a contact that is picked and read from the Contacts provider below.
 */
package dorlania.yemoney.hisabati;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.Button;
import android.widget.EditText;

import dorlania.yemoney.R;
import dorlania.yemoney.Screens;
import dorlania.yemoney.hisabati.helpers.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;

/** Adding and editing a client, and picking the phone from the contacts. */
@RunWith(RobolectricTestRunner.class)
public class FormClientTest {
    /**
     * Opens the same app database that the form writes, used only to read the saved clients back.
     */
    private final DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());

    private String save(Activity form, String name, String tel, String address, String trade) {
        ((EditText) form.findViewById(R.id.clientName)).setText(name);
        ((EditText) form.findViewById(R.id.clientTel)).setText(tel);
        ((EditText) form.findViewById(R.id.clientAddress)).setText(address);
        ((EditText) form.findViewById(R.id.tradename)).setText(trade);
        form.findViewById(R.id.btnSaveClient).performClick();
        // Returns the message of the last alert shown; each case in these tests produces a new
        // one.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private String field(Activity form, int id) {
        return ((EditText) form.findViewById(id)).getText().toString();
    }

    private ArrayList<HashMap<String, String>> clients() {
        // Ordered by id, so index 0 is the first client saved.
        return db.query("select * from clients order by id");
    }

    @Test
    public void addsClientsAndRefusesADuplicateName() throws Exception {
        Activity form = Screens.open(Screens.launch(), R.id.btnclient);
        assertEquals("تمت عملية اضافة العميل بنجاح", save(form, "علي", "777111222", "صنعاء", "بقالة"));
        // A successful add clears the form.
        assertEquals("", field(form, R.id.clientName));
        assertEquals("تمت عملية اضافة العميل بنجاح", save(form, "محمد", "777333444", "عدن", "مخبز"));
        // Duplicates are found by name alone: the phone, address and trade name differ, yet the
        // save is refused and two rows remain.
        assertEquals("اسم العميل موجود مسبقاً!", save(form, "علي", "700000000", "تعز", ""));
        assertEquals(2, clients().size());
        assertEquals("بقالة", clients().get(0).get("client_trade_name"));
    }

    @Test
    public void checksRunInOrderAndSaveNothing() throws Exception {
        Activity form = Screens.open(Screens.launch(), R.id.btnclient);
        // Each call fills one more field, so the messages reveal the order of the checks: name,
        // phone, address, then phone length, then digits.
        assertEquals("الرجاء كتابة اسم العميل", save(form, "", "", "", ""));
        assertEquals("الرجاء كتابة رقم هاتف العميل", save(form, "علي", "", "", ""));
        assertEquals("الرجاء كتابة عنوان العميل", save(form, "علي", "777", "", ""));
        // 17 characters with a letter in them: the length error wins over the digits error, so
        // length is checked first.
        assertEquals("رقم التلفون طويل جداً", save(form, "علي", "7771112223334445x", "صنعاء", ""));
        // A short number with a hyphen passes the length check and reaches the digits-only check.
        assertEquals(" رقم التلفون المسموح فقط ارقامً", save(form, "علي", "777-111", "صنعاء", ""));
        // None of the refused saves wrote a row.
        assertEquals(0, clients().size());
    }

    @Test
    public void editsAClientKeepingItsTradeName() throws Exception {
        Activity adding = Screens.open(Screens.launch(), R.id.btnclient);
        save(adding, "علي", "777111222", "صنعاء", "بقالة");
        save(adding, "محمد", "777333444", "عدن", "مخبز");
        // The id is taken from the stored row as text and passed as the "cid" extra that puts the
        // form in edit mode.
        Intent edit = new Intent(adding, FormClient.class).putExtra("cid", clients().get(0).get("id"));
        Activity form = Screens.start(edit);
        // finishTasks lets the form's background load fill the fields before they are read.
        Screens.finishTasks();
        assertEquals("علي", field(form, R.id.clientName));
        assertEquals("777111222", field(form, R.id.clientTel));
        assertEquals("صنعاء", field(form, R.id.clientAddress));
        assertEquals("بقالة", field(form, R.id.tradename));
        // The save button's label is checked as part of edit mode.
        assertEquals("حفظ", ((Button) form.findViewById(R.id.btnSaveClient)).getText().toString());

        // Only the address changes; the same row keeps its name and trade name.
        assertEquals("تمت تحديث بيانات العميل بنجاح", save(form, "علي", "777111222", "إب", "بقالة"));
        assertEquals("إب", clients().get(0).get("client_address"));
        assertEquals("بقالة", clients().get(0).get("client_trade_name"));
        // Renaming to another client's name is refused as a duplicate, and the stored name stays
        // unchanged.
        assertEquals("اسم العميل موجود مسبقاً!", save(form, "محمد", "777111222", "إب", "بقالة"));
        assertEquals("علي", clients().get(0).get("client_name"));
    }

    /** Stands in for the phone's contacts: every row holds one phone number. */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Whatever Uri is queried, returns a single row whose phone column is "77" plus the Uri's
         * last path segment, so .../7123456 gives 777123456.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.DATA1});
            cursor.addRow(new Object[]{"77" + uri.getLastPathSegment()});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void picksThePhoneFromTheContacts() throws Exception {
        // Registers Contacts under ContactsContract.AUTHORITY, so the form's query for the picked
        // contact reaches it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        Activity form = Screens.open(Screens.launch(), R.id.btnclient);
        form.findViewById(R.id.btnContact).performClick();
        Intent picker = shadowOf(form).getNextStartedActivity();
        // The picker intent asks for phone items by their MIME type.
        assertEquals(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, picker.getType());
        Uri picked = Uri.withAppendedPath(ContactsContract.Data.CONTENT_URI, "7123456");
        // Delivers the picked Uri as the picker's result; the form reads the number through the
        // provider and writes 777123456 into the phone field.
        shadowOf(form).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals("777123456", field(form, R.id.clientTel));
    }
}
