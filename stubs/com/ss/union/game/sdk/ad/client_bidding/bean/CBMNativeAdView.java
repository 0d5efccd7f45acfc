package com.ss.union.game.sdk.ad.client_bidding.bean;

import android.view.View;

import com.bytedance.sdk.openadsdk.mediation.bridge.custom.native_ad.MediationCustomNativeAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the game-ad SDK's mediation face of a network's self-rendered ad: the views that start a download,
 * and the auction's result, which goes on to the network's ad.
 */
public class CBMNativeAdView extends MediationCustomNativeAd {
    private final CBLGNativeAdView mAd;
    private final String mId;
    private final List<View> mDirectDownloadViews = new ArrayList<>();

    public CBMNativeAdView(CBLGNativeAdView ad, String id) {
        mAd = ad;
        mId = id;
    }

    public String getId() {
        return mId;
    }

    public List<View> getDirectDownloadViews() {
        return mDirectDownloadViews;
    }

    @Override
    public void receiveBidResult(boolean win, double winnerPrice, int loseReason, Map<String, Object> extra) {
        mAd.receiveBidResult(win, winnerPrice, loseReason, extra);
    }
}
