package com.bytedance.sdk.openadsdk.mediation.custom;

/**
 * Stand-in for the mediation SDK's configuration of a custom network's slot (the slot id on that network).
 */
public class MediationCustomServiceConfig {
    private final String mADNNetworkSlotId;

    public MediationCustomServiceConfig(String slotId) {
        mADNNetworkSlotId = slotId;
    }

    public String getADNNetworkSlotId() {
        return mADNNetworkSlotId;
    }
}
