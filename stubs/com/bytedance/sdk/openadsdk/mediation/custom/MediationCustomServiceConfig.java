package com.bytedance.sdk.openadsdk.mediation.custom;

/**
 * Stand-in for the mediation SDK's configuration of a custom network's slot (the slot id on that network, and
 * for feed ads the style asked for: 2 express, else self-rendered).
 */
public class MediationCustomServiceConfig {
    private final String mADNNetworkSlotId;
    private final int mAdStyleType;

    public MediationCustomServiceConfig(String slotId) {
        this(slotId, 0);
    }

    public MediationCustomServiceConfig(String slotId, int adStyleType) {
        mADNNetworkSlotId = slotId;
        mAdStyleType = adStyleType;
    }

    public String getADNNetworkSlotId() {
        return mADNNetworkSlotId;
    }

    public int getAdStyleType() {
        return mAdStyleType;
    }
}
