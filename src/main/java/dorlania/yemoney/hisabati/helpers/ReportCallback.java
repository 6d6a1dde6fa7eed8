package dorlania.yemoney.hisabati.helpers;

/**
 * The work of a ReportLoadTask: loadInBackground off the main thread, then onLoadFinished on it.
 */
public interface ReportCallback {
    /**
     * This runs on a worker thread, so it must not touch views.
     */
    void loadInBackground(String task);

    /**
     * result is always the empty string.
     */
    void onLoadFinished(String result, String task);
}
