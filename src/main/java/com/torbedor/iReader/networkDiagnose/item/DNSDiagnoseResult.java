/*
 * Immutable value a DNSLookupTask hands its listener: the resolved address as text and the
 * milliseconds since the task started.
 */
package com.torbedor.iReader.networkDiagnose.item;

/**
 * A host name resolved: the address and how long it took (ms).
 */
public class DNSDiagnoseResult {
    private final long mTime;
    private final String mAddress;

    public DNSDiagnoseResult(long time, String address) {
        mTime = time;
        mAddress = address;
    }

    public long getTime() {
        return mTime;
    }

    public String getAddress() {
        return mAddress;
    }
}
