package com.bytedance.sdk.openadsdk.mediation.bridge.custom.fullvideo;

import com.bytedance.sdk.openadsdk.mediation.bridge.custom.MediationCustomBaseLoader;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationRewardItem;

/**
 * Stand-in for the mediation SDK's base of a custom network's full-screen video loader (an ad service, not
 * rebuilt): the shown ad's events go to the mediation side as "cached", "show", "error", "closed", "click",
 * "complete", "reward" (the reward kept) and "skipped".
 */
public abstract class MediationCustomFullVideoLoader extends MediationCustomBaseLoader {
    private MediationRewardItem mReward;

    public void onPause() {
    }

    public void onResume() {
    }

    public void callAdVideoCache() {
        callEvent("cached");
    }

    public void callFullVideoAdShow() {
        callEvent("show");
    }

    public void callFullVideoError() {
        callEvent("error");
    }

    public void callFullVideoAdClosed() {
        callEvent("closed");
    }

    public void callFullVideoAdClick() {
        callEvent("click");
    }

    public void callFullVideoComplete() {
        callEvent("complete");
    }

    public void callFullVideoRewardVerify(MediationRewardItem item) {
        mReward = item;
        callEvent("reward");
    }

    public void callFullVideoSkippedVideo() {
        callEvent("skipped");
    }

    public MediationRewardItem getReward() {
        return mReward;
    }
}
