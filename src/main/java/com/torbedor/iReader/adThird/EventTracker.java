/*
 * Only writes the event name and its properties to the debug log under the tag EventTracker;
 * nothing reaches BEvent.
 */
package com.torbedor.iReader.adThird;

import com.torbedor.iReader.tools.LOG;

import org.json.JSONObject;

/**
 * Analytics events of the listening dialogs.
 */
public class EventTracker {
    public static void track(String event, JSONObject properties) {
        LOG.D("EventTracker", event + " " + properties);
    }
}
