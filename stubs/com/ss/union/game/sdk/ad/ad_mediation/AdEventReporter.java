/*
 * Each report call adds one space-joined "event slot type" line to one static
 * CopyOnWriteArrayList, which reports() returns live.
 */
package com.ss.union.game.sdk.ad.ad_mediation;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the game-ad SDK's ad-usage reports (an ad service, not rebuilt): each report is kept as
 * "event slot type".
 */
public class AdEventReporter {
    private static final List<String> sReports = new CopyOnWriteArrayList<>();

    public static List<String> reports() {
        return sReports;
    }

    private static void report(String event, String slotId, String adType) {
        sReports.add(event + " " + slotId + " " + adType);
    }

    public static void reportShowCall(String slotId, String adType) {
        report("show_call", slotId, adType);
    }

    public static void reportRepeatedShowCall(String slotId, String adType) {
        report("repeated_show_call", slotId, adType);
    }

    public static void reportClick(String slotId, String adType) {
        report("click", slotId, adType);
    }

    public static void reportClose(String slotId, String adType) {
        report("close", slotId, adType);
    }

    public static void reportShow(String slotId, String adType) {
        report("show", slotId, adType);
    }

    public static void reportVideoComplete(String slotId, String adType) {
        report("video_complete", slotId, adType);
    }
}
