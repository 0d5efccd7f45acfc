package com.bytedance.sdk.openadsdk.mediation.bridge.custom;

import android.app.Activity;
import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.MediationConstant;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomServiceConfig;

import java.util.Map;
import java.util.function.Consumer;

/**
 * Stand-in for what the mediation SDK's custom-network loaders share (an ad service, not rebuilt): the network
 * answers load with callLoadSuccess or callLoadFail, which the mediation side hears (setOnLoadResult) and reads
 * back; the events of a shown ad go to the mediation side's listener (setOnEvent).
 */
public abstract class MediationCustomBaseLoader {
    private int mFailCode;
    private String mFailMessage;
    private boolean mLoaded;
    private double mEcpm;
    private int mBiddingType;
    private Runnable mOnLoadResult;
    private Consumer<String> mOnEvent;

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
        callLoadSuccess(0);
    }

    public void callLoadSuccess(double ecpm) {
        mLoaded = true;
        mEcpm = ecpm;
        if (mOnLoadResult != null) {
            mOnLoadResult.run();
        }
    }

    public void callLoadFail(int code, String message) {
        mFailCode = code;
        mFailMessage = message;
        if (mOnLoadResult != null) {
            mOnLoadResult.run();
        }
    }

    protected void callEvent(String event) {
        if (mOnEvent != null) {
            mOnEvent.accept(event);
        }
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public double getEcpm() {
        return mEcpm;
    }

    public int getFailCode() {
        return mFailCode;
    }

    public String getFailMessage() {
        return mFailMessage;
    }

    /** 1: the network bids for the slot (client bidding); 0: it has a set place. */
    public int getBiddingType() {
        return mBiddingType;
    }

    public void setBiddingType(int biddingType) {
        mBiddingType = biddingType;
    }

    public void setOnLoadResult(Runnable onLoadResult) {
        mOnLoadResult = onLoadResult;
    }

    public void setOnEvent(Consumer<String> onEvent) {
        mOnEvent = onEvent;
    }
}
