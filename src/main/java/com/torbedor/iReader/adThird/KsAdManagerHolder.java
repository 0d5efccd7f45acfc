/*
 * Starts the Kuaishou ad SDK (com.kwad) once and hands out its load manager. init runs only above
 * KitKat and after the user has accepted the privacy agreement. It builds a config whose custom
 * controller tells the SDK which device data it may use. get starts the SDK from the app context
 * when needed, so callers need not call init first, and a static flag records the start; nothing
 * in this class clears it.
 */
package com.torbedor.iReader.adThird;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsCustomController;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.SdkConfig;
import com.qq.e.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.tools.LOG;

import java.util.List;

public class KsAdManagerHolder {

    private static final String TAG = "KsAdManagerHolder";
    private static final String APP_ID = "YOUR_KS_APP_ID";
    private static boolean isInit; //判断是否初始化

    private static SdkConfig buildConfig(Context context) {
        return new SdkConfig.Builder()
                .appId(getAppId())
                .appName(getAppName(context))
                .showNotification(true)
                .debug(false)
                .customController(new KsCustomController() {
                    // Returns null, so no installed-package list is supplied to the SDK.
                    @Override
                    public List<String> getInstalledPackages() {
                        return null;
                    }

                    // MAC address, location, phone state and storage are all refused here; their
                    // getters return an empty string or null.
                    @Override
                    public boolean canUseMacAddress() {
                        return false;
                    }

                    @Override
                    public boolean canReadLocation() {
                        return false;
                    }

                    @Override
                    public Location getLocation() {
                        return null;
                    }

                    @Override
                    public boolean canUsePhoneState() {
                        return false;
                    }

                    @Override
                    public String getImei() {
                        return "";
                    }

                    @Override
                    public String[] getImeis() {
                        return null;
                    }

                    // Android ID and OAID are supplied from DeviceInfor instead of being read by
                    // the SDK, and canUseOaid returns true.
                    @Override
                    public String getAndroidId() {
                        return DeviceInfor.getAndroidId();
                    }

                    @Override
                    public String getOaid() {
                        return DeviceInfor.getOaid();
                    }


                    @Override
                    public boolean canUseOaid() {
                        return true;
                    }

                    // Reading installed packages and checking network state are allowed.
                    @Override
                    public boolean canReadInstalledPackages() {
                        return true;
                    }

                    @Override
                    public boolean canUseStoragePermission() {
                        return false;
                    }

                    @Override
                    public boolean canUseNetworkState() {
                        return true;
                    }

                    @Override
                    public String getMacAddress() {
                        return "";
                    }

                })
                .build();
    }

    public static boolean isInit() {
        return isInit;
    }

    /**
     * Throws RuntimeException only when the app context is null. If init then declines (API level
     * 19 or lower, or privacy not accepted), KsAdSDK.getLoadManager() is still called and its
     * result returned.
     */
    public static KsLoadManager get() {
        if (!isInit) {
            Context context = APP.getAppContext();
            if (context == null) {
                throw new RuntimeException("KsAdSdk is not init, please check.");
            }
            init(context);
        }
        return KsAdSDK.getLoadManager();
    }

    /**
     * Returns the app's package name (com.example.reader yields com.example.reader); the app_name
     * string from com.qq.e.R is used only if the lookup throws.
     */
    private static String getAppName(Context context) {
        String appName = context.getResources().getString(R.string.app_name);
        try {
            PackageManager pm = context.getPackageManager();
            return pm.getPackageInfo(context.getPackageName(), 0).packageName;
        } catch (PackageManager.NameNotFoundException e) {
            LOG.e(e);
            return appName;
        } catch (Exception e) {
            return appName;
        }
    }

    public static void init(Context context) {
        // SDK_INT must be above 19, so KitKat and older never start the SDK; until privacy is
        // accepted isInit stays false and a later call can try again.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT && !isInit && MineRely.isAllowPrivacyAndAgreement()) {
            KsAdSDK.init(context, buildConfig(context));
            // Set only after KsAdSDK.init returns, so if it throws the flag stays false.
            isInit = true;
        }
    }

    public static String getAppId() {
        return APP_ID;
    }

}
