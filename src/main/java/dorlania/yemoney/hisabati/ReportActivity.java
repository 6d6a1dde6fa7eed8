/*
 * Builds a per-currency report of credit, debit and balance from the local SQLite operations
 * table, optionally filtered by client, date range and payan text. initViews wires the form fields
 * and date pickers, and showDialog searches clients to set selectedClientId. report clears earlier
 * output and calls loadReport, which starts a ReportLoadTask tagged "report" with this activity as
 * its callback. loadInBackground builds the SQL filter and fills the shared results list with one
 * totals map per currency. onLoadFinished turns each map into a bold title plus a three-row table
 * inside contentLayout.
 */
package dorlania.yemoney.hisabati;

import dorlania.yemoney.R;
import dorlania.yemoney.helper.AppUtils;
import dorlania.yemoney.hisabati.helpers.DatabaseHelper;
import dorlania.yemoney.hisabati.helpers.HisabatiUtils;
import dorlania.yemoney.hisabati.helpers.ReportLoadTask;
import dorlania.yemoney.hisabati.helpers.ReportCallback;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class ReportActivity extends AppCompatActivity implements ReportCallback {
    /**
     * The client search dialog; showDialog creates a new one on each call, and dismissDialog or a
     * tap on a search result closes it.
     */
    public Dialog default_Dialog;

    public TextView resultsText;

    /**
     * Both fields are filled only by the date picker listeners in initViews, as yyyy-MM-dd text;
     * an empty field means that side of the date range is open.
     */
    public EditText dateFromInput, dateToInput;
    /**
     * One Calendar is shared by both pickers, so each picker opens on whichever date was picked
     * last in either field (today at first).
     */
    public Calendar calendar;

    public EditText clientSearchInput;

    public LinearLayout searchResultsLayout;

    public LinearLayout contentLayout;

    public EditText clientNameInput;
    /**
     * Zero means no client filter. A tapped search result sets it to that client's id, and
     * loadInBackground resets it to 0 when the client name field is empty.
     */
    public int selectedClientId = 0;
    /**
     * Filled by loadInBackground and read by onLoadFinished; report() swaps in a new empty list before each
     * load.
     */
    public ArrayList<HashMap<String, String>> results;


    public EditText payanInput;

    public DatabaseHelper databaseHelper;

    //report form field

    public String dateFrom;
    /**
     * dateFrom, dateTo and payan are overwritten on every load with the field text, and then with
     * its quoted SQL literal when it is non-empty, so after a load they hold the escaped form.
     */
    public String dateTo;

    public String payan;



    /**
     * Formats the shared calendar into the from field. The picker's zero-based month is already
     * stored in Calendar.MONTH, so picking the third month yields "-03-" in the text.
     */
    private void updateDateFromField() {
        String myFormat = "yyyy-MM-dd";
        // Locale.US keeps the digits ASCII, and the yyyy-MM-dd text sorts in date order, which the
        // >= and <= string comparisons in loadInBackground rely on.
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        dateFromInput.setText(sdf.format(calendar.getTime()));
    }

    /**
     * Same as updateDateFromField but writes the to field; both read the one shared calendar.
     */
    private void updateDateToField() {
        String myFormat = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        dateToInput.setText(sdf.format(calendar.getTime()));
    }

    /**
     * Takes a View so a layout can bind it as a click handler; showDialog must have run first,
     * since default_Dialog is null until then.
     */
    public void dismissDialog(View view) {
        this.default_Dialog.dismiss();
    }

    /**
     * initViews has to follow setContentView because its findViewById calls need the inflated
     * activity_report_1 layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_1);

        this.initViews();

        AppUtils.setupScreen(this, "تقرير","newreport");

    }

    /**
     * Click entry for running a report. The results list is replaced before loadReport so totals
     * from the previous run are not rendered again.
     */
    public void report(View view) {

        //reset result array
        results = new ArrayList<HashMap<String, String>>();

        contentLayout.removeAllViewsInLayout();

        this.loadReport();

    }

    /**
     * Shows a loading text and runs ReportLoadTask under the name "report"; that name is what
     * loadInBackground and onLoadFinished check before acting.
     */
    public void loadReport() {


        ReportLoadTask task;

        resultsText.setText("جاري التحميل...");
        resultsText.setVisibility(View.VISIBLE);

        // The parameter map is empty; the task name "report" is the only input loadInBackground
        // and onLoadFinished look at.
        task = new ReportLoadTask(this, new HashMap<String, String>(), "report");
        // The callback is assigned before execute so the task can reach loadInBackground and
        // onLoadFinished on this activity.
        task.callback = this;
        task.execute();

        //clear content
        this.contentLayout.removeAllViews();

    }

    /**
     * Appends one "AND ..." clause per filled filter after each currency's op_currency_id test.
     * For example, client 7 and a from-date give "op_currency_id=1 AND op_client_id=7 AND
     * op_date_selected>='...'". Each currency then adds one totals map to results.
     */
    @Override
    public void loadInBackground(String taskName) {
        //build report
        if (taskName.equals("report")) {

            //get all currencies
            String currenciesSql = "select * from " + HisabatiUtils.TABLE_CURRENCIES;
            // Every currency row is read, not only those with operations; currencies with no
            // matching rows are dropped later in onLoadFinished.
            ArrayList<HashMap<String, String>> currencies = databaseHelper.query(currenciesSql);

            //conditions fields
            dateFrom = dateFromInput.getText().toString();
            dateTo = dateToInput.getText().toString();
            payan = payanInput.getText().toString();


            String conditions = "";
            //add client id; a cleared client name field means no client is chosen
            if (clientNameInput.getText().toString().equals("")) selectedClientId = 0;
            // selectedClientId is an int, so it is concatenated into the SQL directly without
            // quoting.
            if (selectedClientId > 0) conditions += "  AND op_client_id=" + selectedClientId + " ";
            //add dates
            if (!dateFrom.equals("")) {
                dateFrom = DatabaseUtils.sqlEscapeString(dateFrom); // prevent sql injection
                conditions += "  AND op_date_selected>=" + dateFrom + " ";
            }
            if (!dateTo.equals("")) {
                dateTo = DatabaseUtils.sqlEscapeString(dateTo); // prevent sql injection
                conditions += "  AND op_date_selected<=" + dateTo + " ";
            }

            if (!payan.equals("")) {
                // The % wildcards are added before escaping so they end up inside the quoted
                // literal. For example, payan "rent" becomes '%rent%' and matches any op_payan
                // containing it.
                payan = DatabaseUtils.sqlEscapeString("%" + payan + "%"); // prevent sql injection
                conditions += "  AND op_payan Like " + payan + " ";
            }


            //prepare report results
            if (currencies != null && currencies.size() > 0) {
                for (int m = 0; m < currencies.size(); m++) {
                    HashMap<String, String> currency = currencies.get(m);


                    // An aggregate query with no WHERE match still returns one row, with both sums
                    // NULL. So moneyRes normally holds one row per currency, and the empty case is
                    // filtered in onLoadFinished.
                    String sql = "select " +
                            " sum(op_toyou) as sumtoyou, " +
                            "sum(op_mustyou) as summustyou " +
                            "from operations where op_currency_id=" + currency.get("id") + "   " + conditions;
                    ArrayList<HashMap<String, String>> moneyRes = databaseHelper.query(sql);

                    if (moneyRes != null && moneyRes.size()!=0) {
                        HashMap<String, String> totals = moneyRes.get(0);
                        // The currency name is copied into the totals map so onLoadFinished can
                        // title the table without another query.
                        totals.put("curr_name", currency.get("curr_name"));
                        results.add(totals);
                    }
                }
            }

        }
    }

    //Display report
    @Override
    public void onLoadFinished(final String callbackTag, String type) {
        // Only the "report" type renders anything. The results list has one entry per currency
        // read, so the else branch runs only when there were no currencies or no totals rows at
        // all.
        if (type.equals("report")) {
            if (this.results != null && this.results.size() > 0) {

                //print results
                resultsText.setText("");
                resultsText.setVisibility(View.GONE);
                // Counts currencies that have at least one non-null sum; if it stays 0, a
                // not-found title is shown inside contentLayout instead of resultsText.
                int shownCurrencies = 0;

                for (int i = 0; i < this.results.size(); i++) {
                    HashMap<String, String> result = this.results.get(i);


                    String curr_name = result.get("curr_name");
                    String sumtoyou = result.get("sumtoyou");
                    String summustyou = result.get("summustyou");

                    // Both sums are null exactly when no operation for this currency matched the
                    // filters, so that currency gets no table.
                    if (sumtoyou == null && summustyou == null) continue;

                    shownCurrencies++;

                    //build currency name
                    TextView currencyTitle = this.createTitleView(curr_name);
                    this.contentLayout.addView(currencyTitle);//add currency name result

                    // table rows
                    TableRow row1 = createTableRow("لكم (دائن) ", sumtoyou);
                    TableRow row2 = createTableRow("عليكم (مدين) ", summustyou);

                    if (summustyou == null) summustyou = "0";
                    if (sumtoyou == null) sumtoyou = "0";
                    // Balance is credit minus debit. For example, sumtoyou "150.0" with summustyou
                    // null becomes 150.0 - 0 = 150.0, shown as "150.0" through string
                    // concatenation.
                    Double balance=Double.parseDouble(sumtoyou)-Double.parseDouble(summustyou);
                    TableRow row3 = createTableRow("الرصيد ", balance+"");


                    //Create tableLayout
                    TableLayout tableLayout = createTableLayout();
                    tableLayout.addView(row1);
                    tableLayout.addView(row2);
                    tableLayout.addView(row3);

                    //display results tables
                    this.contentLayout.addView(tableLayout);

                }

                if (shownCurrencies == 0) {
                    //add content
                    TextView none = createTitleView("لم يتم العثور على بيانات!");
                    this.contentLayout.addView(none);
                }


            } else {//no results

                resultsText.setText("لم يتم العثور على بيانات!");
                resultsText.setVisibility(View.VISIBLE);

            }
        }

    }

    //Create main result Table
    public TableLayout createTableLayout() {
        // The table fills the parent's width with 10 px padding; on API 17 and later it is laid
        // out right-to-left, so the Arabic label column sits on the right.
        TableLayout tableLayout = new TableLayout(this);
        tableLayout.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
        tableLayout.setPadding(10, 10, 10, 10);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            //for API 17 - RTL Layout
            tableLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        return tableLayout;
    }

    /**
     * Places the label in column 0 and the value in column 1, with weight 1.0, 10 px margins and
     * the bordershape background for each row.
     */
    public TableRow createTableRow(String labelText, String valueText) {
        TableRow tableRow = new TableRow(this);
        TextView label = new TextView(this);
        label.setText(labelText);
        label.setLayoutParams(new TableRow.LayoutParams(0));
        TextView value = new TextView(this);
        value.setText(valueText);
        value.setLayoutParams(new TableRow.LayoutParams(1));
        tableRow.addView(label);
        tableRow.addView(value);
        TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        layoutParams.setMargins(10, 10, 10, 10);
        tableRow.setLayoutParams(layoutParams);
        tableRow.setBackgroundResource(R.drawable.bordershape);

        return tableRow;
    }

    /**
     * Centered bold text, used both for currency names and for the not-found message.
     */
    public TextView createTitleView(String text) {
        TextView textView = new TextView(this);
        textView.setText(text);
        textView.setGravity(Gravity.CENTER);
        textView.setTypeface(null, Typeface.BOLD);
        return textView;

    }





    /**
     * Builds a fresh client search dialog on each call. Every text change reruns the search and
     * rebuilds the result list; a tapped result sets selectedClientId and the client name field,
     * then closes the dialog.
     */
    public void showDialog(View view) {
        this.default_Dialog = new Dialog(this);
        this.default_Dialog.setContentView(R.layout.dialog_search_client);

        //layout to display search results
        this.searchResultsLayout = this.default_Dialog.findViewById(R.id.layResSerClients);
        this.clientSearchInput = this.default_Dialog.findViewById(R.id.clientnameSearch);

        this.clientSearchInput.addTextChangedListener(new TextWatcher() {
              @Override
                      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                          }

              @Override
               public void onTextChanged(CharSequence s, int start, int before, int count) {


                 searchResultsLayout.removeAllViews();

                 // The typed text is wrapped in % before escaping, and the same literal is matched
                 // against both client_name and client_tel, newest 20 ids first.
                 String query = "%" + s + "%";

                 //prevent sql injection
                 query = DatabaseUtils.sqlEscapeString(query);

                 String searchQuery = "select * from " + HisabatiUtils.TABLE_CLIENTS + " " +
                         "where client_name like  " + query + "  or " +
                         "client_tel like " + query + " ORDER BY ID DESC LIMIT 20 ";
                 ArrayList<HashMap<String, String>> result = databaseHelper.query(searchQuery);


               if (result != null && result.size() > 0) {//result not null and higher than 0
                      //build result
                      for (int i = 0; i < result.size(); i++) {
                          //client data
                           HashMap<String, String> clientRes = result.get(i);
                           String clientName = clientRes.get("client_name");
                           String clientTel = clientRes.get("client_tel");
                           int idClient = Integer.parseInt(clientRes.get("id"));
                           //client view
                            TextView clientTv = new TextView(ReportActivity.this);
                            // The view's id carries the client id and its tag carries the display
                            // text, so the click listener can read both back from the tapped view
                            // alone.
                            clientTv.setId(idClient);
                            clientTv.setPadding(6, 16, 6, 16);
                            clientTv.setTextColor(Color.parseColor("#FF3594DC"));
                            clientTv.setBackgroundResource(R.drawable.bordershape);
                            clientTv.setTextSize(18);
                            clientTv.setText(clientName + "  /  " + clientTel);
                            clientTv.setTag(clientName + "  /  " + clientTel);
                            //listener
                            clientTv.setOnClickListener(new View.OnClickListener() {
                                @Override
                              public void onClick(View v) {
                                   String clientNameTag = v.getTag().toString();
                                   // Stored here and applied on the next report, unless the client
                                   // name field is emptied before then.
                                   selectedClientId = v.getId();
                            //display selected clientname in search edit text
                        clientNameInput.setText(clientNameTag);
                        //close dialog
                        default_Dialog.dismiss();

                    }
                });


                searchResultsLayout.addView(clientTv);
            }
        } else {
            // A toast appears for each change that matches nothing; cleared text becomes "%%",
            // which matches every client, so it toasts only when the clients table is empty.
            Toast.makeText(ReportActivity.this, "لم يتم العثور على بيانات!", Toast.LENGTH_SHORT).show();
        }


    }

    @Override
    public void afterTextChanged(Editable s) {

    }


   });

         default_Dialog.show();

    }

    /**
     * Creates the DatabaseHelper and an empty results list and looks up the form fields. It then
     * attaches date pickers to both date fields, all sharing the calendar field.
     */
    public void initViews() {
        this.results = new ArrayList<HashMap<String, String>>();
        this.contentLayout = findViewById(R.id.layContent);
        this.resultsText = findViewById(R.id.txtresults);
        this.databaseHelper = new DatabaseHelper(this);

        //form fields
        this.dateFromInput = findViewById(R.id.datefrom);
        this.dateToInput = findViewById(R.id.dateto);
        this.clientNameInput = findViewById(R.id.clientname);
        this.payanInput = findViewById(R.id.payan);

        /*-- set date listener--------------------*/
        calendar = Calendar.getInstance();
        final DatePickerDialog.OnDateSetListener dateFromListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateDateFromField();
            }

        };

        //on click listener
        this.dateFromInput.setOnClickListener(new View.OnClickListener() {
            @Override
        public void onClick(View v) {
              // The picker starts at the shared calendar's current value, which is today until a
              // date is picked in either field.
              new DatePickerDialog(ReportActivity.this, dateFromListener, calendar
                      .get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                      calendar.get(Calendar.DAY_OF_MONTH)).show();
             }

            });

        //date to
        final DatePickerDialog.OnDateSetListener dateToListener = new DatePickerDialog.OnDateSetListener() {
            @Override
             public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
                calendar.set(Calendar.YEAR, year);
                  calendar.set(Calendar.MONTH, monthOfYear);
                   calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                   updateDateToField();
                 }
             };

        //on click listener
        this.dateToInput.setOnClickListener(new View.OnClickListener() {
            @Override
        public void onClick(View v) {
                 new DatePickerDialog(ReportActivity.this, dateToListener, calendar
                    .get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH)).show();
           }

       });
       /*-- end set date listener--------------------*/

    }
}
