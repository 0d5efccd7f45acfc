package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for the Pangle SDK's ad request (an ad service, not rebuilt): the slot asked for and how many ads;
 * no picture size, no reward and portrait unless set.
 */
public class AdSlot {
    private final String mCodeId;
    private final int mAdCount;

    public AdSlot(String codeId) {
        this(codeId, 1);
    }

    public AdSlot(String codeId, int adCount) {
        mCodeId = codeId;
        mAdCount = adCount;
    }

    public String getCodeId() {
        return mCodeId;
    }

    public int getAdCount() {
        return mAdCount;
    }

    /**
     * These getters always give fixed values here, where the SDK's slot returns what its builder
     * was given.
     */
    public int getImgAcceptedWidth() {
        return 0;
    }

    public int getImgAcceptedHeight() {
        return 0;
    }

    public int getRewardAmount() {
        return 0;
    }

    public String getRewardName() {
        return "";
    }

    /** 1 portrait, 2 landscape. */
    public int getOrientation() {
        return 1;
    }
}
