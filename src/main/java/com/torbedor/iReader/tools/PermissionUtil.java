/*
 * Reports, through the application context, whether a runtime permission is currently granted. It
 * never asks the user for one.
 */
package com.torbedor.iReader.tools;

import android.content.pm.PackageManager;

import com.torbedor.iReader.app.APP;

/**
 * The app's runtime permissions.
 */
public class PermissionUtil {
    public static boolean hasPermission(String permission) {
        return APP.getAppContext().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
