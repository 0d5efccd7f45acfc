package com.bytedance.sdk.openadsdk.mediation;

/**
 * Stand-in for the mediation SDK's constants: whether a custom network's ad is ready, and why a bid lost.
 */
public class MediationConstant {
    public enum AdIsReadyStatus { AD_IS_READY, AD_IS_NOT_READY, AD_IS_EXPIRED }

    public enum BiddingLossReason {
        LOW_PRICE(1), TIME_OUT(2), NO_AD(3);

        private final int mLossReason;

        BiddingLossReason(int lossReason) {
            mLossReason = lossReason;
        }

        public int getLossReason() {
            return mLossReason;
        }
    }
}
