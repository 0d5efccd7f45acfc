package com.ss.union.game.sdk.ad.client_bidding.api;

import android.content.Context;

import com.ss.union.game.sdk.ad.client_bidding.bean.CBLGNativeAdView;
import com.ss.union.game.sdk.ad.client_bidding.bean.CBLGNativeExpressAdView;
import com.ss.union.game.sdk.ad.client_bidding.bean.CBNativeExpressAdRequestBean;

import java.util.List;

/**
 * Stand-in for the game-ad SDK's feed-ad loader of one network (an ad service, not rebuilt): it answers on the
 * UI thread with express ads, self-rendered ads or a failure.
 */
public interface ICBNativeExpressAd {
    interface OnNativeExpressAdListener {
        void onAdLoadedUIThread(List<CBLGNativeExpressAdView> ads);

        void onAdLoadFailedUIThread(int code, String message);

        void onNativeAdLoadedUIThread(List<CBLGNativeAdView> ads);
    }

    void setListener(OnNativeExpressAdListener listener);

    void load(Context context, CBNativeExpressAdRequestBean request);
}
