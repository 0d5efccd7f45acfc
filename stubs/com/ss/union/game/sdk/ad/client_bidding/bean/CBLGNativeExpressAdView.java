package com.ss.union.game.sdk.ad.client_bidding.bean;

import java.util.Map;

/**
 * Stand-in for the game-ad SDK's express (template) ad of one network: its slot, its price, the mediation ad it
 * reports to, and the auction's result.
 */
public interface CBLGNativeExpressAdView {
    String getLGCustomRitId();

    double getECPM();

    void bind(CBMNativeExpressAdView mediationAd);

    void receiveBidResult(boolean win, double winnerPrice, int loseReason, Map<String, Object> extra);
}
