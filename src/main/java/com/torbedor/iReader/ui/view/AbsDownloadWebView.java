/*
 * Stores the single download callback a page registers, so that other code can read it through
 * getRegisterApkMethod and tell the page about app downloads. The web view itself only holds the
 * callback.
 */
package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.webkit.WebView;

import org.json.JSONObject;

/**
 * A web view whose page follows app downloads: the page registers the callback (and the app) it wants told.
 */
public class AbsDownloadWebView extends WebView {
    /** The page's download callback: its JavaScript function and, optionally, the one app it follows. */
    public static class ApkMethod {
        public String packageName;
        public String callback;

        public void parse(JSONObject obj) {
            // Missing keys become empty strings, so neither field is null after parse.
            packageName = obj.optString("PackageName", "");
            callback = obj.optString("Callback", "");
        }

        public boolean isValid() {
            // Only the callback name decides validity; an empty package name still counts as
            // valid.
            return callback != null && !callback.isEmpty();
        }
    }

    /**
     * Null until a page registers a method; a second registration replaces the first.
     */
    private ApkMethod mApkMethod;

    public AbsDownloadWebView(Context context) {
        super(context);
    }

    public void registerApkMethod(ApkMethod method) {
        mApkMethod = method;
    }

    public ApkMethod getRegisterApkMethod() {
        return mApkMethod;
    }
}
