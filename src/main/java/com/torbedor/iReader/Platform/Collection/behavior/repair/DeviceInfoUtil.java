/*
 * Reads device facts for events as strings. A missing value becomes empty text or "0", so every
 * event field gets a string.
 */
package com.torbedor.iReader.Platform.Collection.behavior.repair;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

/**
 * The device facts an event carries.
 */
class DeviceInfoUtil {
    static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    static String getInnerVersion(Context context) {
        try {
            // Any failure, such as the package not being found, gives empty text.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /** How many SIM slots the device has. */
    static String getSimNum(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // getPhoneCount gives the number of slots, not of inserted SIMs; a missing telephony
        // service gives "0".
        return manager == null ? "0" : String.valueOf(manager.getPhoneCount());
    }

    /** The SIM's operator. */
    static String getSimType(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager == null ? "" : String.valueOf(manager.getSimOperatorName());
    }

    static String getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Width then height in pixels joined by "*", for example 1080*2340.
        return metrics.widthPixels + "*" + metrics.heightPixels;
    }
}
