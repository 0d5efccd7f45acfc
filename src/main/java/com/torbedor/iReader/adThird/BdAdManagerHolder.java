/*
 * Starts the Baidu ad SDK at most once, tracked by a static flag, using fixed app and WeChat ids.
 * It also passes the SDK leave to read the device ID, but only when the phone-state permission is
 * already granted.
 */
package com.torbedor.iReader.adThird;

import android.content.Context;

import com.baidu.mobads.sdk.api.BDAdConfig;
import com.baidu.mobads.sdk.api.MobadsPermissionSettings;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.PermissionUtil;

public class BdAdManagerHolder {

    private static final String TAG = "ad_baidu";
    private static final String APP_ID = "YOUR_BAIDU_APP_ID";
    private static boolean isInit; //判断是否初始化



    public static boolean isInit() {
        return isInit;
    }

    public static void init(Context context) {
        if (!isInit) {
            BDAdConfig config = new BDAdConfig.Builder().setAppsid(APP_ID).setWXAppid("YOUR_WX_APP_ID").build(context);
            // isInit is set only after config.init() returns, so a later call skips all of this.
            config.init();
            LOG.I(TAG, "BdAdManagerHolder init:");
            isInit = true;
        }
    }

    public static String getAppId() {
        return APP_ID;
    }

    /**
     * Without READ_PHONE_STATE this does nothing; it never sets the setting back to false.
     */
    public static void authBaiduReadDeviceID() {
        if (PermissionUtil.hasPermission("android.permission.READ_PHONE_STATE")){
            MobadsPermissionSettings.setPermissionReadDeviceID(true);
        }
    }



}
