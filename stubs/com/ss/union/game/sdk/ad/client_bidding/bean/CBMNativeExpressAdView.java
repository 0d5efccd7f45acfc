package com.ss.union.game.sdk.ad.client_bidding.bean;

import com.bytedance.sdk.openadsdk.mediation.bridge.custom.native_ad.MediationCustomNativeAd;

import java.util.Map;

/**
 * Stand-in for the game-ad SDK's mediation face of a network's express ad: the auction's result goes on to it.
 */
public class CBMNativeExpressAdView extends MediationCustomNativeAd {
    private final CBLGNativeExpressAdView mAd;
    private final String mId;

    public CBMNativeExpressAdView(CBLGNativeExpressAdView ad, String id) {
        mAd = ad;
        mId = id;
    }

    public String getId() {
        return mId;
    }

    @Override
    public void receiveBidResult(boolean win, double winnerPrice, int loseReason, Map<String, Object> extra) {
        mAd.receiveBidResult(win, winnerPrice, loseReason, extra);
    }
}
