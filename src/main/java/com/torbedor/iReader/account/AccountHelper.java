package com.torbedor.iReader.account;

import android.app.Activity;

import com.torbedor.iReader.plugin.PluginRely;

/**
 * The account's screens.
 */
public class AccountHelper {
    /** Asks the user to log in, on the app's login screen. */
    public static void startLogin(Activity activity) {
        PluginRely.login(activity);
    }
}
