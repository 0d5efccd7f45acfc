/*
 * Sends one app_start behaviour event through BEvent, with the start type and its source as
 * params.
 */
package com.torbedor.iReader.adThird;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

import java.util.HashMap;

/**
 * Reports a start of the app (hot: back from the background) and what started it.
 */
public class HotStartAdTracker {
    public static void reportStart(String type, String source) {
        HashMap<String, String> params = new HashMap<>();
        params.put("type", type);
        params.put("source", source);
        BEvent.event("app_start", params);
    }
}
