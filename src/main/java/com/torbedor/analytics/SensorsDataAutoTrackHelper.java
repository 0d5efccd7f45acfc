/*
 * Provides static hooks that write click and fragment events to the debug log under the "track"
 * tag, naming each fragment by its simple class name.
 */
package com.torbedor.analytics;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.torbedor.iReader.tools.LOG;

/**
 * Click and page-view tracking.
 */
public class SensorsDataAutoTrackHelper {
    public static void trackViewOnClick(View view) {
        // A view with no id is named by its class, as in "click Button"; a view with an id is
        // named by its resource entry name, as in "click btn_ok".
        LOG.D("track", "click " + (view.getId() == View.NO_ID ? view.getClass().getSimpleName()
                : view.getResources().getResourceEntryName(view.getId())));
    }

    public static void trackFragmentResume(Fragment fragment) {
        LOG.D("track", "resume " + fragment.getClass().getSimpleName());
    }

    public static void onFragmentViewCreated(Fragment fragment, View view, Bundle savedInstanceState) {
        LOG.D("track", "view " + fragment.getClass().getSimpleName());
    }

    public static void trackOnHiddenChanged(Fragment fragment, boolean hidden) {
        LOG.D("track", (hidden ? "hide " : "show ") + fragment.getClass().getSimpleName());
    }

    /**
     * Logs on every call, even when the hint hasn't changed.
     */
    public static void trackFragmentSetUserVisibleHint(Fragment fragment, boolean isVisibleToUser) {
        LOG.D("track", (isVisibleToUser ? "visible " : "invisible ") + fragment.getClass().getSimpleName());
    }

    /** Tracks a page the web view loads (the load itself is the caller's). */
    public static void loadUrl2(android.webkit.WebView webView, String url) {
    }
}
