package com.bytedance.sdk.openadsdk.mediation.bridge.custom.interstitial;

import android.content.Context;
import android.app.Activity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.MediationConstant;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomServiceConfig;

import java.util.Map;

/**
 * Stand-in for the mediation SDK's base of a custom network's interstitial loader (an ad service, not rebuilt): the
 * network answers load with callLoadSuccess or callLoadFail, which the mediation side reads back.
 */
public abstract class MediationCustomInterstitialLoader {
    private int mFailCode;
    private String mFailMessage;
    private boolean mLoaded;

    public abstract void load(Context context, AdSlot adSlot, MediationCustomServiceConfig serviceConfig);

    public void receiveBidResult(boolean win, double winnerPrice, int loseReason, Map<String, Object> extra) {
    }

    public void onDestroy() {
    }

    public void showAd(Activity activity) {
    }

    public MediationConstant.AdIsReadyStatus isReadyCondition() {
        return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
    }

    public void callLoadSuccess() {
        mLoaded = true;
    }

    public void callLoadFail(int code, String message) {
        mFailCode = code;
        mFailMessage = message;
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public int getFailCode() {
        return mFailCode;
    }

    public String getFailMessage() {
        return mFailMessage;
    }
}
