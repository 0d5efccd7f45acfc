/*
 * Gives the version code both as a string and as an int, and the package name from the given
 * context.
 */
package com.torbedor.utils;

import android.content.Context;

/**
 * The app's versions and package.
 */
public class APPUtil {
    public static final String INNER_VERSION_CODE = "24532056";
    public static final int VERSION_CODE = 24532056;

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
