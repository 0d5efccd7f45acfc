package com.baidu.mobads.sdk.api;

/**
 * Stand-in for the Baidu ad SDK's permission settings: what the app allows it to read.
 */
public class MobadsPermissionSettings {
    private static boolean sReadDeviceID;

    public static void setPermissionReadDeviceID(boolean allowed) {
        sReadDeviceID = allowed;
    }

    public static boolean getPermissionReadDeviceID() {
        return sReadDeviceID;
    }
}
