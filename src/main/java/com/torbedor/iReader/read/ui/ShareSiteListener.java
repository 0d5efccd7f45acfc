/*
 * Tracks share clicks from the reading more-menu dialog.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;
import com.torbedor.iReader.ui.window.ListenerSite;

import org.json.JSONException;
import org.json.JSONObject;

class ShareSiteListener implements ListenerSite {
    final MenuBarClickListener listener;

    ShareSiteListener(MenuBarClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSite(MenuItem item) {
        // Items other than the share site are ignored here. For share, a click event is sent with
        // the previous page, screen name, fixed block, position and content labels, and the book
        // ID.
        if (item.mId == ReadMoreMenuDialog.SITE_SHARE) {
            try {
                JSONObject properties = new JSONObject();
                properties.put("from_page", listener.listeners.fragment.mPreviousPage);
                properties.put("page", listener.listeners.fragment.getFragmentScreenName());
                properties.put("block", "item");
                properties.put("position", "阅读页-菜单");
                properties.put("content", "分享");
                properties.put("item_id", listener.listeners.fragment.getBookId());
                MineRely.sensorsTrack("click_Item", properties);
            } catch (JSONException ignored) {
                ;
            }

        }
    }
}
