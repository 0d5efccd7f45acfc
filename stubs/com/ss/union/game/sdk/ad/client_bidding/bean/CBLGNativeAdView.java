package com.ss.union.game.sdk.ad.client_bidding.bean;

import android.view.View;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the game-ad SDK's self-rendered ad of one network: its slot, its price, the mediation ad (and its
 * download views) it reports to, and the auction's result.
 */
public interface CBLGNativeAdView {
    String getLGCustomRitId();

    double getECPM();

    void bind(CBMNativeAdView mediationAd, List<View> directDownloadViews);

    void receiveBidResult(boolean win, double winnerPrice, int loseReason, Map<String, Object> extra);
}
