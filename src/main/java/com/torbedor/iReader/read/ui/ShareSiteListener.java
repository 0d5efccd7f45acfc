package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;
import com.torbedor.iReader.ui.window.ListenerSite;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Site listener for the more-menu dialog. Only item id 19 is tracked; all other ids are ignored.
 */
class ShareSiteListener implements ListenerSite {
    final MenuBarClickListener listener;

    ShareSiteListener(MenuBarClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSite(MenuItem item) {
        if (item.mId == ReadMoreMenuDialog.SITE_SHARE) {
            try {
                JSONObject e = new JSONObject();
                e.put("from_page", listener.listeners.fragment.mPreviousPage);
                e.put("page", listener.listeners.fragment.getFragmentScreenName());
                e.put("block", "item");
                e.put("position", "阅读页-菜单");
                e.put("content", "分享");
                e.put("item_id", listener.listeners.fragment.getBookId());
                MineRely.sensorsTrack("click_Item", e);
            } catch (JSONException ignored) {
                ;
            }

        }
    }
}
