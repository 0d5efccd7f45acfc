package com.torbedor.net;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An HTTP request made on a worker thread, which tells its listener of each response's headers. A redirect's
 * headers are told too ({@link #isLocationStatus()} is then true), and the redirect is followed.
 */
public abstract class AbsHttpChannel {
    /** The response headers arrived; the param is a HashMap of lower-case header names to values. */
    public static final int EVENT_HEADERS = 10;
    private static final int MAX_REDIRECTS = 5;

    protected final INetWork mNetwork;
    private OnHttpEventListener mListener;
    private volatile boolean mLocationStatus;

    protected AbsHttpChannel(INetWork network) {
        mNetwork = network;
    }

    public void setOnHttpEventListener(OnHttpEventListener listener) {
        mListener = listener;
    }

    /** Whether the last response was a redirect. */
    public boolean isLocationStatus() {
        return mLocationStatus;
    }

    public abstract void getUrlHead(String url);

    protected void notifyEvent(int event, Object param) {
        if (mListener != null) {
            mListener.onHttpEvent(this, event, param);
        }
    }

    protected void request(String method, String url) {
        new Thread(() -> {
            try {
                String next = url;
                for (int i = 0; i <= MAX_REDIRECTS && next != null; i++) {
                    HttpURLConnection connection = mNetwork.openConnection(next);
                    connection.setRequestMethod(method);
                    connection.setInstanceFollowRedirects(false);
                    int code = connection.getResponseCode();
                    mLocationStatus = code >= 300 && code < 400;
                    HashMap<String, String> headers = new HashMap<>();
                    for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                        if (header.getKey() != null && !header.getValue().isEmpty()) {
                            headers.put(header.getKey().toLowerCase(), header.getValue().get(0));
                        }
                    }
                    next = mLocationStatus ? new java.net.URL(new java.net.URL(next), headers.get("location")).toString() : null;
                    connection.disconnect();
                    notifyEvent(EVENT_HEADERS, headers);
                }
            } catch (Exception e) {
                com.torbedor.iReader.tools.LOG.e(e);
            }
        }, method + " " + url).start();
    }
}
