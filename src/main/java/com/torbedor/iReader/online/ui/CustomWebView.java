/*
 * Adds nothing to AbsDownloadWebView. Being one lets WebBridge pass its addSoft and UseApp calls
 * to the download bridge.
 */
package com.torbedor.iReader.online.ui;

import android.content.Context;

import com.torbedor.iReader.ui.view.AbsDownloadWebView;

/**
 * The app's web view for its pages.
 */
public class CustomWebView extends AbsDownloadWebView {
    public CustomWebView(Context context) {
        super(context);
    }
}
