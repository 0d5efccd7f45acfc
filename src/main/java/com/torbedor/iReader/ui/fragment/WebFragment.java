/*
 * Builds a WebView with JavaScript enabled inside a FrameLayout when the view is created, and
 * loads the page once the view exists. The JS bridge and the download follower work on the same
 * WebView. The receiver returned for downloads is held until onDestroyView unregisters it.
 */
package com.torbedor.iReader.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torbedor.iReader.online.ui.WebBridge;
import com.torbedor.iReader.online.ui.WebUtil;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

/**
 * A web page of the app: loads the address in its "url" argument, with the account's token added. The page reaches
 * the app through {@link WebBridge}; an editor it opens shows over it.
 */
public class WebFragment extends BaseFragment {
    private com.torbedor.iReader.online.ui.CustomWebView mWebView;
    private com.torbedor.iReader.idea.ActionObservable.ActionReceiver mDownloads;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mWebView = new com.torbedor.iReader.online.ui.CustomWebView(inflater.getContext());
        mWebView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of passing it to
        // a browser.
        mWebView.setWebViewClient(new WebViewClient());
        WebBridge bridge = new WebBridge(mWebView);
        mWebView.addJavascriptInterface(bridge, WebBridge.NAME);
        mDownloads = app.download.web.JsCallbackHelper.follow(mWebView, bridge.mApkBridge);
        android.widget.FrameLayout root = new android.widget.FrameLayout(inflater.getContext());
        root.addView(mWebView);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Needs arguments that hold "url"; with no arguments, getArguments() is null and this line
        // throws.
        mWebView.loadUrl(WebUtil.INSTANCE.checkUrl(getArguments().getString("url")));
    }

    @Override
    public void onDestroyView() {
        // Paired with the follow call in onCreateView, so each new view registers and later drops
        // its own receiver.
        com.torbedor.iReader.idea.ActionManager.unregisterBroadcastReceiver(mDownloads);
        super.onDestroyView();
    }
}
