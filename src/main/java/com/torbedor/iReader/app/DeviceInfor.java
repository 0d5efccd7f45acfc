package com.torbedor.iReader.app;

import android.os.Build;

/**
 * The device: its screen, make and system.
 */
public class DeviceInfor {
    public static String mBrand = Build.BRAND;
    public static String mModelNumber = Build.MODEL;
    public static String mAndroidVersion = Build.VERSION.RELEASE;

    public static int DisplayWidth() {
        return APP.getResources().getDisplayMetrics().widthPixels;
    }

    public static String getApkPackageName() {
        return APP.getAppContext().getPackageName();
    }

    /** The system build (ROM) the device runs. */
    public static String getRomId() {
        return Build.DISPLAY;
    }

    /** The network the device uses: wifi, mobile, or none. */
    public static String getNetAndApnType(android.content.Context context) {
        int type = Device.getNetworkType();
        return type == -1 ? "none" : type == android.net.ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }
}
