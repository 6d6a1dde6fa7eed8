package dorlania.yemoney.helper;

import dorlania.yemoney.hisabati.helpers.HisabatiUtils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.TextView;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;

/**
 * Shared helpers of the screens: the server's address and requests, screen setup, alerts, the
 * app's settings and the values stored on the phone.
 */
public class AppUtils {
    /**
     * The money-transfer server. It points at this machine, where the stand-in in stubs/ listens.
     */
    public static String BASE_URL = "http://127.0.0.1:8080/";
    private static final String PREFERENCES = "yemoney";
    private static final String CHARACTERS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    /**
     * The arguments of ServerRequestTask.execute: the address and the HTTP method.
     */
    public static String[] buildRequest(String path, String method) {
        // BASE_URL ends with a slash, so path should not start with one. Tests replace BASE_URL
        // before any request is built.
        return new String[]{BASE_URL + path, method};
    }

    public static void setupScreen(Activity activity, String title, String screenKey) {
        activity.setTitle(title);
        logScreen(activity, title, screenKey);
    }

    public static void logScreen(Activity activity, String title, String screenKey) {
        Log.i("screen", screenKey + ": " + title);
    }

    public static void showAlert(Context context, String title, String message) {
        HisabatiUtils.showAlert(context, title, message);
    }

    public static void showBalance(Context context, String text, TextView view) {
        view.setText(text);
    }

    /**
     * Keeps the reply under its tag, so the last one stays readable on the phone.
     */
    public static void cacheResponse(Context context, String tag, String result) {
        // The tag is the preference key, so each reply overwrites the last one of that tag. apply
        // writes to disk in the background.
        preferences(context).edit().putString(tag, result).apply();
    }

    /**
     * A setting shipped with the app as a string resource of that name.
     */
    public static String getSetting(Context context, String key) {
        // A key with no string resource of that name gives identifier 0, and getString then
        // throws.
        return context.getString(context.getResources().getIdentifier(key, "string", context.getPackageName()));
    }

    /**
     * The stored sign-in values; each is null until one is stored.
     */
    public static HashMap<String, String> getUserInfo(Context context) {
        SharedPreferences preferences = preferences(context);
        HashMap<String, String> info = new HashMap<>();
        info.put("client_id", preferences.getString("client_id", null));
        info.put("token", preferences.getString("token", null));
        return info;
    }

    public static String randomString(int n) {
        SecureRandom random = new SecureRandom();
        StringBuilder text = new StringBuilder();
        // Each character is drawn uniformly from the 62 letters and digits. An n of 0 gives an
        // empty string.
        for (int i = 0; i < n; i++) text.append(CHARACTERS.charAt(random.nextInt(CHARACTERS.length())));
        return text.toString();
    }

    /**
     * The SHA-256 digest of the text, in hex.
     */
    public static String hash(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"))) {
                // %02x keeps leading zeros and prints negative bytes unsigned, so the result is
                // always 64 hex digits: the byte 0x0a gives "0a", and -1 gives "ff".
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // Java requires SHA-256 and UTF-8 to be present, so this only wraps the checked
            // exceptions.
            throw new RuntimeException(e);
        }
    }

    private static SharedPreferences preferences(Context context) {
        // One private file holds both the cached replies and the sign-in values. A reply tagged
        // client_id or token would replace them.
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
