package com.bytedance.sdk.openadsdk.mediation.bridge.custom.native_ad;

import java.util.Map;

/**
 * Stand-in for the mediation SDK's base of a custom network's loaded feed ad (an ad service, not rebuilt): the
 * price it bids with, and the auction's result it is told.
 */
public class MediationCustomNativeAd {
    private double mBiddingPrice;

    public void setBiddingPrice(double price) {
        mBiddingPrice = price;
    }

    public double getBiddingPrice() {
        return mBiddingPrice;
    }

    public void receiveBidResult(boolean win, double winnerPrice, int loseReason, Map<String, Object> extra) {
    }
}
