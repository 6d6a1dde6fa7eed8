/*
 * Performs one HTTP request as an AsyncTask. doInBackground form-encodes data, sends it as the
 * request body, and reads the whole reply back as text. onPostExecute then passes that text, tag
 * and the "isserver" entry of data to callback. Callers must set callback before execute, since
 * nothing else assigns it.
 */
package dorlania.yemoney.helper;

import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends data form-encoded to url[0] with the method url[1] off the main thread, then hands the
 * reply body and the request's "isserver" value to callback on the main thread.
 */
public class ServerRequestTask extends AsyncTask<String, Void, String> {
    public ServerCallback callback;
    private HashMap<String, String> data;
    private String tag;

    /**
     * extra1 and extra2 are null at every caller and unused.
     */
    public ServerRequestTask(Context context, HashMap<String, String> data, Object extra1, Object extra2, String tag) {
        this.data = data;
        this.tag = tag;
    }

    @Override
    protected String doInBackground(String... url) {
        try {
            StringBuilder form = new StringBuilder();
            // Pairs are joined with '&' in the HashMap's iteration order, and a null value is sent
            // as an empty string, so {a=1, b=null} may become a=1&b= in either order.
            for (Map.Entry<String, String> entry : data.entrySet()) {
                if (form.length() > 0) form.append('&');
                form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url[0]).openConnection();
            connection.setRequestMethod(url[1]);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            // Codes of 400 and above are read from the error stream, so the server's error body
            // still reaches callback as text.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
            in.close();
            connection.disconnect();
            return body.toString("UTF-8");
        } catch (Exception e) {
            // Any failure, from encoding to reading, reaches the callback as an empty string
            // rather than as an exception.
            e.printStackTrace();
            return "";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // Runs on the main thread; the "isserver" value is null when data has no such key.
        callback.onServerResponse(result, tag, data.get("isserver"));
    }
}
