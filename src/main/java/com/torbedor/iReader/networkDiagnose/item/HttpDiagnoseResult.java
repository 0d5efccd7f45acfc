/*
 * Immutable value an HttpTask hands its listener: the whole response body decoded as UTF-8 and the
 * milliseconds since the task started, connecting included.
 */
package com.torbedor.iReader.networkDiagnose.item;

/**
 * An HTTP probe's answer (the body) and how long it took (ms).
 */
public class HttpDiagnoseResult {
    private final long mTime;
    private final String mResponse;

    public HttpDiagnoseResult(long time, String response) {
        mTime = time;
        mResponse = response;
    }

    public long getTime() {
        return mTime;
    }

    public String getResponse() {
        return mResponse;
    }
}
