/*
 * Checks how the ad SDK holders start under Robolectric. The Application's own start has already
 * initialised the Baidu holder. The TT and Ks holders stay uninitialised until the
 * privacy_agreement flag is set in SPHelper, and after that their get() initialises them with the
 * configured app ids. The test also checks that authBaiduReadDeviceID follows the READ_PHONE_STATE
 * permission.
 */
package com.torbedor.iReader.adThird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.baidu.mobads.sdk.api.BDAdConfig;
import com.baidu.mobads.sdk.api.MobadsPermissionSettings;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.kwad.sdk.api.KsAdSDK;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.StandInTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AdSdkHoldersTest extends StandInTest {
    @Test
    public void theStartInitsBaiduAndTheOthersWaitForConsent() {
        Application app = RuntimeEnvironment.getApplication();
        // the Application's start: Baidu is initialised (its holder asks no consent)
        assertTrue(BdAdManagerHolder.isInit());
        assertEquals("YOUR_BAIDU_APP_ID", BDAdConfig.initAppsid());

        // without the user's consent the others are not initialised
        ReflectionHelpers.setStaticField(TTAdManagerHolder.class, "isInit", false);
        ReflectionHelpers.setStaticField(KsAdManagerHolder.class, "isInit", false);
        TTAdManagerHolder.init(app);
        KsAdManagerHolder.init(app);
        assertFalse(TTAdManagerHolder.isInit());
        assertFalse(KsAdManagerHolder.isInit());

        // once it is given (the login page's agreement), the first use initialises them
        SPHelper.getInstance().setBoolean("privacy_agreement", true);
        assertNotNull(TTAdManagerHolder.get());
        assertEquals("YOUR_TT_APP_ID", TTAdSdk.getConfig().getAppId());
        assertEquals(app.getPackageName(), TTAdSdk.getConfig().getAppName());
        assertNotNull(KsAdManagerHolder.get());
        assertEquals("YOUR_KS_APP_ID", KsAdSDK.getConfig().appId);
        // The Ks config's customController must refuse phone-state use.
        assertFalse(KsAdSDK.getConfig().customController.canUsePhoneState());

        // Baidu reads the device id only with the phone permission
        MobadsPermissionSettings.setPermissionReadDeviceID(false);
        BdAdManagerHolder.authBaiduReadDeviceID();
        assertFalse(MobadsPermissionSettings.getPermissionReadDeviceID());
        // Once the permission is granted through the application's shadow, the second call turns
        // device id reading on.
        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE");
        BdAdManagerHolder.authBaiduReadDeviceID();
        assertTrue(MobadsPermissionSettings.getPermissionReadDeviceID());
    }
}
