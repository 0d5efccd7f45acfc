/*
 * Answers every ad request with nothing. transact reads a command from a Bundle and writes its
 * answer into a new Bundle. transactObject gives the mediation layer a custom loader for each slot
 * type, and that loader reports a no-fill as soon as it is asked to load. No state is kept between
 * calls, so callers always get the same empty answers.
 */
package com.torbedor.iReader.module.proxy;

import android.os.Bundle;

import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.we.ad.adn.load.AdnConst;

/**
 * The app's door to its ad module: commands in a Bundle ("transact_command"). No ad network is present in this
 * build, so there is never a reward video: "get_video_data" answers none, "show_video" answers no reward.
 */
public class AdProxy implements Proxy {
    /** The answer of a network with no ad. */
    public static final int NO_FILL = 20001;
    public static final String KEY_VIDEO_AVAILABLE = "video_available";
    public static final String KEY_REWARDED = "video_rewarded";

    /**
     * An unknown or missing command gets an empty Bundle back. Only show_video calls the callback,
     * and it does so at once, on the caller's thread, with the same Bundle it returns.
     */
    public Bundle transact(Bundle param, Callback callback) {
        Bundle result = new Bundle();
        String command = param.getString("transact_command");
        if ("get_video_data".equals(command)) {
            result.putBoolean(KEY_VIDEO_AVAILABLE, false);
            result.putString("video_text", "");
        } else if ("show_video".equals(command)) {
            result.putBoolean(KEY_REWARDED, false);
            // A null callback is allowed; the caller then reads the reward flag from the returned
            // Bundle.
            if (callback != null) {
                callback.onReply(result);
            }
        }
        return result;
    }

    /**
     * The ad module's loader for a custom network's slot (AdnConst: 9001 splash, 9002 reward, 9003 native,
     * 9004 interstitial), handed the mediation's wrapper to answer on: with no ad network, every load is a
     * no-fill.
     */
    @Override
    public Object transactObject(int type, Object wrapper, Object extra) {
        // Each loader casts the wrapper to its own loader type. The wrapper passed with a slot
        // type must be a loader of that type, or load throws ClassCastException.
        switch (type) {
            case AdnConst.ADN_TYPE_SCREEN:
                // load ignores its context, slot and config, and the no-fill goes out through the
                // wrapper rather than through this new loader.
                return new com.bytedance.sdk.openadsdk.mediation.bridge.custom.splash.MediationCustomSplashLoader() {
                    @Override
                    public void load(android.content.Context context, com.bytedance.sdk.openadsdk.AdSlot adSlot, com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomServiceConfig serviceConfig) {
                        ((com.bytedance.sdk.openadsdk.mediation.bridge.custom.splash.MediationCustomSplashLoader) wrapper).callLoadFail(NO_FILL, "no ad network");
                    }
                };
            case AdnConst.ADN_TYPE_REWARD:
                return new com.bytedance.sdk.openadsdk.mediation.bridge.custom.reward.MediationCustomRewardVideoLoader() {
                    @Override
                    public void load(android.content.Context context, com.bytedance.sdk.openadsdk.AdSlot adSlot, com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomServiceConfig serviceConfig) {
                        ((com.bytedance.sdk.openadsdk.mediation.bridge.custom.reward.MediationCustomRewardVideoLoader) wrapper).callLoadFail(NO_FILL, "no ad network");
                    }
                };
            case AdnConst.ADN_TYPE_NATIVE:
                return new com.bytedance.sdk.openadsdk.mediation.bridge.custom.native_ad.MediationCustomNativeLoader() {
                    @Override
                    public void load(android.content.Context context, com.bytedance.sdk.openadsdk.AdSlot adSlot, com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomServiceConfig serviceConfig) {
                        ((com.bytedance.sdk.openadsdk.mediation.bridge.custom.native_ad.MediationCustomNativeLoader) wrapper).callLoadFail(NO_FILL, "no ad network");
                    }
                };
            case AdnConst.ADN_TYPE_INTERSTITIAL:
                return new com.bytedance.sdk.openadsdk.mediation.bridge.custom.interstitial.MediationCustomInterstitialLoader() {
                    @Override
                    public void load(android.content.Context context, com.bytedance.sdk.openadsdk.AdSlot adSlot, com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomServiceConfig serviceConfig) {
                        ((com.bytedance.sdk.openadsdk.mediation.bridge.custom.interstitial.MediationCustomInterstitialLoader) wrapper).callLoadFail(NO_FILL, "no ad network");
                    }
                };
            // Any other type gets null and no loader.
            default:
                return null;
        }
    }
}
