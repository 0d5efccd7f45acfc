/*
 * Entry point for page scripts. call parses one JSON message and, by its Action, hands it to the
 * editor helper or to the download bridge. The WebView the bridge was built with is kept for the
 * reply action and the download actions.
 */
package com.torbedor.iReader.online.ui;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.ui.view.AbsDownloadWebView;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the app's web pages ask of the app, as window.AppBridge.call(json): {"Action": ..., "Data": {...}}.
 * reply: the inline reply editor; editTopic: the topic editor; emotOrderFinish, emotVipOrderFinish: a payment's
 * result; addSoft, UseApp, apkAction: an app's download, status, opening or installing (ApkDownloadBridge).
 */
public class WebBridge {
    public static final String NAME = "AppBridge";
    private final WebView mWebView;
    /** The app downloads the page asks for. */
    public final app.download.web.ApkDownloadBridge mApkBridge = new app.download.web.ApkDownloadBridge();

    public WebBridge(WebView webView) {
        mWebView = webView;
    }

    /**
     * Runs on a WebView background thread, not the main thread. A string that is not JSON throws
     * JSONException before any action is taken.
     */
    @JavascriptInterface
    public void call(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        // A missing Action matches no case and is ignored, as is any unknown one.
        switch (object.optString("Action")) {
            case "reply":
                ZyEditorHelper.handleReplyJs(object, mWebView);
                break;
            case "editTopic":
                ZyEditorHelper.handleEditTopicJs(object);
                break;
            case "emotOrderFinish":
                ZyEditorHelper.handleEmotOrderFinish(object);
                break;
            case "emotVipOrderFinish":
                ZyEditorHelper.handleEmotVipOrderFinish(object);
                break;
            case "addSoft":
            case "UseApp":
                // Only a download-capable view gets these; in any other WebView the call is
                // dropped. An absent Data is passed on as null.
                if (mWebView instanceof AbsDownloadWebView) {
                    mApkBridge.dispatchAction(APP.getCurrActivity(), (AbsDownloadWebView) mWebView, object.optString("Action"), object.optJSONObject("Data"));
                }
                break;
            case "apkAction": {
                // a call with no Data goes on with nothing, which the bridge's handler returns on
                JSONObject data = object.optJSONObject("Data") == null ? new JSONObject() : object.optJSONObject("Data");
                // Missing action or data keys inside Data are read by optString as empty strings.
                mApkBridge.handleApkAction(APP.getCurrActivity(), data.optString("action"), data.optString("data"));
                break;
            }
            default:
                break;
        }
    }
}
