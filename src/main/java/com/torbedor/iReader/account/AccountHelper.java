/*
 * Sends the user to the login screen. A toast first asks them to log in, then the login fragment
 * is opened through the plugin navigator, by its class name on the main plugin route, with empty
 * arguments.
 */
package com.torbedor.iReader.account;

import android.app.Activity;

import android.os.Bundle;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.account.Login.ui.LoginFragment;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.dync.PluginNavigator;

/**
 * The account's screens.
 */
public class AccountHelper {
    /** Asks the user to log in, on the app's login screen (over the screen that asked). */
    public static void startLogin(Activity activity) {
        APP.showToast(R.string.login_first);
        PluginNavigator.open(activity, "plugin://main/" + LoginFragment.class.getName(), new Bundle());
    }
}
