/*
 * Opens the app's SQLite database "databasehisabati" at schema version 1 and exposes a raw select
 * plus insert, update and delete helpers. query returns every result row as a column-to-text map.
 * The three write helpers close the database after each call and report whether at least one row
 * was affected. onCreate builds the clients, currencies, operations and users tables and seeds one
 * currency; onUpgrade drops three of them and rebuilds.
 */
package dorlania.yemoney.hisabati.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class DatabaseHelper extends SQLiteOpenHelper {

     //tables names
    public String clientsTable = "clients";
    /**
     * These names match the TABLE_ constants in HisabatiUtils that other queries use, so a rename
     * has to change both.
     */
    public String operationsTable = "operations";
    public String currenciesTable = "currencies";
    public String usersTable = "users";

    private Context context;

    public DatabaseHelper(Context context){
        // A null factory uses the default cursor. Raising the version from 1 makes
        // SQLiteOpenHelper call onUpgrade, which drops client, operation and currency data.
        super(context,"databasehisabati",null,1);
        this.context=context;
    }

     //sql select query
    public ArrayList<HashMap<String,String>> query(String sql){
        // Returns an empty list, never null, when no row matches. Every value is read with
        // getString, so REAL sums come back as text such as "150.0" and SQL NULL as null. Unlike
        // the write helpers, this method leaves the database open.
        ArrayList <HashMap<String,String>> result = new ArrayList<HashMap<String,String>>();

        //get database
        SQLiteDatabase db = this.getWritableDatabase();
        //run query and get cursor
        Cursor cursor = db.rawQuery(sql, null);

        //build result from Cursor
        if(cursor.moveToFirst()) {
                // moveToFirst returns false for an empty cursor, so the do-while runs only when
                // there is at least one row.
                do {
                         HashMap <String,String> rowResult = new HashMap<String,String>();
                            for (String column : cursor.getColumnNames()) {
                                // Each value is looked up by name; if two result columns share a
                                // name, the lookup finds the same column and the map keeps one key
                                // for it.
                                String value = cursor.getString(cursor.getColumnIndex(column));
                                   rowResult.put(column, value);
                             }

                        result.add(rowResult);

                } while (cursor.moveToNext());
        }

        cursor.close();//close cursor

      return  result;

    }

   public boolean insert(ContentValues values, String table) {
        //insert operation
        SQLiteDatabase db = this.getWritableDatabase();
        // SQLiteDatabase.insert returns the new row id, or -1 on failure; ids from AUTOINCREMENT
        // start at 1, so any success passes the > 0 test.
        long result = db.insert(table, null, values);
        db.close();
       if(result > 0) return true;
       else return false;
    }

  public boolean update(String table, ContentValues values, String where, String[] whereArgs){
        SQLiteDatabase db = this.getWritableDatabase();
        // Returns how many rows matched the where clause; zero matches yields false, the same as a
        // failure would.
        int result = db.update(table, values, where, whereArgs);
        db.close();
        if(result > 0) return true;
        else return false;
    }

    public boolean delete(String table, String whereClause, String[] whereArgs){
        SQLiteDatabase db = this.getWritableDatabase();
        // Returns false both when nothing matched and when the delete affected no rows.
        int result = db.delete(table, whereClause, whereArgs);
        db.close();
        if(result > 0) return true;
        else return false;
    }

   /**
    * Runs only when the database file is first created. It creates clients, currencies, operations
    * and users, then inserts one currency row so the report always has at least one currency to
    * total.
    */
   @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
       //clients table
        String sqlCreateClientsTable = "CREATE TABLE "+this.clientsTable+" ( id INTEGER PRIMARY KEY AUTOINCREMENT, client_name TEXT, client_tel TEXT, client_address TEXT,client_trade_name TEXT,client_link TEXT,date_created TEXT )";

        //users table
           String sqlCreateUsersTable = "CREATE TABLE IF NOT EXISTS "+this.usersTable+" ( id INTEGER PRIMARY KEY AUTOINCREMENT, user_login TEXT, user_pass TEXT, date_created TEXT )";

       //currencies table
        String sqlCreateCurrenciesTable = "CREATE TABLE "+this.currenciesTable+" ( id INTEGER PRIMARY KEY AUTOINCREMENT, curr_name TEXT )";

        //operation table
        String sqlCreateOperationTable = "CREATE TABLE "+this.operationsTable+" ( id INTEGER PRIMARY KEY AUTOINCREMENT, op_client_id INTEGER, op_toyou REAL, op_mustyou REAL, op_payan TEXT, op_currency_id INTEGER, op_date_created TEXT, op_date_selected TEXT,op_link TEXT,op_date_updated  TEXT )";

        sqLiteDatabase.execSQL(sqlCreateClientsTable);
         sqLiteDatabase.execSQL(sqlCreateCurrenciesTable);
          sqLiteDatabase.execSQL(sqlCreateOperationTable);
         sqLiteDatabase.execSQL(sqlCreateUsersTable);
        sqLiteDatabase.execSQL("insert into "+this.currenciesTable+" (curr_name) values('ريال يمني')");
    }

    /**
     * Drops clients, operations and currencies with all their rows, then calls onCreate to rebuild
     * them and reseed the single default currency.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
       //clients table
       String sqlDeleteClientsTable = "DROP TABLE IF EXISTS "+this.clientsTable;
       //operation table
      String sqlDeleteOperationTable = "DROP TABLE IF EXISTS "+this.operationsTable;
      //currencies table
      String sqlDeleteCurrenciesTable = "DROP TABLE IF EXISTS "+this.currenciesTable;

        // The users table is not dropped here; onCreate creates it only if it does not exist, so
        // its rows are kept.
        db.execSQL(sqlDeleteClientsTable);
         db.execSQL(sqlDeleteOperationTable);
          db.execSQL(sqlDeleteCurrenciesTable);
        onCreate(db);

    }

}
