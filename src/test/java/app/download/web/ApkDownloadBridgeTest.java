/*
 * An end-to-end Robolectric test of the page-to-app download bridge. It opens the games web page,
 * takes the JavaScript interface registered on its WebView, and drives it with the JSON texts a
 * page sends. It registers a progress callback, downloads an APK, and checks the answers written
 * back to the page as javascript: URLs. It then checks a status query for two apps and the install
 * hand-off to the system installer.
 */
package app.download.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.torbedor.iReader.app.AppLauncher;
import com.torbedor.iReader.app.StandInTest;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.online.ui.CustomWebView;
import com.torbedor.iReader.online.ui.WebBridge;
import com.torbedor.iReader.plugin.dync.PluginNavigator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ApkDownloadBridgeTest extends StandInTest {
    /**
     * Polls up to 500 rounds, each sleeping 10 ms and advancing the main looper by 10 ms, about
     * five seconds in all. It fails if done is still false afterwards.
     */
    private static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void aPageDownloadsAnAppAndHearsItsStatus() throws Exception {
        ActivityBase shelf = (ActivityBase) AppLauncher.launch();
        assertTrue(PluginNavigator.open(shelf, URL.URL_BASE_PHP + "/games", null));
        // Lets the opened page's fragment and WebView be created before they are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The WebView is taken as the first child of the top fragment's root view.
        WebView page = (WebView) ((ViewGroup) shelf.getCoverFragmentManager().getTopFragment().getView()).getChildAt(0);
        WebBridge bridge = (WebBridge) shadowOf(page).getJavascriptInterface(WebBridge.NAME);
        // nanoTime gives each run a new file name, so an earlier run's file is not reused.
        String apk = "game" + System.nanoTime() + ".apk";

        // Registers onApk as the page function to call with status changes of com.example.game.
        bridge.call("{\"Action\":\"UseApp\",\"Data\":{\"AppAction\":\"RegisterProgressCallbackSingle\",\"PackageName\":\"com.example.game\",\"Callback\":\"onApk\"}}");
        bridge.call("{\"Action\":\"UseApp\",\"Data\":{\"AppAction\":\"apkDown\",\"Url\":\"" + URL.URL_BASE_PHP + "/apk/" + apk
                + "\",\"AppData\":{\"PackageName\":\"com.example.game\",\"ApkName\":\"" + apk + "\",\"VersionCode\":3}}}");
        String path = FileDownloadConfig.getDownloadFullPath(apk);
        // The null check covers the rounds before the manager tracks the path. After that, the
        // wait is for the finished status.
        waitFor(() -> FileDownloadManager.getInstance().getProperty(path) != null
                && FileDownloadManager.getInstance().getProperty(path).mDownload_INFO.downloadStatus == DOWNLOAD_INFO.STATUS_FINISH);
        // 300 * 1024 = 307,200 bytes is the size the downloaded file must have.
        assertEquals(300 * 1024, new File(path).length());
        // the page was told: downloaded, not installed, of its package
        waitFor(() -> shadowOf(page).getLastLoadedUrl().startsWith("javascript:onApk(") && shadowOf(page).getLastLoadedUrl().contains("\"Status\":400"));
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("\"PackageName\":\"com.example.game\""));
        // a call with no Data is answered by nothing
        bridge.call("{\"Action\":\"apkAction\"}");

        bridge.call("{\"Action\":\"UseApp\",\"Data\":{\"AppAction\":\"CheckAppStatus\",\"Callback\":\"onStatus\",\"AppList\":["
                + "{\"PackageName\":\"com.example.game\",\"Id\":\"g1\",\"ApkName\":\"" + apk + "\"},{\"PackageName\":\"com.example.other\",\"Id\":\"g2\"}]}}");
        // Answers reach the page as loaded javascript: URLs, so the last loaded URL is polled
        // until the named function appears.
        waitFor(() -> shadowOf(page).getLastLoadedUrl().startsWith("javascript:onStatus("));
        String answer = shadowOf(page).getLastLoadedUrl();
        // Strips "javascript:onStatus(" and the closing parenthesis. For example,
        // javascript:onStatus({...}) leaves {...}, the JSON that holds result.
        JSONArray result = new JSONObject(answer.substring("javascript:onStatus(".length(), answer.length() - 1)).getJSONArray("result");
        assertEquals(400, result.getJSONObject(0).getInt("Status"));
        // The completed download reports progress 1.0, compared within 0.001.
        assertEquals(1.0, result.getJSONObject(0).getDouble("Progress"), 0.001);
        // The second app has no ApkName and was never downloaded, and it gets status 100 instead.
        assertEquals(100, result.getJSONObject(1).getInt("Status"));
        // told of a download by its file name: downloaded, not installed
        new ApkDownloadBridge().sendAppStatus((CustomWebView) page, apk);
        waitFor(() -> shadowOf(page).getLastLoadedUrl().startsWith("javascript:onApk("));
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("\"Status\":400"));

        // install: the system's installer gets the downloaded file
        bridge.call("{\"Action\":\"apkAction\",\"Data\":{\"action\":\"install\",\"data\":\"{\\\"PackageName\\\":\\\"com.example.game\\\",\\\"ApkName\\\":\\\"" + apk + "\\\"}\"}}");
        // The install started an Activity. The next started intent must carry the standard APK
        // MIME type.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
    }
}
