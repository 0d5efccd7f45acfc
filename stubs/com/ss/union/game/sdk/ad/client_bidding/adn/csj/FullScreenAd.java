package com.ss.union.game.sdk.ad.client_bidding.adn.csj;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ss.union.game.sdk.ad.client_bidding.api.ICBFullScreenAd;
import com.ss.union.game.sdk.ad.client_bidding.bean.CBBaseAdRequestBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for the CSJ network's client-bidding module of the game-ad SDK (an ad SDK, not rebuilt): its full-screen
 * ad. It answers from the request's slot id (the network's slot as configured in CBConfigManager): a price gives a
 * blank ad of that eCPM, "none" no ad, "late:price" the answer ten seconds later, "now:price" the answer inside
 * load. The bid results it is told and the ad last shown are kept.
 */
public class FullScreenAd implements ICBFullScreenAd {
    public static final List<String> results = new ArrayList<>();
    public static FullScreenAd shown;
    public OnFullScreenAdListener listener;
    private String rit;
    private double ecpm;

    @Override
    public void setListener(OnFullScreenAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void load(Context context, CBBaseAdRequestBean request) {
        rit = request.ritId;
        String price = rit.replace("late:", "").replace("now:", "");
        Runnable answer = () -> {
            if ("none".equals(price)) {
                listener.onAdLoadFailedUIThread(20001, "no ad");
            } else {
                ecpm = Double.parseDouble(price);
                listener.onAdLoadedUIThread();
                listener.onAdVideoCacheUIThread();
            }
        };
        if (rit.startsWith("now:")) {
            answer.run();
        } else {
            new Handler(Looper.getMainLooper()).postDelayed(answer, rit.startsWith("late:") ? 10000 : 10);
        }
    }

    @Override
    public void receiveBidResult(boolean isWin, double winnerPrice, int loseReason, Map<String, Object> extra) {
        results.add(rit + (isWin ? " won" : " lost " + loseReason));
    }

    @Override
    public double getECPM() {
        return ecpm;
    }

    @Override
    public boolean isAdVideoCached() {
        return ecpm > 0;
    }

    @Override
    public boolean isReadyStatus() {
        return ecpm > 0;
    }

    @Override
    public void show(Activity activity) {
        shown = this;
        listener.onFullScreenAdShowUIThread();
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }
}
