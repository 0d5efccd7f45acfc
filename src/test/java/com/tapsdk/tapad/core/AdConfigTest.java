/*
 * Tests AdConfigManager fetching a ratio config on another thread, with AdConfigPrefs recording
 * when the next update is due. waitFor polls for up to 300 × 10 ms of real time because the fetch
 * does not run on the test thread.
 */
package com.tapsdk.tapad.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;


import com.torbedor.iReader.app.StandInTest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AdConfigTest extends StandInTest {
    private static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void theRatioIsFetchedOnceADayAndSwitchesOnAtTheServersTime() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // the start's own request is over (or stopped) before this one
        AdConfigManager.getInstance().cancelRequest();
        // The pause gives a cancelled or running start-up request time to end, so it cannot
        // overwrite the prefs or the ratio after they are cleared.
        Thread.sleep(300);
        app.getSharedPreferences("taptap_flow_xconf", Context.MODE_PRIVATE).edit().clear().commit();
        assertTrue(AdConfigPrefs.needsUpdate(app));
        // as a new process holds it (an earlier start of this run may have set it)
        org.robolectric.util.ReflectionHelpers.setField(AdConfigManager.getInstance(), "ratio", 0.78f);
        AdConfigManager.getInstance().fetchConfig(app, "10002");
        waitFor(() -> AdConfigManager.getInstance().getRatio() == 0.5f && !AdConfigPrefs.needsUpdate(app));

        // a ratio whose time has not come is kept but not switched on
        app.getSharedPreferences("taptap_flow_xconf", Context.MODE_PRIVATE).edit().clear().commit();
        AdConfigManager.getInstance().fetchConfig(app, "later");
        // The "later" fetch stores a TTL of 30, but its ratio is not yet due, so the earlier 0.5
        // stays in effect.
        waitFor(() -> AdConfigPrefs.getLastUpdateTtl(app) == 30);
        assertEquals(0.5f, AdConfigManager.getInstance().getRatio(), 0.0001f);
    }
}
