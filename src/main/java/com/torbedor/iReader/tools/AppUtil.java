/*
 * Works with other installed packages: it looks one up through the PackageManager, starts its
 * launcher screen, or hands an APK file to the system installer through a FileProvider content
 * URI. isInstalled is getPackageInfo with the result reduced to non-null.
 */
package com.torbedor.iReader.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Other apps on the phone: installed or not, opened, installed from an APK.
 */
public class AppUtil {
    public static PackageInfo getPackageInfo(Context context, String packageName) {
        try {
            // A null or empty name gives null without asking the PackageManager. Flags 0 requests
            // no extra details.
            return packageName == null || packageName.isEmpty() ? null : context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean isInstalled(Context context, String packageName) {
        return getPackageInfo(context, packageName) != null;
    }

    public static void launchApp(Activity activity, String packageName) {
        // Null when the package is not installed or has no launcher activity. In that case nothing
        // happens and the caller is not told.
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launch != null) {
            activity.startActivity(launch);
        }
    }

    /** Hands the APK to the system's installer. */
    public static void installApk(Activity activity, String path) {
        Intent install = new Intent(Intent.ACTION_VIEW);
        // The authority is the app's package name plus ".files" and must match a FileProvider
        // declared in the manifest. The path must lie under that provider's configured paths, or
        // getUriForFile throws IllegalArgumentException.
        install.setDataAndType(FileProvider.getUriForFile(activity, activity.getPackageName() + ".files", new File(path)),
                "application/vnd.android.package-archive");
        // Lets the installer read the content URI, which it could not open otherwise.
        install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(install);
    }
}
