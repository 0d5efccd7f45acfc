/*
 * Tests the wrappers between the app and mediated ads. Each wrapper reports calls and events per
 * slot to AdEventReporter, passes values through from the wrapped ad, and forwards events to the
 * app's callback. A third test checks that the mediation service fails both loads with the same
 * error and keeps the advertising id set through it.
 */
package com.ss.union.game.sdk.ad.ad_mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.ss.union.game.sdk.ad.ad_mediation.type.LGMediationAdInterstitialFullAd;
import com.ss.union.game.sdk.ad.ad_mediation.type.LGMediationAdSplashAd;
import com.torbedor.iReader.app.StandInTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MediationWrappersTest extends StandInTest {
    /**
     * Counts reports that exactly equal the given text, for example "show_call splash-slot
     * splash".
     */
    private static long count(String report) {
        return AdEventReporter.reports().stream().filter(report::equals).count();
    }

    @Test
    public void aWrappedSplashReportsEachShowAndARepeatedOneAndShowsOnTheUiThread() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Thread> shownOn = new ArrayList<>();
        // A fake splash ad that only records the thread on which each Activity show runs.
        LGMediationAdSplashAd ad = new LGMediationAdSplashAd() {
            public void destroy() {
            }

            public String getBestEcpm() {
                return "12.5";
            }

            public String getEcpm() {
                return "10";
            }

            public Map<String, Object> getMediaExtraInfo() {
                return null;
            }

            public void setInteractionCallback(InteractionCallback callback) {
            }

            public void showSplashAd(Activity a) {
                shownOn.add(Thread.currentThread());
            }

            public void showSplashAd(ViewGroup root) {
            }
        };
        MediationSplashAdWrapper splash = new MediationSplashAdWrapper("splash-slot", ad);
        // Two shows on the same wrapper: both count as show calls, and only the second counts as
        // repeated.
        splash.showSplashAd(activity);
        splash.showSplashAd(activity);
        // Idles the main looper so that shows handed to the UI thread have run before the list is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, count("show_call splash-slot splash"));
        assertEquals(1, count("repeated_show_call splash-slot splash"));
        assertEquals(2, shownOn.size());
        // An identity check: the show ran on the main looper's thread.
        assertTrue(shownOn.get(0) == Looper.getMainLooper().getThread());
        // getBestEcpm comes unchanged from the wrapped ad.
        assertEquals("12.5", splash.getBestEcpm());
    }

    @Test
    public void aWrappedInterstitialReportsItsEventsPerSlot() {
        // Holds the callback the wrapper installs on the ad, so the test can fire the ad's events
        // as the network would.
        LGMediationAdInterstitialFullAd.InteractionCallback[] installed = new LGMediationAdInterstitialFullAd.InteractionCallback[1];
        LGMediationAdInterstitialFullAd ad = new LGMediationAdInterstitialFullAd() {
            public void destroy() {
            }

            public String getBestEcpm() {
                return "";
            }

            public String getEcpm() {
                return "";
            }

            public Map<String, Object> getMediaExtraInfo() {
                return null;
            }

            public boolean isReady() {
                return true;
            }

            public void setInteractionCallback(InteractionCallback callback) {
                installed[0] = callback;
            }

            public void showInterstitialFullAd(Activity a) {
            }
        };
        // Counts every event that reaches the app's callback.
        int[] heard = new int[1];
        MediationInterstitialFullAdWrapper interstitial = new MediationInterstitialFullAdWrapper("full-slot", ad);
        interstitial.setInteractionCallback(new LGMediationAdInterstitialFullAd.InteractionCallback() {
            public void onInterstitialFullClick() {
                heard[0]++;
            }

            public void onInterstitialFullClosed() {
                heard[0]++;
            }

            public void onInterstitialFullShow() {
                heard[0]++;
            }

            public void onSkippedVideo() {
                heard[0]++;
            }

            public void onVideoComplete() {
                heard[0]++;
            }
        });
        // the network's ad calls back: each event is reported (a skip is not) and reaches the app
        installed[0].onInterstitialFullShow();
        installed[0].onInterstitialFullClick();
        installed[0].onSkippedVideo();
        installed[0].onVideoComplete();
        installed[0].onInterstitialFullClosed();
        assertEquals(5, heard[0]);
        // Each report names the event, the slot and the ad type, for example "show full-slot
        // interstitialfull".
        assertEquals(1, count("show full-slot interstitialfull"));
        assertEquals(1, count("click full-slot interstitialfull"));
        assertEquals(1, count("video_complete full-slot interstitialfull"));
        assertEquals(1, count("close full-slot interstitialfull"));
        // isReady answers as the wrapped ad does.
        assertTrue(interstitial.isReady());
    }

    @Test
    public void theMediationServiceAsksTheAppsNetworksWhichHaveNoAd() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LGMediationAdService service = new LGMediationAdServiceImpl();
        List<String> errors = new ArrayList<>();
        service.loadSplashAd(activity, new com.ss.union.game.sdk.ad.ad_mediation.dto.LGMediationAdSplashAdDTO("s1"), new LGMediationAdService.MediationSplashAdListener() {
            public void onSplashAdLoad(LGMediationAdSplashAd ad) {
                errors.add("loaded");
            }

            public void onSplashRenderSuccess(LGMediationAdSplashAd ad) {
            }

            public void onError(int code, String message) {
                errors.add(code + " " + message);
            }
        });
        service.loadInterstitialFullAd(activity, new com.ss.union.game.sdk.ad.ad_mediation.dto.LGMediationAdInterstitialFullAdDTO("i1"), new LGMediationAdService.MediationInterstitialFullAdListener() {
            public void onInterstitialFullAdLoad(LGMediationAdInterstitialFullAd ad) {
                errors.add("loaded");
            }

            public void onError(int code, String message) {
                errors.add(code + " " + message);
            }

            public void onInterstitialFullCached(LGMediationAdInterstitialFullAd ad) {
            }
        });
        // Asserted right after the calls, so both listeners must be answered before the loads
        // return, in call order and with the same code and message.
        assertEquals(java.util.Arrays.asList("20001 no ad network", "20001 no ad network"), errors);
        // The advertising id set through the service must appear on the config the service
        // returns.
        service.updateAdPrivacyConfigOaid("oaid-1");
        assertEquals("oaid-1", service.getAdPrivacyConfig().oaid);
    }
}
