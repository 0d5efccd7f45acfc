/*
 * Forwards an event and its params to BEvent, replacing null params with an empty map so the
 * collector always receives a map.
 */
package com.torbedor.iReader.adThird;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * The events the ad (delivery) side counts, sent as behaviour events.
 */
public class AdEventTracker {
    public static void trackEvent(String event, Map<String, String> params) {
        BEvent.event(event, params == null ? new HashMap<>() : params);
    }
}
