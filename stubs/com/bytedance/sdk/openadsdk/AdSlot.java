package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for the Pangle SDK's ad request (an ad service, not rebuilt): the slot asked for.
 */
public class AdSlot {
    private final String mCodeId;

    public AdSlot(String codeId) {
        mCodeId = codeId;
    }

    public String getCodeId() {
        return mCodeId;
    }
}
