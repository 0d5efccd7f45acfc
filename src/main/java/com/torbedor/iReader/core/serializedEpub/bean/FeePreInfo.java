/*
 * A plain data holder filled with a chapter's pre-purchase answer; it has no logic of its own.
 */
package com.torbedor.iReader.core.serializedEpub.bean;

/**
 * What the server says of buying a chapter: its price, and whether the user chose to buy the next ones automatically.
 */
public class FeePreInfo {
    public int mPrice;
    public boolean mAutoBuySwitch;
}
