package com.ss.union.game.sdk.ad.ad_mediation.type;

import android.app.Activity;

import java.util.Map;

/**
 * Stand-in for the game-ad SDK's loaded interstitial (full-screen) ad (an ad service, not rebuilt).
 */
public interface LGMediationAdInterstitialFullAd {
    interface InteractionCallback {
        void onInterstitialFullClick();

        void onInterstitialFullClosed();

        void onInterstitialFullShow();

        void onSkippedVideo();

        void onVideoComplete();
    }

    void destroy();

    String getBestEcpm();

    String getEcpm();

    Map<String, Object> getMediaExtraInfo();

    boolean isReady();

    void setInteractionCallback(InteractionCallback callback);

    void showInterstitialFullAd(Activity activity);
}
