/*
 * Persists the fetched config in a private SharedPreferences file: the day of the last saved
 * fetch, the ttl and the server time string. needsUpdate compares the stored day with today's
 * yyyyMMdd string. It is therefore true on first run and again after local midnight. Writes use
 * apply, which updates the in-memory values at once and commits to disk in the background.
 */
package com.tapsdk.tapad.core;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class AdConfigPrefs {

    private static final String PREFS_NAME = "taptap_flow_xconf";
    private static final String KEY_LAST_UPDATE_DATE = "taptap_last_update_date";
    private static final String KEY_LAST_UPDATE_TTL = "taptap_last_update_ttl";
    private static final String KEY_TIME = "taptap_time";

    /**
     * Formats the calendar day in the device's default time zone. needsUpdate compares one such
     * string per day. It is not thread-safe, so the two methods that use it are synchronized.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMdd");

    private AdConfigPrefs() {
    }

    /**
     * The "" default can never equal a formatted day, which forces a fetch on first run.
     */
    public static String getLastUpdateDate(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString(KEY_LAST_UPDATE_DATE, "");
    }

    /**
     * Records the device's current day, not the server's time, and runs only after a response with
     * data.
     */
    public static synchronized void saveLastUpdateDate(Context context) {
        String date = DATE_FORMAT.format(new Date());
        context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString(KEY_LAST_UPDATE_DATE, date)
                .apply();
    }

    /**
     * Before any fetch this returns 78, which AdConfigManager turns into 0.78.
     */
    public static int getLastUpdateTtl(Context context){
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getInt(KEY_LAST_UPDATE_TTL,78);
    }

    public static void saveLastUpdateTtl(Context context, int ttl) {
        context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putInt(KEY_LAST_UPDATE_TTL, ttl)
                .apply();
    }

    /**
     * Defaults to "", which AdConfigManager cannot parse, so the ratio is kept.
     */
    public static String getTime(Context context){
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString(KEY_TIME,"");
    }

    public static void saveTime(Context context, String time) {
        context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString(KEY_TIME, time)
                .apply();
    }

    /**
     * Any mismatch counts, so a stored day later than today, as after the clock is set back, also
     * triggers a fetch.
     */
    public static synchronized boolean needsUpdate(Context context) {
        String currentDate = DATE_FORMAT.format(new Date());
        return !getLastUpdateDate(context).equals(currentDate);
    }

}
