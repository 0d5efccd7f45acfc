/*
 * Holds process-wide static pack state filled by one HTTP request. updateUserAsset replaces
 * packInfos from the reply and broadcasts ACTION_UPDATED, and setPackOwned edits the cached
 * entries after a purchase. The fields are volatile so that values written by the reply callback
 * are seen by the views that read them.
 */
package com.torbedor.iReader.ui.view.widget.editor;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.JsonHelper;
import com.torbedor.iReader.ui.view.widget.editor.bean.EmotPackInfo;
import com.torbedor.net.HttpChannel;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

/**
 * The emoji packs and which of them the user owns, as the server says. The user's assets count as up to date once
 * fetched for a logged-in user.
 */
public class EmotDataManager {
    /** The in-app broadcast that the packs were fetched. */
    public static final String ACTION_UPDATED = "ACTION_EMOT_ASSET_UPDATED";
    public static volatile List<EmotPackInfo> packInfos;
    public static volatile boolean isAssetUpdated;

    /** Fetches the packs with the user's ownership. */
    public static void updateUserAsset() {
        // A null user name is sent as an empty usr parameter; any other name is URL-encoded.
        String user = Account.getInstance().getUserName();
        new HttpChannel((channel, type, body) -> {
            if (type != HttpChannel.EVENT_BODY) {
                return;
            }
            try {
                JSONObject json = new JSONObject((String) body);
                // Only code 0 counts. Other codes, non-body events and parse failures leave the
                // old data as it was.
                if (json.optInt("code", -1) == 0) {
                    packInfos = Arrays.asList(JsonHelper.fromJson(json.getJSONArray("body").toString(), EmotPackInfo[].class));
                    if (PluginRely.isLoginSuccess()) {
                        // This is set only for a logged-in user, although packInfos and the
                        // broadcast are updated either way.
                        isAssetUpdated = true;
                        ZyEditorHelper.updateAssetFinish();
                    }
                    com.torbedor.iReader.idea.ActionManager.sendBroadcast(new android.content.Intent(ACTION_UPDATED));
                }
            } catch (Exception e) {
                com.torbedor.iReader.tools.LOG.e(e);
            }
        }).getUrlString(URL.appendURLParam(URL.URL_BASE_PHP + "/emot/asset?usr=" + (user == null ? "" : android.net.Uri.encode(user))));
    }

    /** The pack was bought: the user owns it. */
    public static void setPackOwned(int packId) {
        // packInfos is read once into a local, so a reply that replaces it mid-loop cannot switch
        // lists. Every pack with a matching id is marked, and none is marked if the list is null.
        List<EmotPackInfo> packs = packInfos;
        for (int i = 0; packs != null && i < packs.size(); i++) {
            if (packs.get(i).id == packId) {
                packs.get(i).own = ZyEditorHelper.PACK_OWN_YES;
            }
        }
    }
}
