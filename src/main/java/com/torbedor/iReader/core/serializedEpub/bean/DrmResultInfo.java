/*
 * A plain data holder for a failed chapter DRM check, identified by book and chapter ids, with
 * status codes given as the constants below.
 */
package com.torbedor.iReader.core.serializedEpub.bean;

/**
 * Why a chapter could not be opened: its DRM check failed. mStatus 1 or 3: the chapter is for VIPs; others: it
 * must be bought.
 */
public class DrmResultInfo {
    public static final int STATUS_NEED_BUY = 2;
    public static final int STATUS_NEED_VIP = 1;

    public int bookId;
    public int chapterId;
    public int mStatus;
    public int msgType;
}
