/*
 * Adds a new client or edits an existing one. onCreate reads an optional "cid" extra; a positive
 * id switches the title to edit mode, and loadClient starts a ReportLoadTask whose "loadclient"
 * callbacks read the row into clientRows and copy it into the inputs. saveClient validates the
 * inputs, rejects a name already used by another client, then updates the row for clientId or
 * inserts a new one, ending each path in an alert. selectContactNumber and onActivityResult let
 * the user fill the phone field from a picked contact. bindViews must run before any load or save,
 * because both use the views and dbHelper it sets.
 */
package dorlania.yemoney.hisabati;

import dorlania.yemoney.R;
import dorlania.yemoney.helper.AppUtils;
import dorlania.yemoney.hisabati.helpers.DatabaseHelper;
import dorlania.yemoney.hisabati.helpers.HisabatiUtils;
import dorlania.yemoney.hisabati.helpers.ReportCallback;
import dorlania.yemoney.hisabati.helpers.ReportLoadTask;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class FormClient extends AppCompatActivity implements ReportCallback {
    private EditText nameInput;
    private EditText addressInput;
    private EditText telInput;
    private DatabaseHelper dbHelper;
    /**
     * 0 means insert mode; it is set only from the "cid" extra and an insert does not change it,
     * so each later save on this screen inserts again.
     */
    private int clientId = 0;
    private Button saveButton;
    /**
     * Links selectContactNumber to the contact branch of onActivityResult.
     */
    public static int contactRequestCode = 409;
    public TextView resultsView;
    private ArrayList<HashMap<String, String>> clientRows;
    public EditText tradeNameInput;

    public void loadClient(){
        resultsView.setText("جاري التحميل...");
        resultsView.setVisibility(View.VISIBLE);
        ReportLoadTask task = new ReportLoadTask(this,new HashMap<String, String>(),"loadclient");
        task.callback=this;
        task.execute();
    }

    @Override
    public void loadInBackground(String task){
        // The task name is checked so only the client load reads the database here.
        if(task.equals("loadclient")) {
            // clientId is an int, so only digits go into the query text.
            String query = "select * from " + HisabatiUtils.TABLE_CLIENTS + " where id=" + clientId;
            clientRows = dbHelper.query(query);
        }
    }

    @Override
    public void onLoadFinished(String res, String task){
        if(task.equals("loadclient")) {
            // showClient runs before the status text is hidden; when no row matches, the inputs
            // stay empty and the button keeps its original label.
            showClient();
            resultsView.setText("");
            resultsView.setVisibility(View.GONE);
        }
    }

    public void showClient(){
        // All four fields are filled back in, so saving keeps the stored trade name.
        if(clientRows.size() > 0) {
            nameInput.setText(clientRows.get(0).get("client_name"));
            telInput.setText(clientRows.get(0).get("client_tel"));
            addressInput.setText(clientRows.get(0).get("client_address"));
            tradeNameInput.setText(clientRows.get(0).get("client_trade_name"));
            saveButton.setText("حفظ");
        }
    }

    public void bindViews(){
        nameInput = findViewById(R.id.clientName);
        addressInput = findViewById(R.id.clientAddress);
        telInput = findViewById(R.id.clientTel);
        dbHelper = new DatabaseHelper(FormClient.this);
        saveButton = findViewById(R.id.btnSaveClient);
        resultsView = findViewById(R.id.txtresults);
        tradeNameInput = findViewById(R.id.tradename);
    }
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == contactRequestCode) {
                    // The cursor covers the picked phone row; its first row's DATA1 column holds
                    // the number, and getColumnIndexOrThrow throws if that column is absent.
                    final Cursor cursor = managedQuery(data.getData(), null, null, null, null);
                    cursor.moveToFirst();
                    int column = cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DATA1);
                    String number = cursor.getString(column);
                    telInput.setText(number);
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form_client);
        this.setTitle("اضافة عميل جديد");
        AppUtils.logScreen(this,"اضافة عميل جديد","addnewclient");
        this.bindViews();
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            if(bundle.getString("cid") != null){
                // getString returns null for a missing key, which the check above handles; a
                // present value must be decimal text.
                clientId = Integer.parseInt(bundle.getString("cid"));
                if(clientId > 0){
                    this.setTitle("تحديث بيانات العميل");
                    AppUtils.logScreen(this,"تحديث بيانات العميل","updateclientdata");
                    loadClient();
                }
            }
        }
    }

    public void saveClient(View v){
        String message = "";
        String clientName =nameInput.getText().toString();
        String clientTel =telInput.getText().toString();
        String clientAddress =addressInput.getText().toString();
        String tradeName = tradeNameInput.getText().toString();
        // Checks run in order and stop at the first failure: empty name, empty phone, empty
        // address, phone longer than 15 characters, then a non-numeric phone. A 16-digit phone,
        // for example, fails on length before isNumeric runs. The trade name may be empty.
        if(clientName.equals("")) {
            message = "الرجاء كتابة اسم العميل";
        }else if(clientTel.equals("")){
            message = "الرجاء كتابة رقم هاتف العميل";
        }else if(clientAddress.equals("")){
            message = "الرجاء كتابة عنوان العميل";
        }else if(clientTel.length() > 15) {
            message = "رقم التلفون طويل جداً";
        }else if(!HisabatiUtils.isNumeric(clientTel)){
            message = " رقم التلفون المسموح فقط ارقامً";
        }
        else{
            //-- client values:
            ContentValues params=new ContentValues();
            params.put("client_name", clientName);
            params.put("client_tel", clientTel);
            params.put("client_address", clientAddress);
            params.put("client_trade_name", tradeName);
            if (clientId > 0){
                //-- update client data:
                String escapedName = DatabaseUtils.sqlEscapeString(clientName);
                // Excluding the client's own id lets an edit keep its current name while still
                // refusing a name held by another client.
                String query = "select * from "+ HisabatiUtils.TABLE_CLIENTS+" where client_name="+escapedName+"  and id!="+clientId;
                ArrayList<HashMap<String, String>> list = dbHelper.query(query);
                if(list != null && list.size() >0){
                    message = "اسم العميل موجود مسبقاً!";
                }else {
                    // The id is passed as a bound argument for the "id=?" placeholder.
                    boolean success = dbHelper.update(HisabatiUtils.TABLE_CLIENTS, params, "id=?", new String[]{clientId + ""});
                    message = success ? "تمت تحديث بيانات العميل بنجاح" : "لم تتم عملية تحديث بيانات العميل بنجاح";
                }
            }else{
                //-- insert new client;
                // date_created is set, as today's date in yyyy-MM-dd form, only when a client is
                // added; an update keeps the stored date.
                params.put("date_created", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
                String escapedName = DatabaseUtils.sqlEscapeString(clientName);
                // Unlike the update check, this one matches every client, so any existing row with
                // the same name blocks the insert.
                String query = "select * from "+ HisabatiUtils.TABLE_CLIENTS+" where client_name="+escapedName;
                ArrayList<HashMap<String, String>> list = dbHelper.query(query);
                if(list != null && list.size() > 0){
                    message = "اسم العميل موجود مسبقاً!";
                }else {
                    boolean success = dbHelper.insert(params, HisabatiUtils.TABLE_CLIENTS);
                    if (success) {
                        // After a successful add, the inputs are cleared for the next client and
                        // the method returns early, skipping the shared alert below.
                        HisabatiUtils.showAlert(this, "", "تمت عملية اضافة العميل بنجاح"); nameInput.setText("");
                        addressInput.setText("");telInput.setText("");
                        tradeNameInput.setText("");
                        return;
                    } else {
                        message = "لم تتم  عملية اضافة العميل بنجاح";
                    }
                }
            }
        }
        // Shared exit for validation errors, duplicate names, update results and failed inserts.
        HisabatiUtils.showAlert(this, "", message);
    }

    public void selectContactNumber(View v){
        Intent phonePickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
        // Limiting the type to phone items makes the picker return one phone entry rather than a
        // whole contact.
        phonePickerIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        startActivityForResult(phonePickerIntent, contactRequestCode);
    }
}
