/*
 * Receives a channel's events, each tagged with its request id and an untyped event parameter.
 */
package com.torbedor.net;

/**
 * Told of a channel's events: {@link AbsHttpChannel#EVENT_HEADERS} with the response headers (lower-case names).
 */
public interface OnHttpEventListener {
    void onHttpEvent(AbsHttpChannel httpChannel, int requestId, Object param);
}
