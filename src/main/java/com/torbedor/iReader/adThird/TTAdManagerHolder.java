/*
 * Starts TTAdSdk once, after the privacy agreement is accepted, and returns its TTAdManager. get
 * calls init with the app context when the flag is unset. The config plays video in a TextureView,
 * allows notifications and multi-process use, and gives the package name as the app name.
 */
package com.torbedor.iReader.adThird;

import android.content.Context;
import android.content.pm.PackageManager;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.qq.e.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.tools.LOG;

public class TTAdManagerHolder {

    private static final String TAG = "TTAdManagerHolder";
    private static final String APP_ID = "YOUR_TT_APP_ID";
    private static boolean isInit; //判断是否初始化

    private static TTAdConfig buildConfig(Context context) {
        return new TTAdConfig.Builder()
                .appId(getAppId())
                .useTextureView(true) //使用TextureView控件播放视频
                .appName(getAppName(context))
                .titleBarTheme(1)
                .allowShowNotify(true) //是否允许sdk展示通知栏提示
                .directDownloadNetworkType() //允许直接下载的网络状态集合
                .supportMultiProcess(true)
                .build();
    }

    /**
     * Throws only when the app context is null; if privacy is not yet accepted init does nothing
     * and TTAdSdk.getAdManager() is still called.
     */
    public static TTAdManager get() {
        if (!isInit) {
            Context context = APP.getAppContext();
            if (context == null) {
                throw new RuntimeException("TTAdSdk is not init, please check.");
            }
            init(context);
        }
        return TTAdSdk.getAdManager();
    }

    /**
     * On NameNotFoundException it calls LOG.enableErrMonitor and falls back to the app_name string
     * from com.qq.e.R.
     */
    private static String getAppName(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            return pm.getPackageInfo(context.getPackageName(), 0).packageName;

        } catch (PackageManager.NameNotFoundException e) {
            LOG.enableErrMonitor();
        }

        return context.getResources().getString(R.string.app_name);
    }

    public static void init(Context context) {
        if (!isInit && MineRely.isAllowPrivacyAndAgreement()) {
            // Both callbacks only log; neither changes isInit.
            TTAdSdk.init(context, buildConfig(context), new TTAdSdk.InitCallback() {
                @Override
                public void success() {
                    LOG.I(TAG, "CSJ 初始化成功");
                }

                @Override
                public void fail(int code, String msg) {
                    LOG.I(TAG, "CSJ 初始化失败 " + code + "," + msg);
                }
            });

            // Set as soon as TTAdSdk.init is called, without waiting for a callback, so after a
            // fail callback isInit stays true and later calls do not retry.
            isInit = true;

        }
    }

    public static boolean isInit() {
        return isInit;
    }

    public static String getAppId() {
        return APP_ID;
    }

}
