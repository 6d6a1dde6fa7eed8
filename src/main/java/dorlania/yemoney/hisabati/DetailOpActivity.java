/*
 * Shows one stored operation as a two-column table of labelled values. onCreate reads the
 * operation id from the intent extras and, for a positive id, loadOperation shows a loading
 * message and starts a ReportLoadTask with this activity as its callback. loadInBackground fills
 * operationRows from a joined query, and onLoadFinished hands off to showOperation, which turns
 * the first row into table rows through addRow or shows a not-found message.
 */
package dorlania.yemoney.hisabati;

import dorlania.yemoney.R;
import dorlania.yemoney.helper.AppUtils;
import dorlania.yemoney.hisabati.helpers.DatabaseHelper;
import dorlania.yemoney.hisabati.helpers.ReportCallback;
import dorlania.yemoney.hisabati.helpers.ReportLoadTask;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class DetailOpActivity extends AppCompatActivity implements  ReportCallback {
    public DatabaseHelper dbHelper;
    public ArrayList<HashMap<String, String>> operationRows;
    public TextView resultView;
    public TableLayout table;
    /**
     * Stays 0 unless the intent carries a positive "opid"; only then is a load started.
     */
    public int operationId = 0;
    public void loadOperation(){
        resultView.setText("جاري التحميل...");
        resultView.setVisibility(View.VISIBLE);
        // The params map is empty because the query is built in loadInBackground from operationId;
        // this activity's callbacks never check the task name passed here.
        ReportLoadTask task = new ReportLoadTask(this,new HashMap<String, String>(),"loadops");
        task.callback=this;
        task.execute();
    }

    @Override
    public void loadInBackground(String task){
            // The left joins keep the operation row even when its client or currency row is
            // missing. operationId is an int, so only digits go into the query text.
            String query = "Select operations.*, clients.client_name, currencies.curr_name from operations left join clients on clients.id=operations.op_client_id left join currencies on currencies.id=operations.op_currency_id " +
                    " where operations.id="+operationId;
            operationRows = dbHelper.query(query);
    }

    @Override
    public void onLoadFinished(String res, String task){
        // res and task are ignored, so every finished load is treated as the operation load.
        showOperation();
    }

    public void showOperation(){
        // Only row 0 is shown; any further rows are ignored.
        if(operationRows.size() > 0) {
            addRow("رقم العميل:", operationRows.get(0).get("op_client_id"));
            addRow("اسم العميل:", operationRows.get(0).get("client_name"));
            addRow("لكم (دائن):", operationRows.get(0).get("op_toyou"));
            addRow("عليكم (مدين):", operationRows.get(0).get("op_mustyou"));
            addRow("العملة:", operationRows.get(0).get("curr_name"));
            addRow("البيان:", operationRows.get(0).get("op_payan"));
            addRow("تأريخ الانشاء:", operationRows.get(0).get("op_date_created"));
            addRow("تأريخ العملية:", operationRows.get(0).get("op_date_selected"));
            addRow("تأريخ التحديث:", operationRows.get(0).get("op_date_updated"));
            // On success the status text is cleared and hidden so only the table remains.
            resultView.setText("");
            resultView.setVisibility(View.GONE);
        }else{
            resultView.setText("لم يتم العثور على بيانات");
            resultView.setVisibility(View.VISIBLE);
        }
    }
    public void addRow(String caption, String value)
    {
        //-- row:
        TableRow row = new TableRow(this);
        TextView txt_caption = new TextView(this);
        txt_caption.setText(caption);

        // TableRow.LayoutParams(int) sets the column index, so the caption goes in column 0 and
        // the value in column 1.
        txt_caption.setLayoutParams(new TableRow.LayoutParams(0));

        TextView txt_value = new TextView(this);
        txt_value.setText(value);
        txt_value.setLayoutParams(new TableRow.LayoutParams(1));
        txt_caption.setGravity(Gravity.RIGHT);
        txt_value.setGravity(Gravity.RIGHT);
        //-- add views:
        row.addView(txt_caption);
        row.addView(txt_value);
        // Each row fills the table's width, wraps its height, and gets 10-pixel margins on every
        // side plus a bordered background.
        TableLayout.LayoutParams tableRowParams = new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT, 1.0f);

        tableRowParams.setMargins(10, 10, 10, 10);
        row.setLayoutParams(tableRowParams);
        row.setBackgroundResource(R.drawable.bordershape);
        //-- add row:
        table.addView(row);
    }

    public void bindViews(){
        table = findViewById(R.id.tblview);

        dbHelper = new DatabaseHelper(this);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // resultView is bound here and the table and dbHelper in bindViews; all must be set before
        // loadOperation and its callbacks use them.
        setContentView(R.layout.activity_detail_op);
        resultView = findViewById(R.id.txtresults);
        this.setTitle("بيانات العملية");
        AppUtils.logScreen(this,"بيانات العملية","dataopsdf");
        bindViews();
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            if(bundle.containsKey("opid")){
                // The id arrives as text and is parsed, for example "42" becomes 42; an id of 0 or
                // less starts no load and leaves the screen empty.
                operationId = Integer.parseInt(bundle.getString("opid"));
                if(operationId > 0){
                    loadOperation();
                }
            }
        }
    }
}
