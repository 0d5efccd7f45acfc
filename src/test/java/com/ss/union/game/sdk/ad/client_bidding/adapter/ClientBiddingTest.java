/*
 * Robolectric tests for the client-bidding adapters. Each test registers a slot's rit list in
 * CBConfigManager, then loads a CBNativeAdapter, a CBFullScreenAdapter, or the full-screen path
 * through LGMediationAdServiceImpl. It then advances the main looper in virtual time so network
 * answers and the bidding timeout can fire. The checks cover which ads won, their prices and the
 * loss entries written to the static lists FullScreenAd.results and NativeExpressAd.results. The
 * assertions show that the rit id strings decide how each network answers: "now:5" and "8" give
 * prices, "late:9" answers after the timeout, and "none" gives no ad.
 */
package com.ss.union.game.sdk.ad.client_bidding.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.native_ad.MediationCustomNativeAd;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomServiceConfig;
import com.ss.union.game.sdk.ad.ad_mediation.LGMediationAdService;
import com.ss.union.game.sdk.ad.ad_mediation.LGMediationAdServiceImpl;
import com.ss.union.game.sdk.ad.ad_mediation.AdEventReporter;
import com.ss.union.game.sdk.ad.ad_mediation.dto.LGMediationAdInterstitialFullAdDTO;
import com.ss.union.game.sdk.ad.ad_mediation.type.LGMediationAdInterstitialFullAd;
import com.ss.union.game.sdk.ad.client_bidding.adn.csj.FullScreenAd;
import com.ss.union.game.sdk.ad.client_bidding.adn.csj.NativeExpressAd;
import com.ss.union.game.sdk.ad.client_bidding.api.ICBFullScreenAd;
import com.ss.union.game.sdk.ad.client_bidding.bean.CBAdRitBean;
import com.ss.union.game.sdk.ad.client_bidding.bean.CBMNativeAdView;
import com.ss.union.game.sdk.ad.client_bidding.bean.CBMNativeExpressAdView;
import com.ss.union.game.sdk.ad.client_bidding.constant.CBAdnType;
import com.ss.union.game.sdk.ad.client_bidding.manager.CBConfigManager;
import com.torbedor.iReader.app.StandInTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClientBiddingTest extends StandInTest {
    private Activity activity;

    @Before
    public void setUp() {
        // A fresh activity is built for each test. The two result lists are static, so they are
        // cleared here; otherwise loss entries from an earlier test would leak into this test's
        // exact-list assertions.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FullScreenAd.results.clear();
        NativeExpressAd.results.clear();
    }

    /** The slot's rits on CSJ, the last one on `last`. */
    private static void rits(String slot, CBAdnType last, String... ritIds) {
        // Every rit goes on CSJ except the last, which goes on `last`. For example, ("empty", GDT,
        // "none", "7") gives "none" on CSJ and "7" on GDT. With a single id, that rit is the last
        // one and so gets `last`.
        List<CBAdRitBean.Rit> rits = new ArrayList<>();
        for (int i = 0; i < ritIds.length; i++) {
            rits.add(new CBAdRitBean.Rit(i == ritIds.length - 1 ? last : CBAdnType.CSJ, ritIds[i]));
        }
        CBConfigManager.setAdnRitInfos(slot, rits);
    }

    private static void idle(long millis) {
        // Moves the main looper's virtual clock forward and runs every post that falls due, so
        // timeouts are exercised without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Keeps the adapter's order, so the list shows the ranking as well as the values.
     */
    private static List<Double> prices(List<MediationCustomNativeAd> ads) {
        List<Double> prices = new ArrayList<>();
        for (MediationCustomNativeAd ad : ads) {
            prices.add(ad.getBiddingPrice());
        }
        return prices;
    }

    @Test
    public void theFeedLoaderAsksEachNetworkWaitsUpToItsTimeoutAndKeepsTheTopAdsByPrice() {
        rits("feed", CBAdnType.CSJ, "now:5", "3", "late:9", "8");
        CBNativeAdapter loader = new CBNativeAdapter();
        loader.setBiddingType(1);
        loader.load(activity, new AdSlot("feed", 2), new MediationCustomServiceConfig("feed", 2));
        // After 100 ms the late rit has not answered and the bidding timeout has not passed, so
        // the loader is still waiting.
        idle(100);
        assertFalse(loader.isLoaded());
        // Once the timeout passes, the loader settles with the answers it has. Of 5, 3 and 8, the
        // two highest are kept in descending order; the late 9 takes no part.
        idle(CBConfigManager.biddingOutTime());
        assertTrue(loader.isLoaded());
        assertEquals(Arrays.asList(8.0, 5.0), prices(loader.getLoadedAds()));
        // The config built with 2 yields express views here, while the one built with 1 in the
        // next test yields self-rendered CBMNativeAdView.
        assertTrue(loader.getLoadedAds().get(0) instanceof CBMNativeExpressAdView);
        // Only "3" gets a loss entry; the late rit gets none in this flow.
        assertEquals(Arrays.asList("3 lost 1"), NativeExpressAd.results);
        // An answer that arrives after the result has been given does not change the kept ads.
        idle(10000);
        assertEquals(2, loader.getLoadedAds().size());
    }

    @Test
    public void aSelfRenderedSlotGivesItsSelfRenderedAdsAndASlotWithNoFillFails() {
        rits("self", CBAdnType.CSJ, "4");
        CBNativeAdapter self = new CBNativeAdapter();
        self.load(activity, new AdSlot("self"), new MediationCustomServiceConfig("self", 1));
        // Neither rit of this slot yields an ad, so the load ends in failure with code 40001.
        rits("empty", CBAdnType.GDT, "none", "7");
        CBNativeAdapter empty = new CBNativeAdapter();
        empty.load(activity, new AdSlot("empty"), new MediationCustomServiceConfig("empty", 2));
        idle(100);
        assertTrue(self.getLoadedAds().get(0) instanceof CBMNativeAdView);
        assertEquals(Arrays.asList(4.0), prices(self.getLoadedAds()));
        assertFalse(empty.isLoaded());
        assertEquals(40001, empty.getFailCode());
        assertTrue(empty.getFailMessage().endsWith("no ad"));

        // A slot with no registered rits fails inside load itself, which is why no idle is needed
        // before the check.
        CBNativeAdapter unknown = new CBNativeAdapter();
        unknown.load(activity, new AdSlot("nowhere"), new MediationCustomServiceConfig("nowhere", 2));
        assertTrue(unknown.getFailMessage().contains("can not find rits"));
    }

    @Test
    public void theFullScreenLoaderPicksTheHighestEcpmAndForwardsItsEventsThroughTheMediation() {
        rits("full", CBAdnType.CSJ, "5", "8", "none");
        List<String> events = new ArrayList<>();
        LGMediationAdInterstitialFullAd[] loaded = new LGMediationAdInterstitialFullAd[1];
        // Going through the mediation service means the listener receives the same callbacks a
        // game would.
        new LGMediationAdServiceImpl().loadInterstitialFullAd(activity, new LGMediationAdInterstitialFullAdDTO("full"),
                new LGMediationAdService.MediationInterstitialFullAdListener() {
                    public void onInterstitialFullAdLoad(LGMediationAdInterstitialFullAd ad) {
                        loaded[0] = ad;
                    }

                    public void onError(int code, String message) {
                        events.add("error " + message);
                    }

                    public void onInterstitialFullCached(LGMediationAdInterstitialFullAd ad) {
                        events.add("cached");
                    }
                });
        idle(100);
        // The highest of 5 and 8 wins, and its ECPM comes back as a string. The other two rits,
        // including the one without fill, get loss entries.
        assertEquals("8.0", loaded[0].getEcpm());
        assertTrue(loaded[0].isReady());
        assertEquals(Arrays.asList("5 lost 1", "none lost 3"), FullScreenAd.results);
        loaded[0].setInteractionCallback(new LGMediationAdInterstitialFullAd.InteractionCallback() {
            public void onInterstitialFullClick() {
                events.add("click");
            }

            public void onInterstitialFullClosed() {
                events.add("closed");
            }

            public void onInterstitialFullShow() {
                events.add("show");
            }

            public void onSkippedVideo() {
                events.add("skipped");
            }

            public void onVideoComplete() {
                events.add("complete");
            }
        });
        // Showing causes the service's wrapper to record both a show_call and a show report for
        // slot "full".
        loaded[0].showInterstitialFullAd(activity);
        idle(10);
        // the service's wrapper reports the show of the slot
        assertTrue(AdEventReporter.reports().containsAll(Arrays.asList("show_call full interstitialfull", "show full interstitialfull")));
        // The network-side listener of the ad that was shown; calling its UI-thread callbacks acts
        // as the network would.
        ICBFullScreenAd.OnFullScreenAdListener network = FullScreenAd.shown.listener;
        network.onFullScreenAdClickUIThread();
        network.onFullVideoCompleteUIThread();
        network.onFullScreenAdClosedUIThread();
        assertEquals(8.0, FullScreenAd.shown.getECPM(), 0);
        // "cached" came at load time and "show" came from showInterstitialFullAd; the three
        // callbacks simulated above are forwarded in the order they were called.
        assertEquals(Arrays.asList("cached", "show", "click", "complete", "closed"), events);
    }

    @Test
    public void theFullScreenLoaderDropsANetworkPastItsTimeoutAndHandsOnTheReward() {
        // "now:3" answers inside its load call, before the other networks are asked
        rits("slow", CBAdnType.CSJ, "now:3", "late:9", "5");
        CBFullScreenAdapter loader = new CBFullScreenAdapter();
        loader.setBiddingType(1);
        List<String> events = new ArrayList<>();
        loader.setOnLoadResult(() -> events.add("result"));
        loader.setOnEvent(events::add);
        loader.load(activity, new AdSlot("slow"), new MediationCustomServiceConfig("slow"));
        // Until the timeout passes there is neither a result nor an event, even though "now:3" has
        // already answered.
        idle(100);
        assertFalse(loader.isLoaded());
        assertTrue(events.isEmpty());
        idle(CBConfigManager.biddingOutTime());
        assertEquals(5.0, loader.getEcpm(), 0);
        // "late:9" gets a loss entry despite being the highest price, because its answer missed
        // the timeout.
        assertEquals(Arrays.asList("now:3 lost 1", "late:9 lost 2"), FullScreenAd.results);
        idle(10000);
        assertEquals(5.0, loader.getEcpm(), 0);
        // Late answers after the timeout neither change the winner nor fire the result callback a
        // second time.
        assertEquals(1, Collections.frequency(events, "result"));

        loader.showAd(activity);
        ICBFullScreenAd.RewardBean reward = new ICBFullScreenAd.RewardBean();
        reward.rewardAmount = 3;
        reward.rewardName = "coins";
        FullScreenAd.shown.listener.onFullScreenAdRewardVerifyUIThread(reward);
        // The integer reward amount 3 comes out as the float 3f through the loader's reward
        // object.
        assertEquals(3f, loader.getReward().getAmount(), 0);
        assertEquals("coins", loader.getReward().getRewardName());
    }
}
