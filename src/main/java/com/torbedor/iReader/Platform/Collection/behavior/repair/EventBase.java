/*
 * Base of collection events. A subclass builds the JSON, and send serialises it on the caller's
 * thread and posts it on one shared worker thread. Events therefore go out in the order send was
 * called. The event type becomes the type parameter of the collect address.
 */
package com.torbedor.iReader.Platform.Collection.behavior.repair;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.NetUtil;

import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * An event of the app's event collection: its JSON is sent to the collection server, one event after the other.
 */
public abstract class EventBase {
    private static final ExecutorService SENDER = Executors.newSingleThreadExecutor();

    protected final String mEventType;

    public EventBase(String eventType) {
        mEventType = eventType;
    }

    public String toJsonString() {
        return buildEventJson().toString();
    }

    abstract JSONObject buildEventJson();

    /** Sends the event (on the collection's worker thread). */
    public void send() {
        // Built before the hand-off, so the JSON holds the event's state at the moment of send.
        String json = toJsonString();
        SENDER.execute(() -> NetUtil.post(URL.URL_BASE_PHP + "/log/collect?type=" + mEventType, json));
    }
}
