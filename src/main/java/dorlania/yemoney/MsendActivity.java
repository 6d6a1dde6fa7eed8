/*
 * Screen for sending a direct money transfer. It loads currencies, transfer companies and the
 * user's balance from the server, collects the amount, sender, receiver and receiver mobile, and
 * posts the operation after a confirmation dialog. Every request is a ServerRequestTask with this
 * activity as its callback, and all replies come back to onServerResponse, which dispatches on the
 * request tag. The loaded currency and company lists are kept in fields so that a spinner position
 * can be mapped back to a row id at send time. The _IS_SERVER flag is sent with the next request
 * and then reset to "0".
 */
package dorlania.yemoney;

import dorlania.yemoney.helper.AppUtils;
import dorlania.yemoney.helper.LocalDatabase;
import dorlania.yemoney.helper.ServerCallback;
import dorlania.yemoney.helper.ServerRequestTask;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsendActivity extends AppCompatActivity implements ServerCallback {
    /**
     * The request map from the most recent confirmed send, shared statically. A successful
     * addeditop reply adds the opitem_* fields the server returned to it.
     */
    public static HashMap<String, String> lastSentData;
    /**
     * One-shot flag sent as "isserver" with the next request. Every load method resets it to "0"
     * right after reading it, so a "1" set by refreshMyData affects only the request that follows.
     */
    private String _IS_SERVER = "0";
    /**
     * Rows backing the currency spinner, in the same order as its entries after the prompt row. It
     * stays null until a getcurrency reply arrives, and send refuses to proceed while it is null
     * or empty.
     */
    private ArrayList<HashMap<String, String>> currencyList;
    private ArrayList<HashMap<String, String>> transferList;
    private LocalDatabase localDatabase;
    private EditText amountInput;
    private EditText senderNameInput;
    private EditText receiverNameInput;
    private EditText receiverMobileInput;
    private Spinner currencySpinner;
    private Spinner transferCompanySpinner;
    private TextView balanceText;
    /**
     * Metadata of the latest server reply. Its first element decides whether list replies are
     * stored locally and whether the balance reply is cached.
     */
    private String[] last_metadata;

    /**
     * Binds the form views and opens the local database helper. It must run before any load
     * method, because the replies write into these views.
     */
    public void initViews() {
        localDatabase = new LocalDatabase(MsendActivity.this);
        balanceText = findViewById(R.id.txtbalance);

        amountInput = findViewById(R.id.amount);
        receiverNameInput = findViewById(R.id.rcvrname);
        receiverMobileInput = findViewById(R.id.rcvrmobile);
        senderNameInput = findViewById(R.id.sendername);
        currencySpinner = findViewById(R.id.currency);
        transferCompanySpinner = findViewById(R.id.transfid);
        // when exite from edittext
        amountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Fires only when the amount field loses focus with text in it, so a fee quote is
                // requested each time the user leaves a non-empty amount.
                if (!hasFocus) {
                    if (!amountInput.getText().toString().equals("")) {
                        showPercentFee();
                    }
                }
            }
        });
    }

    /**
     * Shows the post-send receipt popup with close, copy, share and print actions. The trans_no
     * argument is not read here; inserted_id is captured for the print URL.
     */
    public void showNoteDialog(final String message, String trans_no, final String inserted_id) {
        AlertDialog.Builder customBuilder = new AlertDialog.Builder(MsendActivity.this);


        LayoutInflater layoutInflater = getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.custom_pop_note_sendm, null);
        TextView txtnotepopup = view.findViewById(R.id.txtnotepopup);

        txtnotepopup.setText(message);
        customBuilder.setCancelable(true);
        customBuilder.setView(view);
        final AlertDialog d = customBuilder.show();
        Button btclose = view.findViewById(R.id.btnclose);
        btclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                d.dismiss();
            }
        });
        Button btncopy = view.findViewById(R.id.btncopy);
        btncopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clipboard failures are swallowed, so the "copied" toast appears only if
                // setPrimaryClip returned normally.
                try {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText(message, message);
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(MsendActivity.this, "تم النسخ", Toast.LENGTH_SHORT).show();
                } catch (Exception ec) {
                }
            }
        });
        Button btnsend = view.findViewById(R.id.btnsend);
        btnsend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands the receipt text to any app that accepts plain-text ACTION_SEND.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, message);
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
            }
        });
        Button btnprint = view.findViewById(R.id.btnprint);
        btnprint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String client_id = AppUtils.getUserInfo(MsendActivity.this).get("client_id");
                String token = AppUtils.getUserInfo(MsendActivity.this).get("token");
                // The session token is never put in the URL directly. A fresh 8-character key is
                // hashed together with the token and the inserted row id, and the key itself is
                // sent alongside so the server can reproduce the hash.
                String key = AppUtils.randomString(8);
                String hash_token = AppUtils.hash(key + token + inserted_id);
                String url = AppUtils.BASE_URL + "App/printsends?cid=" + client_id +
                        "&token=" + hash_token + "&key=" + key + "&id=" + inserted_id;
                Intent nextScreen = new Intent();
                nextScreen.setClass(MsendActivity.this, WebActivity1.class);
                nextScreen.putExtra("url", url);
                startActivity(nextScreen);
            }
        });
    }

    @Override
    public void onServerResponse(String result, String tag, String... meta_data) {
        // Stored before dispatch because showCurrencies and showTransfers read last_metadata
        // rather than taking it as an argument.
        last_metadata = meta_data;
        String success = "";
        // Defaults to the read-error message. It is cleared only when the reply parses and holds
        // an "error" key, so malformed JSON or a missing key ends in the toast at the bottom.
        String error = "خطأ اثناء قراءة البيانات";
        try {
            JSONObject json = new JSONObject(result);
            success = json.getString("success");
            error = json.getString("error");
            // Tag handling runs only when the server reported success with an empty error. A reply
            // with both values set falls through to the error toast.
            if (!success.equals("") && error.equals("")) {
                if (tag.equals("addeditop")) {
                    try {
                        if (OperationActivity.statusText != null)
                            OperationActivity.statusText.setText(success);
                        JSONObject data_jobject = json.getJSONObject("data");
                        // Each opitem_* field is copied only when present, so lastSentData keeps
                        // only the keys this reply carried.
                        if (data_jobject.has("opitem_id"))
                            lastSentData.put("opitem_id", data_jobject.getString("opitem_id"));
                        if (data_jobject.has("opitem_date_posted"))
                            lastSentData.put("opitem_date_posted", data_jobject.getString("opitem_date_posted"));
                        if (data_jobject.has("opitem_price"))
                            lastSentData.put("opitem_price", data_jobject.getString("opitem_price"));
                        if (data_jobject.has("opitem_path_img"))
                            lastSentData.put("opitem_path_img", data_jobject.getString("opitem_path_img"));
                        clearFields();
                        String dialogMessage = getResources().getString(R.string.app_name) + ", " + success + "\n";
                        // A reply with "transno" keeps the user here and shows the receipt popup.
                        // A reply without it closes this screen and opens OpsActivity with
                        // isserver "1".
                        if (json.has("transno")) {
                            showNoteDialog(dialogMessage, json.getString("transno"), json.getString("inserted_id"));
                        } else {
                            Toast.makeText(this, success, Toast.LENGTH_SHORT).show();
                            MainActivity.lastOperation = "";
                            Intent nextScreen = new Intent();
                            nextScreen.putExtra("isserver", "1");
                            nextScreen.setClass(this, OpsActivity.class);
                            finish();
                            startActivity(nextScreen);
                        }
                        // Runs even after the finish() branch above, so the balance view is still
                        // updated whenever the reply carries a non-empty userbalance.
                        if (json.has("userbalance")) {
                            String userBalance = json.getString("userbalance");
                            if (!userBalance.equals(""))
                                AppUtils.showBalance(this, userBalance, balanceText);
                        }
                    } catch (Exception exp) {
                        // Setting error here makes the final toast show the read-error message
                        // after a partial success.
                        error = "خطأ اثناء قراءة البيانات";
                        exp.printStackTrace();
                    }
                }
                if (tag.equals("getbalance")) {
                    balanceText.setText(success);
                    // The raw reply is cached only when metadata exists and its first value is
                    // "0". The return skips the final toast, which would be empty anyway on
                    // success.
                    if (last_metadata != null)
                        if (last_metadata[0].equals("0"))
                            AppUtils.cacheResponse(this, tag, result);
                    return;
                }
                if (tag.equals("getcurrency")) {
                    JSONArray json_items = json.getJSONArray("data");
                    ArrayList<HashMap<String, String>> items = new ArrayList<>();
                    // Each array element becomes a map of its keys to their string forms. A key
                    // whose value cannot be read is skipped silently, so a row may lack some
                    // fields.
                    for (int x = 0; x < json_items.length(); x++) {
                        JSONObject json_item = json_items.getJSONObject(x);
                        HashMap<String, String> item = new HashMap<>();
                        Iterator<String> keys = json_item.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            try {
                                item.put(key, json_item.get(key).toString());
                            } catch (JSONException ignored) {
                            }
                        }
                        items.add(item);
                    }
                    showCurrencies(items);
                }
                if (tag.equals("gettransfers")) {
                    JSONArray json_items = json.getJSONArray("data");
                    ArrayList<HashMap<String, String>> items = new ArrayList<>();
                    for (int x = 0; x < json_items.length(); x++) {
                        JSONObject json_item = json_items.getJSONObject(x);
                        HashMap<String, String> item = new HashMap<>();
                        Iterator<String> keys = json_item.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            try {
                                item.put(key, json_item.get(key).toString());
                            } catch (JSONException ignored) {
                            }
                        }
                        items.add(item);
                    }
                    showTransfers(items);
                }
            }
            // Handled outside the success check, so a fee reply always produces an alert joining
            // success and error. A non-empty error then also shows as a toast below.
            if (tag.equals("getprcntsm")) {
                AppUtils.showAlert(this, "ارسال حوالة", success + " " + error);
            }
        } catch (Exception exp) {
            error = "خطأ اثناء قراءة البيانات";
            exp.printStackTrace();
        }
        if (!error.equals("")) {
            Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
        }
    }

    public void showCurrencies(ArrayList<HashMap<String, String>> currencyList) {
        // Rows are written to the local currency table only for a non-empty list whose reply
        // metadata starts with "0". The spinner is rebuilt in every case.
        if (currencyList.size() > 0)
            if (last_metadata != null)
                if (last_metadata[0].equals("0")) { // update data, else server is sender
                    localDatabase.insertRows(localDatabase.currencyTable, currencyList);
                    localDatabase.close();
                }
        this.currencyList = currencyList;
        // Index 0 holds a prompt entry, so spinner position p maps to currencyList index p-1. For
        // example, 3 currencies give 4 entries, and position 2 selects currencyList.get(1).
        String[] currencies = new String[currencyList.size() + 1];
        currencies[0] = "اختر العملة";
        int x = 1;
        for (HashMap<String, String> currency : currencyList) {
            // A row without curr_name yields a null entry in the adapter array.
            String curr_name = currency.get("curr_name");
            currencies[x] = curr_name;
            x++;
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                this,
                R.layout.support_simple_spinner_dropdown_item,
                currencies);
        currencySpinner.setAdapter(adapter);
    }

    /**
     * Requests the balance under the getbalance tag. The reply text is shown as-is in balanceText.
     */
    public void loadBalance() {
        HashMap<String, String> data = new HashMap<>();
        data.put("isserver", _IS_SERVER);
        _IS_SERVER = "0";

        String[] url = AppUtils.buildRequest("android/getBalance", "POST");
        ServerRequestTask task = new ServerRequestTask(this, data, null, null, "getbalance");
        task.callback = this;
        task.execute(url);
    }

    public void showTransfers(ArrayList<HashMap<String, String>> transferList) {
        // Same storage rule as showCurrencies: the transfers table is written only for a non-empty
        // list when the first metadata value is "0".
        if (transferList.size() > 0)
            if (last_metadata != null)
                if (last_metadata[0].equals("0")) { // update data, else server is sender
                    localDatabase.insertRows(localDatabase.transfersTable, transferList);
                    localDatabase.close();
                }
        this.transferList = transferList;
        // The prompt row at index 0 shifts every company down by one, matching the -1 offset used
        // in send.
        String[] transfers = new String[transferList.size() + 1];
        transfers[0] = "اختر شركة الحوالات";
        int x = 1;
        for (HashMap<String, String> transfer : transferList) {
            String transName = transfer.get("transf_name");
            transfers[x] = transName;
            x++;
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                this,
                R.layout.support_simple_spinner_dropdown_item,
                transfers);
        transferCompanySpinner.setAdapter(adapter);
    }


    /**
     * Sends the current amount text for a fee quote. The result is shown by the getprcntsm branch
     * of onServerResponse, not returned here.
     */
    public void showPercentFee() {
        HashMap<String, String> data = new HashMap<>();
        String sum = amountInput.getText().toString();
        data.put("isserver", _IS_SERVER);
        data.put("amount", sum);
        _IS_SERVER = "0";
        String[] url = AppUtils.buildRequest("android/getPercentSendMoney", "POST");
        ServerRequestTask task = new ServerRequestTask(this, data, null, null, "getprcntsm");
        task.callback = this;
        task.execute(url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msend);
        AppUtils.setupScreen(this, "إرسال حوالة مباشر", "sendmoney");

        // Views must be bound first, because the three loads run asynchronously and their replies
        // fill the spinners and balance text.
        initViews();
        // All three loads consume _IS_SERVER, so only loadCurrencies could see a value other than
        // "0" at startup.
        loadCurrencies();
        loadTransfers();
        loadBalance();
    }

    public void loadCurrencies() {
        HashMap<String, String> data = new HashMap<>();
        data.put("isserver", _IS_SERVER);
        _IS_SERVER = "0";
        String[] url = AppUtils.buildRequest("android/getCurrency", "POST");
        ServerRequestTask task = new ServerRequestTask(this, data, null, null, "getcurrency");
        task.callback = this;
        task.execute(url);
    }

    public void loadTransfers() {
        HashMap<String, String> data = new HashMap<>();
        data.put("isserver", _IS_SERVER);
        _IS_SERVER = "0";
        String[] url = AppUtils.buildRequest("android/getTransfers", "POST");
        ServerRequestTask task = new ServerRequestTask(this, data, null, null, "gettransfers");
        task.callback = this;
        task.execute(url);
    }

    public void clearFields() {
        amountInput.setText("");
        senderNameInput.setText("");
        receiverMobileInput.setText("");
        receiverNameInput.setText("");
        // Position 0 is the prompt row, so this returns both spinners to their unselected state.
        currencySpinner.setSelection(0);
        transferCompanySpinner.setSelection(0);
    }

    public void refreshMyData() {
        // The flag is set before each call because every load method resets it to "0" after
        // reading it.
        _IS_SERVER = "1";
        loadCurrencies();
        _IS_SERVER = "1";
        loadTransfers();
    }

    /**
     * Checks the fields in order and stops at the first empty one, showing an alert and focusing
     * that field. No request is sent until the user confirms the dialog.
     */
    public void send(View v) {
        final String amount = amountInput.getText().toString();
        final String sender = senderNameInput.getText().toString();
        final String receiver = receiverNameInput.getText().toString();
        final String mobile = receiverMobileInput.getText().toString();
        if (amount.equals("")) {
            AppUtils.showAlert(this, "", "يجب كتابة المبلغ");
            amountInput.requestFocus();
            return;
        }
        if (sender.equals("")) {
            AppUtils.showAlert(this, "", "يجب كتابة اسم المرسل");
            senderNameInput.requestFocus();
            return;
        }
        if (receiver.equals("")) {
            AppUtils.showAlert(this, "", "يجب كتابة اسم المستلم");
            receiverNameInput.requestFocus();
            return;
        }
        if (mobile.equals("")) {
            AppUtils.showAlert(this, "", "يجب كتابة موبايل المستلم");
            receiverMobileInput.requestFocus();
            return;
        }
        // A selection counts only when a real row is chosen and the backing list is loaded. This
        // guarantees the position-1 lookups below stay in range.
        if (currencySpinner.getSelectedItemPosition() == 0 ||
                currencyList == null || currencyList.size() == 0) {
            AppUtils.showAlert(this, "", "من فضلك اختر العملة!");
            currencySpinner.requestFocus();
            return;
        }
        if (transferCompanySpinner.getSelectedItemPosition() == 0 ||
                transferList == null || transferList.size() == 0) {
            AppUtils.showAlert(this, "", "من فضلك اختر شركة الحوالات!");
            transferCompanySpinner.requestFocus();
            return;
        }
        // The ids are read now, when the dialog is built, so changing a spinner while the dialog
        // is open does not change what is sent.
        final String transCur = currencyList.get(currencySpinner.getSelectedItemPosition() - 1).get("id");
        final String transfID = transferList.get(transferCompanySpinner.getSelectedItemPosition() - 1).get("id");
        String msg = "سيتم تحويل مبلغ: " + amount + "  " + currencySpinner.getSelectedItem();
        msg += "\n";
        msg += "للمستلم: " + receiver;
        msg += "\n";
        msg += "هل توافق؟";
        new AlertDialog.Builder(this).setTitle("أرسال حوالة مباشر").setMessage(msg).setIcon(R.drawable.ic_warning).setPositiveButton("موافق", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                HashMap<String, String> metadata = new HashMap<>();
                metadata.put("tel", mobile);
                metadata.put("sender", sender);
                metadata.put("receiver", receiver);
                metadata.put("currency", transCur);
                metadata.put("transfercms", transfID);
                metadata.put("anothersum", amount);
                // This assigns the same map object, not a copy, so the operation_id added next
                // also appears in lastSentData.
                lastSentData = metadata;
                metadata.put("operation_id", AppUtils.getSetting(MsendActivity.this, "op_send_money"));

                String[] url = AppUtils.buildRequest("android/addEditOp", "POST");
                // The reply arrives under the addeditop tag, where fields are cleared and either
                // the receipt popup or the operations screen follows.
                ServerRequestTask task = new ServerRequestTask(MsendActivity.this, metadata, null, null, "addeditop");
                task.callback = MsendActivity.this;
                task.execute(url);
            }
        }).setNegativeButton("الغاء", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        }).setIcon(android.R.drawable.ic_dialog_alert).show();
    }
}
