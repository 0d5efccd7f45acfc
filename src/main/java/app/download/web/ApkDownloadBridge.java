/*
 * Routes JSON requests from a web page into APK download, install, launch and status operations,
 * and reports download state back to the page through JavaScript callbacks. Requests enter through
 * dispatchAction and handleApkAction, which turn the JSON into a FileDownloadInfor via
 * DownloadInforParser and hand it to ApkDownloadHelper or AppUtil. Status flows the other way:
 * handleDownloadBroadcast, sendAppStatus and checkAppStatus build AppStatus objects, whose toJson
 * merges the download record with the installed package's version into a numeric status. The JSON
 * is then sent to the callback name the page registered on the web view as an ApkMethod. A page
 * must register that ApkMethod (the RegisterProgressCallback actions) before broadcast-driven
 * updates reach it.
 */
package app.download.web;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.webkit.WebView;

import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.iReader.Entrance.WebJumpUtil;
import com.torbedor.iReader.Plug.IPlatform;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.fileDownload.FileDownloadInfor;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.fileDownload.apk.ApkDownloadHelper;
import com.torbedor.iReader.online.ui.CustomWebView;
import com.torbedor.iReader.plugin.PlatForm;
import com.torbedor.iReader.tools.AppUtil;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.ui.view.AbsDownloadWebView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApkDownloadBridge {

    /**
     * Action names matched case-insensitively by handleApkAction; the uninstall branch there
     * performs no work.
     */
    private String actionDownload = "download";
    private String actionOpen = "open";
    private String actionInstall = "install";
    private String actionPause = "pause";
    private String actionUninstall = "uninstall";

    /**
     * 添加应用并开始下载
     */
    private void addSoftware(Activity activity, JSONObject obj) {
        // The addSoft path uses parseSoft, while the UseApp apkDown path uses parseApp; both end
        // in the same ApkDownloadHelper.download call.
        FileDownloadInfor fileInfor = DownloadInforParser.parseSoft(obj);
        ApkDownloadHelper.download(activity, fileInfor);
    }

    // 处理 UseApp 动作
    private void handleUseApp(Activity activity, AbsDownloadWebView webview, JSONObject obj) {
        try {
            // Missing keys default to the empty string, so an absent or unknown AppAction falls
            // through every branch and does nothing.
            String url = obj.optString("Url", "");
            String appAction = obj.optString("AppAction", "");
            if (appAction.equalsIgnoreCase("apkDown")) {
                downloadApk(activity, url, obj.optJSONObject("AppData"));
            } else if (appAction.equalsIgnoreCase("apkPage")) {
                WebJumpUtil.openUrl(activity, url);
            } else if (appAction.equalsIgnoreCase("CheckAppStatus")) {
                checkAppStatus(activity, webview, obj);
            } else if (appAction.equalsIgnoreCase("RegisterDownloadedCallback")) {
                // 不处理
            } else if (appAction.equalsIgnoreCase("BeginHtmlGame")) {
                WebJumpUtil.openUrl(activity, url);
            } else if (appAction.equalsIgnoreCase("OpenApp")) {
                String packageName = obj.optString("packName");
                AppUtil.launchApp(activity, packageName);
            } else if (appAction.equalsIgnoreCase("RegisterProgressCallbackSingle")) {
                // The Single and Batch actions register identically: a fresh ApkMethod is filled
                // from obj and stored on the web view, where handleDownloadBroadcast and
                // sendAppStatus later read it back through getRegisterApkMethod.
                AbsDownloadWebView.ApkMethod apkMethod = new AbsDownloadWebView.ApkMethod();
                apkMethod.parse(obj);
                webview.registerApkMethod(apkMethod);
            } else if (appAction.equalsIgnoreCase("RegisterProgressCallbackBatch")) {
                AbsDownloadWebView.ApkMethod apkMethod = new AbsDownloadWebView.ApkMethod();
                apkMethod.parse(obj);
                webview.registerApkMethod(apkMethod);
            }

        } catch (Exception e) {
            // Any exception thrown by a branch is caught and printed here, so a malformed request
            // never reaches the caller.
            e.printStackTrace();
        }
    }

    private void downloadApk(Activity activity, String url, JSONObject data) {
        FileDownloadInfor fileInfor = DownloadInforParser.parseApp(data, url);
        ApkDownloadHelper.download(activity, fileInfor);
    }

    /**
     * 本地主动检查网络状态
     */
    public void checkNetworkStatus(final AbsDownloadWebView webView) {
        // A net type of -1 is treated as offline; the check runs on the calling thread and only
        // the script is posted to the view's thread.
        boolean isNetworkDown = (Device.getNetType() == -1);
        webView.post(new Runnable() {

            @Override
            public void run() {
                // For example, with a network present the page receives
                // "javascript:netWorkCheck(true)".
                String script = "javascript:netWorkCheck(" + !isNetworkDown + ")";
                webView.loadUrl(script);
                // The same script is also handed to the analytics helper after the view loads it.
                SensorsDataAutoTrackHelper.loadUrl2(webView, script);
            }
        });
    }

    /**
     * 下载变化、取消事件，通知 h5
     */
    protected void handleDownloadBroadcast(CustomWebView webview, String strAction, Bundle extras) {
        if (webview == null || extras == null) {
            return;
        }
        String strFileName = extras.getString("FileName");
        if (StringUtil.isEmpty(strFileName)) {
            return;
        }
        // Uptime is monotonic, so the throttle below is unaffected by wall-clock changes.
        long currentTime = SystemClock.uptimeMillis();
        if (StringUtil.isEmpty(strAction)) {
            return;
        }
        if (strAction.equals("com.torbedor.iReader.download.Change")) {
            // Throttle on a static timestamp shared by all instances and files: with
            // lastChangeTime 1000, a change at 1400 is dropped, while one at 1501 passes and
            // becomes the new timestamp.
            if (currentTime <= JsCallbackHelper.lastChangeTime + 500) {
                // 500ms 内的重复通知丢弃
                return;
            }
            JsCallbackHelper.lastChangeTime = currentTime;
        } else if (strAction.equals("com.torbedor.iReader.download.Cancel")) {
            // Cancel events are answered from the extras alone, with no download-record lookup; a
            // missing package name becomes empty so the equals check below cannot hit null.
            String packageName = extras.getString("PackageName");
            if (StringUtil.isEmpty(packageName)) {
                packageName = "";
            }
            AppStatus appStatus = new AppStatus(packageName, "", strFileName, "");
            AbsDownloadWebView.ApkMethod registerApkMethod = webview.getRegisterApkMethod();
            if (registerApkMethod == null) {
                return;
            }

            if (!registerApkMethod.isValid()) {
                return;
            }
            // An empty registered package name means the page listens to every package; otherwise
            // only a matching package is reported.
            if (StringUtil.isEmpty(registerApkMethod.packageName) || registerApkMethod.packageName.equals(packageName)) {
                JsCallbackHelper.callJs(webview, registerApkMethod.callback, appStatus.toJson(webview.getContext()).toString());
            }
            return;
        }
        // Reached for Change events that passed the throttle and for any other action; the package
        // name needed for filtering comes from the stored record, so no record or no extension
        // means nothing is sent.
        String filePath = FileDownloadConfig.getDownloadFullPath(strFileName);
        FileDownloadInfor fileInfo = FileDownloadManager.getInstance().getProperty(filePath);

        if (fileInfo == null || fileInfo.mFileInforExt == null) {
            return;
        }

        AppStatus appStatus = new AppStatus(fileInfo.mFileInforExt.getPackageName(), "", strFileName, "");
        AbsDownloadWebView.ApkMethod registerApkMethod = webview.getRegisterApkMethod();
        if (registerApkMethod == null || !registerApkMethod.isValid()) {
            return;
        }
        // Same package filter as the cancel branch: a non-empty registration must equal the
        // record's package name.
        if (!StringUtil.isEmpty(registerApkMethod.packageName)
                && !registerApkMethod.packageName.equals(fileInfo.mFileInforExt.getPackageName())) {
            return;
        }
        JsCallbackHelper.callJs(webview, registerApkMethod.callback, appStatus.toJson(webview.getContext()).toString());
    }

    /**
     * 发送应用信息到h5
     */
    public void sendAppStatus(CustomWebView webview, String strFileName) {
        if (StringUtil.isEmpty(strFileName) || webview == null) {
            return;
        }
        // Only the file name is known here, so toJson finds the record by file name. Unlike the
        // broadcast path, this neither checks isValid nor applies the registered package filter.
        AppStatus appStatus = new AppStatus("", "", strFileName, "");
        AbsDownloadWebView.ApkMethod registerApkMethod = webview.getRegisterApkMethod();
        if (registerApkMethod == null) {
            return;
        }
        JsCallbackHelper.callJs(webview, registerApkMethod.callback, appStatus.toJson(webview.getContext()).toString());
    }

    public void dispatchAction(Activity activity, AbsDownloadWebView webView, String action, JSONObject obj) {
        // Empty actions or a null payload are ignored, and only addSoft and UseApp are handled;
        // any other action is dropped silently.
        if (StringUtil.isEmpty(action) || obj == null) {
            return;
        }

        if (action.equalsIgnoreCase("addSoft")) {
            addSoftware(activity, obj);
        } else if (action.equalsIgnoreCase("UseApp")) {
            handleUseApp(activity, webView, obj);
        }
    }

    /**
     * 唤醒二维码扫描
     */
    public void startScan(JSONObject obj) {
        // A new platform instance is created on each call; the event is logged before the capture
        // screen is opened on the current activity.
        IPlatform platform = new PlatForm();

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("pos", "2");
        platform.event("sd05", map);

        platform.startCaptureActivity(APP.getCurrActivity());

    }

    /***
     * 批量检查应用状态，结果通过 Callback 返回给 h5
     */
    public void checkAppStatus(Activity activity, final WebView webview, JSONObject obj) {
        try {
            final String callback = obj.optString("Callback", "");
            // getJSONArray throws when AppList is absent; the catch below swallows that, so the
            // page then receives no callback at all.
            JSONArray appList = obj.getJSONArray("AppList");
            int count = appList == null ? 0 : appList.length();

            JSONObject containerJson = new JSONObject();
            JSONArray resultArray = new JSONArray();

            for (int i = 0; i < count; i++) {
                JSONObject appData = appList.getJSONObject(i);
                String strPackageName = appData.optString("PackageName", "");
                String strId = appData.optString("Id", "");
                String strFileName = appData.optString("ApkName", "");
                // 此字段与本地 versionName 的结尾对比
                String strInstallSource = appData.optString("InstallSource");

                // Entries without a PackageName are skipped, so the result array can be shorter
                // than AppList.
                if (StringUtil.isEmpty(strPackageName)) {

                } else {
                    AppStatus appStatus = new AppStatus(strPackageName, strId, strFileName, strInstallSource);
                    JSONObject statusObj = appStatus.toJson(activity);
                    if (statusObj != null) {
                        resultArray.put(statusObj);
                    }
                }

            }

            // Result shape, for example
            // {"result":[{"PackageName":"…","Id":"…","Status":300,"Version":12,"Progress":0}]}.
            containerJson.put("result", resultArray);
            final String resultJson = containerJson.toString();
            // The JSON is built on the calling thread; only the JavaScript call moves to the UI
            // thread, as WebView calls require.
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    JsCallbackHelper.callJs(webview, callback, resultJson);
                }
            });
        } catch (JSONException e) {
        }
    }

    /**
     * 打开 Data 指定的页面
     */
    public void openAppPage(Activity activity, JSONObject obj) {
        // A null object or an empty Data value leads to no navigation.
        String data = "";
        if (obj != null) {
            data = obj.optString("Data", "");
        }
        if (!StringUtil.isEmpty(data)) {
            WebJumpUtil.openPage(activity, data, true);
        }
    }

    /**
     * 打开 Data 指定的链接
     */
    public void openPageUrl(Activity activity, JSONObject obj) {
        String data = "";
        if (obj != null) {
            data = obj.optString("Data", "");
        }
        if (!StringUtil.isEmpty(data)) {
            WebJumpUtil.openUrl(activity, data);
        }
    }

    /**
     * data is a JSON string whose ApkUrl key supplies the download URL; the action decides what is
     * done with the parsed record.
     */
    public void handleApkAction(Activity activity, String action, String data) {
        JSONObject obj = null;
        try {
            // Invalid JSON throws here and is caught and printed at the bottom, so no action runs.
            obj = new JSONObject(data);
            FileDownloadInfor fileInfor = DownloadInforParser.parseApp(obj, obj.optString("ApkUrl", ""));
            if (StringUtil.isEmpty(action) || StringUtil.isEmpty(data)) {
                return;
            }

            if (action.equalsIgnoreCase(actionDownload)) {
                ApkDownloadHelper.download(activity, fileInfor);
            } else if (action.equalsIgnoreCase(actionOpen)) {
                // Open launches the app when its package is installed and otherwise starts the
                // download instead.
                if (fileInfor.mFileInforExt != null
                        && AppUtil.isInstalled(activity, fileInfor.mFileInforExt.getPackageName())) {
                    AppUtil.launchApp(activity, fileInfor.mFileInforExt.getPackageName());
                } else {
                    ApkDownloadHelper.download(activity, fileInfor);
                }
            } else if (action.equalsIgnoreCase(actionInstall)) {
                // Install uses the local package file when it exists and otherwise falls back to
                // downloading it.
                String fileFullPath = fileInfor.getFilePath();
                if (FILE.isExist(fileFullPath)) {
                    AppUtil.installApk(activity, fileFullPath);
                } else {
                    ApkDownloadHelper.download(activity, fileInfor);
                }
            } else if (action.equalsIgnoreCase(actionPause)) {
                ApkDownloadHelper.pause(activity, fileInfor);
            } else if (action.equalsIgnoreCase(actionUninstall)) {
                // not supported
            }

        } catch (JSONException e) {

            e.printStackTrace();
        }
    }

    // 应用状态，返回给 h5 的字段：PackageName、Id、Status、Version、Progress
    public static final class AppStatus {

        private static final String KEY_PACKAGE_NAME = "PackageName";
        private static final String KEY_ID = "Id";
        private static final String KEY_STATUS = "Status";
        private static final String KEY_VERSION = "Version";
        private static final String KEY_PROGRESS = "Progress";
        private static final String KEY_APK_NAME = "ApkName";
        private static final String KEY_INSTALL_SOURCE = "InstallSource";

        /**
         * Numeric codes written to the Status field; toJson chooses among them from the download
         * state and the installed package.
         */
        public static final int STATUS_NOT_DOWNLOADED = 100;
        public static final int STATUS_PAUSED = 200;
        public static final int STATUS_INSTALLED = 300;
        public static final int STATUS_INSTALLED_OLD = 400;
        public static final int STATUS_CANCELLED = 500;
        public static final int STATUS_FAILED = 600;
        public static final int STATUS_INSTALLED_VERSION_NAME = 301;

        public String packageName;
        public String id;
        public String fileName;
        public String installSource;

        /**
         * Finds the download record, maps its state to a status, then consults the installed
         * package to decide between installed, outdated and download states. It always returns a
         * non-null object; a JSONException leaves it partly filled.
         */
        protected JSONObject toJson(Context context) {
            JSONObject containerJson = new JSONObject();
            int versionCode = -1;
            FileDownloadInfor fileInfor = null;

            try {

                String filePath = FileDownloadConfig.getDownloadFullPath(fileName);
                // Without a file name, the APK-type records are scanned for the first whose
                // package name matches; an empty packageName matches none of them.
                if (StringUtil.isEmpty(fileName)) {
                    // 无文件名时按包名遍历下载记录
                    ArrayList<FileDownloadInfor> listInfor = FileDownloadManager.getInstance().getFileProperties(DownloadInforParser.TYPE_APK);
                    int len = listInfor == null ? 0 : listInfor.size();
                    for (int j = 0; j < len; j++) {
                        FileDownloadInfor item = listInfor.get(j);
                        if (item.mFileInforExt != null && !StringUtil.isEmpty(packageName)
                                && !StringUtil.isEmpty(item.mFileInforExt.getPackageName())
                                && item.mFileInforExt.getPackageName().equals(packageName)) {
                            fileInfor = item;
                            break;
                        }
                    }
                } else {
                    // 按安装包文件名查找下载记录
                    fileInfor = FileDownloadManager.getInstance().getProperty(filePath);
                }

                // 未安装但安装包文件存在时保持此状态
                int status = STATUS_INSTALLED_OLD;
                double progress;
                int downloadState;
                if (fileInfor != null) {
                    progress = fileInfor.mDownload_INFO.mPercentage;
                    // Records with the auto-download flag report paused or failed downloads as not
                    // downloaded, so the page treats them as never started.
                    switch (fileInfor.mDownload_INFO.downloadStatus) {
                    case DOWNLOAD_INFO.STATUS_PAUSE:
                        if (!fileInfor.mAutoDownload) {
                            downloadState = STATUS_PAUSED;
                        } else {
                            downloadState = STATUS_NOT_DOWNLOADED;
                        }
                        break;
                    case DOWNLOAD_INFO.STATUS_ERROR:
                        if (!fileInfor.mAutoDownload) {
                            downloadState = STATUS_CANCELLED;
                        } else {
                            downloadState = STATUS_NOT_DOWNLOADED;
                        }
                        break;
                    case DOWNLOAD_INFO.STATUS_FINISH:
                        // A finished record whose file has since been deleted is reported as not
                        // downloaded.
                        if (FILE.isExist(fileInfor.getFilePath())) {
                            downloadState = STATUS_INSTALLED_OLD;
                        } else {
                            downloadState = STATUS_NOT_DOWNLOADED;
                        }
                        break;
                    default:
                        downloadState = STATUS_NOT_DOWNLOADED;
                        break;
                    }
                } else {
                    progress = 0;
                    downloadState = STATUS_NOT_DOWNLOADED;
                }

                // 已安装标记
                if (downloadState == STATUS_NOT_DOWNLOADED || downloadState == STATUS_INSTALLED_OLD) {
                    PackageInfo packageInfo = AppUtil.getPackageInfo(context, packageName);
                    if (packageInfo != null) {
                        versionCode = packageInfo.versionCode;

                        // If a record exists and its version differs from the installed one, the
                        // download state wins. For example, record version 12, installed version
                        // 10 and file present give 400, while matching versions or no record give
                        // 300.
                        if (fileInfor != null && (fileInfor.mFileInforExt == null
                                || fileInfor.mFileInforExt.getVersionCode() != packageInfo.versionCode)) {
                            status = downloadState;
                        } else {
                            // 无下载记录，或已安装版本与下载记录一致
                            status = STATUS_INSTALLED;
                        }

                        // Example: installSource "abc" with installed versionName "1.2.abc"
                        // upgrades 300 to 301.
                        if (status == STATUS_INSTALLED && !StringUtil.isBlank(installSource)
                                && !StringUtil.isBlank(packageInfo.versionName)) {
                            if (packageInfo.versionName.endsWith(installSource)) {
                                status = STATUS_INSTALLED_VERSION_NAME;
                            }
                        }

                    } else if (StringUtil.isEmpty(fileName) || !FILE.isExist(filePath)) {
                        status = downloadState;
                    }
                } else {
                    status = downloadState;
                }

                containerJson.put(KEY_PACKAGE_NAME, packageName);
                containerJson.put(KEY_ID, id);
                containerJson.put(KEY_STATUS, status);
                // Version stays -1 unless the package is installed.
                containerJson.put(KEY_VERSION, versionCode);
                containerJson.put(KEY_PROGRESS, progress);
            } catch (JSONException e) {
            }
            return containerJson;
        }

        /**
         * Private, so only the enclosing bridge creates AppStatus instances; all four values are
         * stored as given, nulls included.
         */
        private AppStatus(String strPackageName, String strId, String strFileName, String strInstallSource) {
            super();
            this.packageName = strPackageName;
            this.id = strId;
            this.fileName = strFileName;
            this.installSource = strInstallSource;
        }
    }
}
