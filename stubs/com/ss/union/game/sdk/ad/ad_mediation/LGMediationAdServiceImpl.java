/*
 * Keeps the personal-ads, location and privacy settings in fields, and loads ads through
 * askNetworks. There each network is a class name and a bidding type, and the loader is made by
 * reflection. When a load fails, the next pair is tried, so interstitial and feed slots try the
 * bidding adapter before the AdnIntegrate loader. A loaded splash or interstitial is wrapped in
 * LoadedAd, which passes its cached event and its interstitial events on to the caller.
 */
package com.ss.union.game.sdk.ad.ad_mediation;

import android.app.Activity;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.MediationConstant;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.MediationCustomBaseLoader;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.native_ad.MediationCustomNativeLoader;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.splash.MediationCustomSplashLoader;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomServiceConfig;
import com.ss.union.game.sdk.ad.ad_mediation.dto.LGMediationAdInterstitialFullAdDTO;
import com.ss.union.game.sdk.ad.ad_mediation.dto.LGMediationAdNativeAdDTO;
import com.ss.union.game.sdk.ad.ad_mediation.dto.LGMediationAdNativeBannerAdDTO;
import com.ss.union.game.sdk.ad.ad_mediation.dto.LGMediationAdRewardVideoAdDTO;
import com.ss.union.game.sdk.ad.ad_mediation.dto.LGMediationAdSplashAdDTO;
import com.ss.union.game.sdk.ad.ad_mediation.type.LGMediationAdInterstitialFullAd;
import com.ss.union.game.sdk.ad.ad_mediation.type.LGMediationAdNativeAd;
import com.ss.union.game.sdk.ad.ad_mediation.type.LGMediationAdRewardVideoAd;
import com.ss.union.game.sdk.ad.ad_mediation.type.LGMediationAdSplashAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import sudu.config.AdPrivacyConfig;

/**
 * Stand-in for the game-ad mediation service (an ad service, not rebuilt): it keeps the privacy switches and asks
 * the custom networks its console gives each kind of slot (made by class name: the client-bidding loaders of the
 * game-ad SDK, bidding, then the app's AdnIntegrate loaders), one after another until one loads; a loaded ad goes
 * to the listener (a splash or interstitial ad wrapped in the service's MediationSplashAdWrapper /
 * MediationInterstitialFullAdWrapper), else the last network's failure goes to onError (code, message).
 */
public class LGMediationAdServiceImpl implements LGMediationAdService {
    private static final String ADN = "com.torbedor.we.ad.adn.load.AdnIntegrate";
    private static final String CB = "com.ss.union.game.sdk.ad.client_bidding.adapter.";
    private boolean mPersonalAds = true;
    private boolean mLocation;
    private AdPrivacyConfig mPrivacy = new AdPrivacyConfig();

    /** Asks the networks from the i-th on, each class name followed by its bidding type (1 bidding). */
    private static void askNetworks(Object[] networks, int i, Activity activity, AdSlot slot, MediationCustomServiceConfig config,
                                    Consumer<MediationCustomBaseLoader> onLoaded, BiConsumer<Integer, String> onError) {
        // Pairs sit at i and i+1, so the next pair is at i+2. With four entries, a failure at i=0
        // moves to i=2, and that last network's fail code and message go to onError. A class that
        // can't be made, or a load that throws, reports -1 with the exception text.
        try {
            MediationCustomBaseLoader loader = (MediationCustomBaseLoader) Class.forName((String) networks[i]).getDeclaredConstructor().newInstance();
            loader.setBiddingType((Integer) networks[i + 1]);
            loader.setOnLoadResult(() -> {
                if (loader.isLoaded()) {
                    onLoaded.accept(loader);
                } else if (i + 2 < networks.length) {
                    askNetworks(networks, i + 2, activity, slot, config, onLoaded, onError);
                } else {
                    onError.accept(loader.getFailCode(), loader.getFailMessage());
                }
            });
            loader.load(activity, slot, config);
        } catch (Exception e) {
            onError.accept(-1, String.valueOf(e));
        }
    }

    /** A loaded splash or full-screen ad: shown through its network, its events to the callback. */
    private static class LoadedAd implements LGMediationAdSplashAd, LGMediationAdInterstitialFullAd {
        private final MediationCustomBaseLoader mLoader;
        private LGMediationAdInterstitialFullAd.InteractionCallback mFullCallback;
        /** Told when the ad's video is cached. */
        private Runnable mOnCached = () -> {
        };

        LoadedAd(MediationCustomBaseLoader loader) {
            mLoader = loader;
            loader.setOnEvent(event -> {
                LGMediationAdInterstitialFullAd.InteractionCallback callback = mFullCallback;
                if ("cached".equals(event)) {
                    mOnCached.run();
                } else if (callback != null) {
                    switch (event) {
                        case "show":
                            callback.onInterstitialFullShow();
                            break;
                        case "click":
                            callback.onInterstitialFullClick();
                            break;
                        case "closed":
                            callback.onInterstitialFullClosed();
                            break;
                        case "complete":
                            callback.onVideoComplete();
                            break;
                        case "skipped":
                            callback.onSkippedVideo();
                            break;
                        default:
                            break;
                    }
                }
            });
        }

        public void destroy() {
            mLoader.onDestroy();
        }

        public String getBestEcpm() {
            return getEcpm();
        }

        public String getEcpm() {
            return String.valueOf(mLoader.getEcpm());
        }

        public Map<String, Object> getMediaExtraInfo() {
            return new HashMap<>();
        }

        public boolean isReady() {
            return mLoader.isReadyCondition() == MediationConstant.AdIsReadyStatus.AD_IS_READY;
        }

        /**
         * Ignores the splash callback, so no splash click, show or dismiss is reported, unlike the
         * real service.
         */
        public void setInteractionCallback(LGMediationAdSplashAd.InteractionCallback callback) {
        }

        public void setInteractionCallback(LGMediationAdInterstitialFullAd.InteractionCallback callback) {
            mFullCallback = callback;
        }

        public void showSplashAd(Activity activity) {
            mLoader.showAd(activity);
        }

        public void showSplashAd(ViewGroup root) {
            ((MediationCustomSplashLoader) mLoader).showAd(root);
        }

        public void showInterstitialFullAd(Activity activity) {
            mLoader.showAd(activity);
        }
    }

    @Override
    public void configPersonalAdsSwitchIsOn(boolean isOn) {
        mPersonalAds = isOn;
    }

    @Override
    public String personalizedAdsStatus() {
        return mPersonalAds ? "1" : "0";
    }

    @Override
    public void setLocationPermissionSwitch(boolean enableLocated) {
        mLocation = enableLocated;
    }

    @Override
    public String getSDKVersion() {
        // A fixed string, where the real service reports its SDK version.
        return "stand-in";
    }

    @Override
    public String getUserValueGroup() {
        return "";
    }

    @Override
    public void blockPersonalizedAds(boolean newState) {
        mPersonalAds = !newState;
    }

    @Override
    public boolean getLocationPermissionSwitch() {
        return mLocation;
    }

    @Override
    public void setAdPrivacyConfig(AdPrivacyConfig config) {
        mPrivacy = config == null ? new AdPrivacyConfig() : config;
    }

    @Override
    public AdPrivacyConfig getAdPrivacyConfig() {
        return mPrivacy;
    }

    @Override
    public void updateAdPrivacyConfigOaid(String oaid) {
        mPrivacy.oaid = oaid;
    }

    @Override
    public void loadSplashAd(Activity activity, LGMediationAdSplashAdDTO params, MediationSplashAdListener listener) {
        askNetworks(new Object[]{ADN + "SplashLoader", 0}, 0, activity, new AdSlot(params.codeID),
                new MediationCustomServiceConfig(params.codeID),
                loader -> listener.onSplashAdLoad(new MediationSplashAdWrapper(params.codeID, new LoadedAd(loader))), listener::onError);
    }

    @Override
    public void loadRewardAd(Activity activity, LGMediationAdRewardVideoAdDTO params, MediationRewardVideoAdListener listener) {
        askNetworks(new Object[]{ADN + "RewardLoader", 0}, 0, activity, new AdSlot(params.codeID),
                new MediationCustomServiceConfig(params.codeID), loader -> listener.onRewardVideoAdLoad(new LGMediationAdRewardVideoAd() {
                }), listener::onError);
    }

    @Override
    public void loadInterstitialFullAd(Activity activity, LGMediationAdInterstitialFullAdDTO params, MediationInterstitialFullAdListener listener) {
        askNetworks(new Object[]{CB + "CBFullScreenAdapter", 1, ADN + "InterstitialLoader", 0}, 0, activity,
                new AdSlot(params.codeID), new MediationCustomServiceConfig(params.codeID),
                loader -> {
                    LoadedAd loaded = new LoadedAd(loader);
                    MediationInterstitialFullAdWrapper ad = new MediationInterstitialFullAdWrapper(params.codeID, loaded);
                    loaded.mOnCached = () -> listener.onInterstitialFullCached(ad);
                    listener.onInterstitialFullAdLoad(ad);
                }, listener::onError);
    }

    @Override
    public void loadNativeAd(Activity activity, LGMediationAdNativeAdDTO params, MediationNativeAdListener listener) {
        askNetworks(new Object[]{CB + "CBNativeAdapter", 1, ADN + "NativeLoader", 0}, 0, activity, new AdSlot(params.codeID),
                new MediationCustomServiceConfig(params.codeID), loader -> {
                    List<LGMediationAdNativeAd> ads = new ArrayList<>();
                    for (Object ad : ((MediationCustomNativeLoader) loader).getLoadedAds()) {
                        ads.add(new LGMediationAdNativeAd() {
                        });
                    }
                    listener.onNativeAdLoad(ads);
                }, listener::onError);
    }

    @Override
    public void loadBannerAd(Activity activity, LGMediationAdNativeBannerAdDTO params, MediationBannerAdListener listener) {
        // Loads no banner and fails at once with 20001, where the real service asks its networks.
        listener.onError(20001, "no ad network");
    }
}
