/*
 * Holds table name constants shared by the activities and a few static helpers. The helpers
 * resolve a file path from a content or file Uri, map a value between two parallel arrays, show a
 * one-button alert, and test whether text parses as a number.
 */
package dorlania.yemoney.hisabati.helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;

import java.util.Arrays;

public class HisabatiUtils {

    /**
     * These three match the table names created by DatabaseHelper.
     */
    public static String TABLE_CLIENTS = "clients";
    public static String TABLE_OPERATIONS = "operations";
    public static String TABLE_CURRENCIES = "currencies";

    public static String TABLE_ACTIVE_FEU = "c_active_feu";
    public static String TABLE_USER_LOGIN = "userlogin";

    /**
     * Content URIs are resolved through the "_data" column, file URIs return their path, and any
     * other scheme returns null. Any exception in the content case also ends in null.
     */
    public static String getFilePath(Context context, Uri uri){
        if("content".equalsIgnoreCase(uri.getScheme())){
            String[] projection = {"_data"};
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, projection, null, null, null);
                // getColumnIndexOrThrow throws when "_data" is absent, and a null cursor throws
                // here too. The catch below absorbs both, so the method returns null.
                int column_index = cursor.getColumnIndexOrThrow("_data");
                if (cursor.moveToFirst()) {
                    return cursor.getString(column_index);
                }
            } catch (Exception e) {
                // ignore

            } finally {
                if (cursor != null) cursor.close();
            }
        }else if("file".equalsIgnoreCase(uri.getScheme())){
            return uri.getPath();
        }
        return null;
    }

    /**
     * Returns the entry of new_scope at val's index in arg_scope. For example, arg {"a","b"} and
     * new {"x","y"} map "b" to "y". A val not in arg_scope gives index -1, and the array access
     * throws ArrayIndexOutOfBoundsException.
     */
    public static String translateValue(String val, String[] arg_scope,String[] new_scope ){

        int pos = Arrays.asList(arg_scope).indexOf(val);
        return new_scope[pos];
    }

    /**
     * The positive button's listener does nothing; pressing it just closes the dialog, as
     * AlertDialog buttons do by default.
     */
    public static void showAlert(Context context,String title,String message) {
        new AlertDialog.Builder(context)
                .setTitle(title).setMessage(message).setPositiveButton("موافق", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).setIcon(android.R.drawable.ic_dialog_alert).show();

    }
    /**
     * Uses Double.parseDouble, so values like " 12 ", "1e3", "NaN" and "Infinity" count as
     * numeric. A null argument throws NullPointerException, which this catch does not handle.
     */
    public static boolean isNumeric(String s) {
        try {
            Double.parseDouble(s);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
