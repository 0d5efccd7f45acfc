package com.ss.union.game.sdk.ad.ad_mediation.type;

import android.app.Activity;
import android.view.ViewGroup;

import java.util.Map;

/**
 * Stand-in for the game-ad SDK's loaded splash ad (an ad service, not rebuilt).
 */
public interface LGMediationAdSplashAd {
    interface InteractionCallback {
        void onSplashAdClick();

        void onSplashAdShow();

        void onSplashAdDismiss();
    }

    void destroy();

    String getBestEcpm();

    String getEcpm();

    Map<String, Object> getMediaExtraInfo();

    void setInteractionCallback(InteractionCallback callback);

    void showSplashAd(Activity activity);

    void showSplashAd(ViewGroup root);
}
