package com.ss.union.game.sdk.ad.ad_mediation;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomServiceConfig;
import com.ss.union.game.sdk.ad.ad_mediation.dto.LGMediationAdInterstitialFullAdDTO;
import com.ss.union.game.sdk.ad.ad_mediation.dto.LGMediationAdNativeAdDTO;
import com.ss.union.game.sdk.ad.ad_mediation.dto.LGMediationAdNativeBannerAdDTO;
import com.ss.union.game.sdk.ad.ad_mediation.dto.LGMediationAdRewardVideoAdDTO;
import com.ss.union.game.sdk.ad.ad_mediation.dto.LGMediationAdSplashAdDTO;

import sudu.config.AdPrivacyConfig;

/**
 * Stand-in for the game-ad mediation service (an ad service, not rebuilt): it keeps the privacy switches and asks
 * the app's custom networks (the AdnIntegrate loaders, made by class name as its console names them) for each ad;
 * their answer (here always a no-fill: no network is present) goes to the listener as an error.
 */
public class LGMediationAdServiceImpl implements LGMediationAdService {
    private static final String ADN = "com.torbedor.we.ad.adn.load.AdnIntegrate";
    private boolean mPersonalAds = true;
    private boolean mLocation;
    private AdPrivacyConfig mPrivacy = new AdPrivacyConfig();

    /** Asks the app's custom network of that kind for the slot; its failure goes to onError (code, message). */
    private static void askNetwork(String kind, Activity activity, String codeId, java.util.function.BiConsumer<Integer, String> onError) {
        try {
            Object loader = Class.forName(ADN + kind + "Loader").getDeclaredConstructor().newInstance();
            loader.getClass().getMethod("load", android.content.Context.class, AdSlot.class, MediationCustomServiceConfig.class)
                    .invoke(loader, activity, new AdSlot(codeId), new MediationCustomServiceConfig(codeId));
            onError.accept((Integer) loader.getClass().getMethod("getFailCode").invoke(loader),
                    (String) loader.getClass().getMethod("getFailMessage").invoke(loader));
        } catch (Exception e) {
            onError.accept(-1, String.valueOf(e));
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
        askNetwork("Splash", activity, params.codeID, listener::onError);
    }

    @Override
    public void loadRewardAd(Activity activity, LGMediationAdRewardVideoAdDTO params, MediationRewardVideoAdListener listener) {
        askNetwork("Reward", activity, params.codeID, listener::onError);
    }

    @Override
    public void loadInterstitialFullAd(Activity activity, LGMediationAdInterstitialFullAdDTO params, MediationInterstitialFullAdListener listener) {
        askNetwork("Interstitial", activity, params.codeID, listener::onError);
    }

    @Override
    public void loadNativeAd(Activity activity, LGMediationAdNativeAdDTO params, MediationNativeAdListener listener) {
        askNetwork("Native", activity, params.codeID, listener::onError);
    }

    @Override
    public void loadBannerAd(Activity activity, LGMediationAdNativeBannerAdDTO params, MediationBannerAdListener listener) {
        listener.onError(20001, "no ad network");
    }
}
