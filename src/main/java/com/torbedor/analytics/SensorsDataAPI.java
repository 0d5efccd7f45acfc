/*
 * Provides a process-wide singleton that reads the current orientation from the app's resources on
 * every call. Any orientation other than landscape, including an undefined one, reports
 * "portrait".
 */
package com.torbedor.analytics;

import android.content.res.Configuration;

import com.torbedor.iReader.app.APP;

/**
 * The app's event API: what it knows of the device at the moment of an event.
 */
public class SensorsDataAPI {
    private static final SensorsDataAPI sInstance = new SensorsDataAPI();

    public static SensorsDataAPI sharedInstance() {
        return sInstance;
    }

    /** "portrait" or "landscape". */
    public String getScreenOrientation() {
        return APP.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "portrait";
    }
}
