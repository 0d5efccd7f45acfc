package com.ss.union.game.sdk.ad.client_bidding.adn.csj;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.ss.union.game.sdk.ad.client_bidding.api.ICBNativeExpressAd;
import com.ss.union.game.sdk.ad.client_bidding.bean.CBLGNativeAdView;
import com.ss.union.game.sdk.ad.client_bidding.bean.CBLGNativeExpressAdView;
import com.ss.union.game.sdk.ad.client_bidding.bean.CBMNativeAdView;
import com.ss.union.game.sdk.ad.client_bidding.bean.CBMNativeExpressAdView;
import com.ss.union.game.sdk.ad.client_bidding.bean.CBNativeExpressAdRequestBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for the CSJ network's client-bidding module of the game-ad SDK (an ad SDK, not rebuilt): its feed ads. It
 * answers from the request's slot id like FullScreenAd ("now:price" inside load too), one blank ad in the style
 * asked for (2 express, else self-rendered). The bid results its ads are told are kept.
 */
public class NativeExpressAd implements ICBNativeExpressAd {
    public static final List<String> results = new ArrayList<>();
    private OnNativeExpressAdListener listener;

    private static class Ad implements CBLGNativeExpressAdView, CBLGNativeAdView {
        final String rit;
        final double ecpm;

        Ad(String rit, double ecpm) {
            this.rit = rit;
            this.ecpm = ecpm;
        }

        public String getLGCustomRitId() {
            return rit;
        }

        public double getECPM() {
            return ecpm;
        }

        public void bind(CBMNativeExpressAdView mediationAd) {
        }

        public void bind(CBMNativeAdView mediationAd, List<View> directDownloadViews) {
        }

        public void receiveBidResult(boolean win, double winnerPrice, int loseReason, Map<String, Object> extra) {
            results.add(rit + (win ? " won" : " lost " + loseReason));
        }
    }

    @Override
    public void setListener(OnNativeExpressAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void load(Context context, CBNativeExpressAdRequestBean request) {
        String price = request.ritId.replace("late:", "").replace("now:", "");
        Runnable answer = () -> {
            if ("none".equals(price)) {
                listener.onAdLoadFailedUIThread(20001, "no ad");
            } else if (request.adStyleType == 2) {
                listener.onAdLoadedUIThread(Collections.singletonList(new Ad(request.ritId, Double.parseDouble(price))));
            } else {
                listener.onNativeAdLoadedUIThread(Collections.singletonList(new Ad(request.ritId, Double.parseDouble(price))));
            }
        };
        if (request.ritId.startsWith("now:")) {
            answer.run();
        } else {
            new Handler(Looper.getMainLooper()).postDelayed(answer, request.ritId.startsWith("late:") ? 10000 : 10);
        }
    }
}
