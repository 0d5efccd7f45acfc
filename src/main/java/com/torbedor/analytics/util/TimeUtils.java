/*
 * Uses the default zone's offset at this moment, so daylight saving time is included, and gives
 * the result in whole minutes.
 */
package com.torbedor.analytics.util;

import java.util.TimeZone;

/**
 * The phone's time zone.
 */
public class TimeUtils {
    /** Minutes behind UTC, as JavaScript counts it (UTC+8: -480). */
    public static Integer getZoneOffset() {
        return -TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
    }
}
