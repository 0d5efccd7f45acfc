/*
 * A DiagnoseTask that asks the connectivity service for the active network's link properties and
 * reports its first DNS server.
 */
package com.torbedor.iReader.networkDiagnose.task;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.networkDiagnose.item.DNSServerResult;

import java.net.InetAddress;
import java.util.List;

/**
 * Finds the DNS server of the phone's active network; fails when there is none.
 */
public class DNSServerTask extends DiagnoseTask<DNSServerResult> {
    public DNSServerTask(TaskListener<DNSServerResult> listener) {
        super(listener);
    }

    @Override
    protected DNSServerResult doTask(long start) throws Exception {
        ConnectivityManager manager = (ConnectivityManager) APP.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        LinkProperties link = manager.getLinkProperties(manager.getActiveNetwork());
        // No active network, or no link properties, leaves servers null, which ends in the same
        // failure as an empty list.
        List<InetAddress> servers = link == null ? null : link.getDnsServers();
        if (servers == null || servers.isEmpty()) {
            throw new IllegalStateException("no DNS server");
        }
        // Only the first server is reported when the network lists several.
        return new DNSServerResult(System.currentTimeMillis() - start, servers.get(0).getHostAddress());
    }
}
