/*
 * Provides static readers of build constants and display metrics; getOS always returns the fixed
 * text "Android".
 */
package com.torbedor.analytics.util;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * The device: its maker, model, system and screen size.
 */
public class DeviceUtils {
    /** Width and height in pixels. */
    public static int[] getDeviceSize(Context context) {
        // These are the current display metrics, so width and height swap when the orientation
        // changes.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getOS() {
        return "Android";
    }
}
