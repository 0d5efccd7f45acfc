/*
 * Checks that each custom ad network loader can be built by reflection from its class name, which
 * is how the mediation SDK creates it, and that loading through the ad module reports no fill.
 * Each loader is given the same slot and config, and the result is read back through its fail code
 * or message and its ready status.
 */
package com.torbedor.we.ad.adn.load;

import static org.junit.Assert.assertEquals;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.MediationConstant;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomServiceConfig;
import com.torbedor.iReader.app.StandInTest;
import com.torbedor.iReader.module.proxy.AdProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdnLoadersTest extends StandInTest {
    /** The mediation makes a custom network's loader from the class name entered in its console. */
    private static Object create(String name) throws Exception {
        // The name is appended to this package; the loader needs a public no-argument constructor,
        // otherwise the reflection throws and the test fails.
        return Class.forName("com.torbedor.we.ad.adn.load." + name).getDeclaredConstructor().newInstance();
    }

    @Test
    public void eachLoaderAsksTheAdModuleWhichAnswersNoFill() throws Exception {
        // The slot and config carry only identifiers.
        AdSlot slot = new AdSlot("slot-1");
        MediationCustomServiceConfig config = new MediationCustomServiceConfig("adn-1");

        AdnIntegrateSplashLoader splash = (AdnIntegrateSplashLoader) create("AdnIntegrateSplashLoader");
        splash.load(RuntimeEnvironment.getApplication(), slot, config);
        assertEquals(AdProxy.NO_FILL, splash.getFailCode());
        // After a no-fill, the loader reports that no ad is ready.
        assertEquals(MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY, splash.isReadyCondition());

        AdnIntegrateRewardLoader reward = (AdnIntegrateRewardLoader) create("AdnIntegrateRewardLoader");
        reward.load(RuntimeEnvironment.getApplication(), slot, config);
        assertEquals(AdProxy.NO_FILL, reward.getFailCode());
        assertEquals(MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY, reward.isReadyCondition());

        AdnIntegrateNativeLoader nativeAd = (AdnIntegrateNativeLoader) create("AdnIntegrateNativeLoader");
        nativeAd.load(RuntimeEnvironment.getApplication(), slot, config);
        // For the native loader, only the fail code is checked.
        assertEquals(AdProxy.NO_FILL, nativeAd.getFailCode());

        AdnIntegrateInterstitialLoader interstitial = (AdnIntegrateInterstitialLoader) create("AdnIntegrateInterstitialLoader");
        interstitial.load(RuntimeEnvironment.getApplication(), slot, config);
        // For the interstitial loader, the failure message is checked instead of the code.
        assertEquals("no ad network", interstitial.getFailMessage());
    }
}
