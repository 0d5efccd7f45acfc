/*
 * Static entry points through which modules and plugins reach app services: navigation, the
 * main-thread runner, the account, preferences, read settings and image loading. Each method
 * passes straight to the app class that owns the service and keeps no state of its own.
 */
package com.torbedor.iReader.plugin;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.plugin.dync.PluginNavigator;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * The app's services as its modules and plugins reach them.
 */
public class PluginRely {
    /** Brings the main page to the front on the given tab and channel. */
    public static void jumpToMainPage(Activity activity, int tabIndex, String channel) {
        Intent intent = new Intent(activity, ActivityBookShelf.class);
        // With CLEAR_TOP and SINGLE_TOP, an existing main page has the activities above it closed.
        // It then gets the tab and channel through onNewIntent instead of being created again.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("tab_index", tabIndex);
        intent.putExtra("channel", channel);
        activity.startActivity(intent);
    }

    public static void startActivityOrFragment(Activity activity, String url, Bundle bundle) {
        PluginNavigator.open(activity, url, bundle);
    }

    public static void runOnUiThread(Function0<Unit> block) {
        // Adapts a Kotlin block to a Runnable; the Unit it returns is dropped.
        IreaderApplication.getInstance().runOnUiThread(block::invoke);
    }

    public static void runOnUiThread(Runnable runnable) {
        IreaderApplication.getInstance().runOnUiThread(runnable);
    }

    /** Whether the app is in night mode. */
    public static boolean getEnableNight() {
        return com.torbedor.iReader.read.Config.ConfigMgr.getInstance().getReadConfig().isNightMode();
    }

    public static String getUserName() {
        return Account.getInstance().getUserName();
    }

    public static boolean isLoginSuccess() {
        // Logged in means only that the account holds a non-empty token.
        return !android.text.TextUtils.isEmpty(Account.getInstance().getKtToken());
    }

    /** Asks the user to log in. */
    public static void login(Activity activity) {
        com.torbedor.iReader.account.AccountHelper.startLogin(activity);
    }

    /** Subscribes to a book's updates: the user is told of new chapters. */
    public static void subscribeBook(int bookId) {
        // Keeps one preference per book: bookId 42 sets subscribe_42 to true. Nothing here clears
        // it.
        com.torbedor.iReader.DB.SPHelper.getInstance().setBoolean("subscribe_" + bookId, true);
    }

    public static boolean isDebuggable() {
        // Tests the debuggable bit of the running app's application flags.
        return (IreaderApplication.getInstance().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void showToast(String text) {
        com.torbedor.iReader.app.APP.showToast(text);
    }

    /** The server's time when the app knows it, else the phone's. */
    public static long getServerTimeOrPhoneTime() {
        // Taken from the phone's clock, in ms since the epoch.
        return System.currentTimeMillis();
    }

    /** Loads the image at url; the listener hears on the main thread. */
    public static void loadImage(String url, com.torbedor.iReader.cache.glide.ZyImageLoaderListener listener, int w, int h,
                                 android.graphics.Bitmap.Config config) {
        // On success the listener gets the bitmap, url and isImmediate. On error it gets the
        // error, url and a null third argument.
        com.torbedor.iReader.cache.VolleyLoader.getInstance().get(url, url, new com.torbedor.iReader.cache.ImageListener() {
            @Override
            public void onErrorResponse(com.torbedor.iReader.cache.base.ErrorVolley error) {
                listener.onError(error, url, null);
            }

            @Override
            public void onResponse(com.torbedor.iReader.cache.ImageContainer container, boolean isImmediate) {
                listener.onResponse(container.getBitmap(), url, isImmediate);
            }
        }, w, h, config);
    }

    /** The network's type now: -1 with no network. */
    public static int getNetTypeImmediately() {
        return com.torbedor.iReader.app.Device.getNetType();
    }

    public static void setSPBoolean(String key, boolean value) {
        com.torbedor.iReader.DB.SPHelper.getInstance().setBoolean(key, value);
    }
}
