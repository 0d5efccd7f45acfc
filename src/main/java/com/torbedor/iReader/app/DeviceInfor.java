/*
 * Static accessors for device and app facts. Build fields are captured when the class loads,
 * screen width and package name come from APP, and version data comes from the package manager.
 * Several methods reach the application through IreaderApplication.getInstance, so they need its
 * onCreate to have run first.
 */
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
        // Only TYPE_WIFI maps to wifi. Any other connected type, such as ethernet, reports mobile.
        // The context argument is not used; the type comes from Device.
        return type == -1 ? "none" : type == android.net.ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    public static int getAppVersionCode(android.content.Context context) {
        try {
            // Looks up this app's own package; a NameNotFoundException yields 0.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getAppVersionName() {
        try {
            // getInstance is null until IreaderApplication.onCreate runs, so calling this earlier
            // throws instead of returning.
            android.content.Context context = IreaderApplication.getInstance();
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            // A failed lookup gives an empty name rather than null.
            return "";
        }
    }

    public static String getAppId() {
        // The id here is the package name, which is not the same value as Device.APP_ID.
        return getApkPackageName();
    }

    /** The IMEI: apps may not read it on the systems this app runs on, so it is empty. */
    public static String getIMEI() {
        return "";
    }

    public static String getAndroidId() {
        // Reads ANDROID_ID from the system's secure settings through the application's content
        // resolver.
        return android.provider.Settings.Secure.getString(IreaderApplication.getInstance().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
    }

    /** The advertising id (OAID): none without the vendor's service. */
    public static String getOaid() {
        return "";
    }
}
