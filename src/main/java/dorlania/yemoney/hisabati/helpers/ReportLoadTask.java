/*
 * Bridges a ReportCallback to AsyncTask and carries only the task string; context and params are
 * not kept.
 */
package dorlania.yemoney.hisabati.helpers;

import android.content.Context;
import android.os.AsyncTask;

import java.util.HashMap;

/**
 * Runs callback.loadInBackground(task) off the main thread, then callback.onLoadFinished on it.
 */
public class ReportLoadTask extends AsyncTask<Void, Void, String> {
    public ReportCallback callback;
    private String task;

    public ReportLoadTask(Context context, HashMap<String, String> params, String task) {
        this.task = task;
    }

    @Override
    protected String doInBackground(Void... voids) {
        callback.loadInBackground(task);
        // onLoadFinished therefore always receives an empty string as its result.
        return "";
    }

    @Override
    protected void onPostExecute(String result) {
        callback.onLoadFinished(result, task);
    }
}
