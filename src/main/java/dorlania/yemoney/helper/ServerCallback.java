package dorlania.yemoney.helper;

/**
 * Receives the body of a server reply. meta_data[0] is the request's "isserver" value.
 */
public interface ServerCallback {
    /**
     * meta_data[0] is null when the sent data had no isserver entry.
     */
    void onServerResponse(String result, String tag, String... meta_data);
}
