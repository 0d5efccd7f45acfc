/*
 * A DiagnoseTask that resolves one host name to an address, timed from the start that run passes
 * in.
 */
package com.torbedor.iReader.networkDiagnose.task;

import android.net.Uri;

import com.torbedor.iReader.networkDiagnose.item.DNSDiagnoseResult;

import java.net.InetAddress;

/**
 * Resolves a host name.
 */
public class DNSLookupTask extends DiagnoseTask<DNSDiagnoseResult> {
    private final String mHost;

    public DNSLookupTask(TaskListener<DNSDiagnoseResult> listener, String host) {
        super(listener);
        mHost = host;
    }

    @Override
    protected DNSDiagnoseResult doTask(long start) throws Exception {
        String host = server() != null ? Uri.parse(server()).getHost() : mHost;
        String address = InetAddress.getByName(host).getHostAddress();
        return new DNSDiagnoseResult(System.currentTimeMillis() - start, address);
    }
}
