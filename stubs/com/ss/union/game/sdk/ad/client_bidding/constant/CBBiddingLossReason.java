package com.ss.union.game.sdk.ad.client_bidding.constant;

import com.bytedance.sdk.openadsdk.mediation.MediationConstant;

/**
 * Stand-in for the game-ad SDK's reasons a network's bid lost, the mediation's own codes.
 */
public enum CBBiddingLossReason {
    LOW_PRICE(MediationConstant.BiddingLossReason.LOW_PRICE),
    TIME_OUT(MediationConstant.BiddingLossReason.TIME_OUT),
    NO_AD(MediationConstant.BiddingLossReason.NO_AD);

    private final MediationConstant.BiddingLossReason mReason;

    CBBiddingLossReason(MediationConstant.BiddingLossReason reason) {
        mReason = reason;
    }

    public int getLossReason() {
        return mReason.getLossReason();
    }
}
