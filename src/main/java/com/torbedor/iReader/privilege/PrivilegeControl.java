/*
 * Keeps the VIP flag in one shared instance. refreshPrivilege fetches the status from the server
 * on a worker thread and writes it into the volatile flag, which isVip and getVipStatus read from
 * any thread. The same reply's free listening minutes are turned into seconds and added to the
 * stored free-seconds counter on the UI thread. The expired state comes from stored preferences,
 * and the VIP page opens through the plugin navigator.
 */
package com.torbedor.iReader.privilege;

/**
 * The user's VIP privilege. It is granted only by a paid order the server confirms; nothing here grants it.
 */
public class PrivilegeControl {
    private static final PrivilegeControl sInstance = new PrivilegeControl();
    /**
     * Volatile because refreshPrivilege writes it on its own thread while readers run on others.
     */
    private volatile boolean mVip;

    public static PrivilegeControl getInstance() {
        return sInstance;
    }

    public boolean isVip() {
        return mVip;
    }

    /** Whether the user's VIP expired by the server's record (rather than never was). */
    public boolean isVipOverServer() {
        return com.torbedor.iReader.DB.SPHelper.getInstance().getBoolean("vip_expired", false);
    }

    /** Opens the page where VIP is bought; requestCode -1 expects no result. */
    public void openVipPage(int from, boolean newActivity, int requestCode, android.os.Bundle data) {
        // The copy keeps the page's changes out of the caller's bundle, and a null argument gets
        // an empty one.
        android.os.Bundle bundle = data == null ? new android.os.Bundle() : new android.os.Bundle(data);
        com.torbedor.iReader.plugin.dync.PluginNavigator.openForResultNewActivity(com.torbedor.iReader.app.APP.getCurrActivity(),
                com.torbedor.iReader.app.URL.appendURLParamNoSign(w8.VipUrlConfig.myVipUrl), bundle, requestCode, newActivity);
    }

    /**
     * Reads the VIP record again from the server (on a worker thread), with the listening minutes granted since (an
     * ad-wall visit's reward), which are added to the free listening time.
     */
    public void refreshPrivilege() {
        new Thread(() -> {
            String body = com.torbedor.iReader.tools.NetUtil.get(com.torbedor.iReader.app.URL.URL_BASE_PHP + "/vip/status");
            try {
                org.json.JSONObject answer = new org.json.JSONObject(body);
                mVip = answer.optBoolean("vip");
                // For example, 5 minutes in the reply adds 300 to tts_free_seconds, and a missing
                // field adds 0.
                int seconds = answer.optInt("tts_free_minutes") * 60;
                com.torbedor.iReader.app.IreaderApplication.getInstance().runOnUiThread(() -> com.torbedor.iReader.DB.SPHelper.getInstance()
                        .setInt("tts_free_seconds", com.torbedor.iReader.DB.SPHelper.getInstance().getInt("tts_free_seconds", 0) + seconds));
            } catch (Exception e) {
                // A failed request or a reply that cannot be parsed counts as not VIP.
                mVip = false;
            }
        }, "vip").start();
    }

    /** 1 for a VIP, 0 otherwise. */
    public int getVipStatus() {
        return mVip ? 1 : 0;
    }
}
