package dorlania.yemoney.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The phone's copy of the lists that the server sends: currencies and transfer companies.
 */
public class LocalDatabase extends SQLiteOpenHelper {
    public String currencyTable = "currencies";
    public String transfersTable = "transfers";

    public LocalDatabase(Context context) {
        // This is version 1 of the file "localdata"; a higher number would call onUpgrade.
        super(context, "localdata", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The column names must match the keys of the maps passed to insertRows.
        db.execSQL("CREATE TABLE " + currencyTable + " ( id INTEGER PRIMARY KEY, curr_name TEXT, price TEXT )");
        db.execSQL("CREATE TABLE " + transfersTable + " ( id INTEGER PRIMARY KEY, transf_name TEXT )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Stores each map as a row of table; a row with the same id is replaced.
     */
    public void insertRows(String table, ArrayList<HashMap<String, String>> rows) {
        SQLiteDatabase db = getWritableDatabase();
        for (HashMap<String, String> row : rows) {
            ContentValues values = new ContentValues();
            for (Map.Entry<String, String> column : row.entrySet()) {
                values.put(column.getKey(), column.getValue());
            }
            // CONFLICT_REPLACE on the id primary key makes a repeated list update its rows instead
            // of failing. A map without id gets a new row.
            db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }
}
