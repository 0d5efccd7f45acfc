/*
 * Serializable, so it can travel to a plugin page in an Intent or Bundle. Events go to BEvent, and
 * scanning goes to whatever app handles the scan action.
 */
package com.torbedor.iReader.plugin;

import java.io.Serializable;

/**
 * What the host hands to a plugin page: the plugin it serves.
 */
public class PlatForm implements Serializable, com.torbedor.iReader.Plug.IPlatform {
    public final String pluginId;

    /** The host's own services (no plugin). */
    public PlatForm() {
        this("main");
    }

    @Override
    public void event(String id, java.util.HashMap<String, String> params) {
        com.torbedor.iReader.Platform.Collection.behavior.BEvent.event(id, params);
    }

    /** Opens a QR scanner app; without one, says so. */
    @Override
    public void startCaptureActivity(android.app.Activity activity) {
        android.content.Intent scan = new android.content.Intent("com.google.zxing.client.android.SCAN");
        // resolveActivity is null when no installed app handles the action. startActivity is
        // therefore never called without a handler, nor with a null activity.
        if (activity != null && scan.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(scan);
        } else {
            com.torbedor.iReader.app.APP.showToast(com.chaozh.iReaderFree.R.string.scan_unavailable);
        }
    }

    public PlatForm(String pluginId) {
        this.pluginId = pluginId;
    }
}
