/*
 * Immutable value a DNSServerTask hands its listener: the active network's first DNS server as
 * text and the milliseconds since the task started.
 */
package com.torbedor.iReader.networkDiagnose.item;

/**
 * The phone's DNS server and how long finding it took (ms).
 */
public class DNSServerResult {
    private final long mTime;
    private final String mDnsServer;

    public DNSServerResult(long time, String dnsServer) {
        mTime = time;
        mDnsServer = dnsServer;
    }

    public long getTime() {
        return mTime;
    }

    public String getDnsServer() {
        return mDnsServer;
    }
}
