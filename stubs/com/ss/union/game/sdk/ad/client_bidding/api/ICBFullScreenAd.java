package com.ss.union.game.sdk.ad.client_bidding.api;

import android.app.Activity;
import android.content.Context;

import com.ss.union.game.sdk.ad.client_bidding.bean.CBBaseAdRequestBean;

import java.util.Map;

/**
 * Stand-in for the game-ad SDK's full-screen ad of one network (an ad service, not rebuilt): it loads for a
 * request, bids with its eCPM and reports on the UI thread.
 */
public interface ICBFullScreenAd {
    interface OnFullScreenAdListener {
        void onAdLoadedUIThread();

        void onAdLoadFailedUIThread(int code, String message);

        void onAdVideoCacheUIThread();

        void onFullScreenAdShowUIThread();

        void onFullScreenAdErrorUIThread();

        void onFullScreenAdClosedUIThread();

        void onFullScreenAdClickUIThread();

        void onFullVideoCompleteUIThread();

        void onFullScreenAdRewardVerifyUIThread(RewardBean rewardBean);

        void onFullScreenAdSkippedUIThread();
    }

    class RewardBean {
        public float rewardAmount;
        public String rewardName;
        public Map<String, Object> customData;
    }

    void setListener(OnFullScreenAdListener listener);

    void load(Context context, CBBaseAdRequestBean request);

    void receiveBidResult(boolean isWin, double winnerPrice, int loseReason, Map<String, Object> extra);

    double getECPM();

    boolean isAdVideoCached();

    boolean isReadyStatus();

    void show(Activity activity);

    void onDestroy();

    void onPause();

    void onResume();
}
