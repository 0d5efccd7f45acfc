/*
 * Links native code to a page's JavaScript. callJs runs a named page function with a JSON
 * argument. follow registers a receiver that hands the download change and cancel broadcasts to an
 * ApkDownloadBridge for one web view. The timestamp is static, so every followed page shares it,
 * and any receiver's finished download clears it for all of them.
 */
package app.download.web;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.WebView;

import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.idea.ActionObservable;
import com.torbedor.iReader.online.ui.CustomWebView;

/**
 * Calls a page's JavaScript callback with a JSON answer, and tells a page the download broadcasts.
 */
public class JsCallbackHelper {
    /** When a change was last told (changes within 500 ms are dropped). */
    public static long lastChangeTime;

    public static void callJs(WebView webView, String callbackName, String json) {
        // The JSON is spliced in unquoted as the call's argument, so callback "onApk" with
        // {"ok":1} runs onApk({"ok":1}); the text must therefore be a valid JavaScript expression.
        String script = "javascript:" + callbackName + "(" + json + ")";
        // WebView calls belong on its UI thread, so callJs posts the work there; that lets it be
        // called from a worker thread.
        webView.post(() -> {
            webView.loadUrl(script);
            SensorsDataAutoTrackHelper.loadUrl2(webView, script);
        });
    }

    /** The page hears the app downloads' changes and cancels through the bridge, until detached. */
    public static ActionObservable.ActionReceiver follow(CustomWebView webView, ApkDownloadBridge bridge) {
        ActionObservable.ActionReceiver receiver = new ActionObservable.ActionReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // a change within 500 ms of the last one told is dropped, but never the end of a download
                if (intent.getBooleanExtra("Done", false)) {
                    // The reset comes before the hand-off, so the bridge already sees the
                    // timestamp cleared for this very broadcast.
                    lastChangeTime = Long.MIN_VALUE;
                }
                bridge.handleDownloadBroadcast(webView, intent.getAction(), intent.getExtras());
            }
        };
        // Only these two actions reach the receiver.
        IntentFilter filter = new IntentFilter("com.torbedor.iReader.download.Change");
        filter.addAction("com.torbedor.iReader.download.Cancel");
        ActionManager.registerBroadcastReceiver(receiver, filter);
        // The caller keeps the registered instance; nothing in this method unregisters it.
        return receiver;
    }
}
