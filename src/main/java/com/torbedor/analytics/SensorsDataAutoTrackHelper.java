package com.torbedor.analytics;

import android.view.View;

import com.torbedor.iReader.tools.LOG;

/**
 * Click tracking.
 */
public class SensorsDataAutoTrackHelper {
    public static void trackViewOnClick(View view) {
        LOG.D("track", "click " + (view.getId() == View.NO_ID ? view.getClass().getSimpleName()
                : view.getResources().getResourceEntryName(view.getId())));
    }
}
