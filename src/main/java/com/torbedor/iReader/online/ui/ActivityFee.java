/*
 * Shows the payment page in a WebView built in code, with JavaScript on and a WebBridge added so
 * the page can call the app.
 */
package com.torbedor.iReader.online.ui;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torbedor.iReader.app.ui.ActivityBase;

/**
 * The payment page: the web page of the address in the extra "feeUrl", which tells the app the payment's result
 * through its bridge.
 */
public class ActivityFee extends ActivityBase {
    WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView = new WebView(this);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        // The bridge is added before loadUrl, so AppBridge exists when the page's scripts first
        // run.
        mWebView.addJavascriptInterface(new WebBridge(mWebView), WebBridge.NAME);
        setContentView(mWebView);
        String url = getIntent().getStringExtra("feeUrl");
        // Without a feeUrl extra, the view stays blank.
        if (url != null) {
            mWebView.loadUrl(url);
        }
    }
}
