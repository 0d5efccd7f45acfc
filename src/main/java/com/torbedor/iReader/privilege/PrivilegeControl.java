package com.torbedor.iReader.privilege;

/**
 * The user's VIP privilege. It is granted only by a paid order the server confirms; nothing here grants it.
 */
public class PrivilegeControl {
    private static final PrivilegeControl sInstance = new PrivilegeControl();
    private volatile boolean mVip;

    public static PrivilegeControl getInstance() {
        return sInstance;
    }

    public boolean isVip() {
        return mVip;
    }

    /** 1 for a VIP, 0 otherwise. */
    public int getVipStatus() {
        return mVip ? 1 : 0;
    }
}
