/*
 * Loading starts when the view is created. The response's body field is parsed into DiscoverData
 * on the response thread and then bound on the UI thread. Red dots are remembered in SPHelper as
 * booleans under per-row keys, so a tap clears a dot for good and also opens the row's url.
 */
package com.torbedor.iReader.ui.presenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.discover.DiscoverData;
import com.torbedor.iReader.discover.LineItemData;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.JsonHelper;
import com.torbedor.iReader.ui.fragment.DiscoverFragment;
import com.torbedor.net.HttpChannel;

import org.json.JSONObject;

/**
 * Loads the Discover rows from the server, keeps which red dots were seen, and opens a tapped row's page.
 */
public class DiscoverPresenter extends FragmentPresenter<DiscoverFragment> {
    public DiscoverPresenter(DiscoverFragment view) {
        super(view);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        new HttpChannel((channel, type, body) -> {
            // Events other than a body are dropped silently, so a failed request leaves the list
            // unbound.
            if (type != HttpChannel.EVENT_BODY) {
                return;
            }
            try {
                DiscoverData data = JsonHelper.fromJson(new JSONObject((String) body).getString("body"), DiscoverData.class);
                PluginRely.runOnUiThread(() -> {
                    // Checked on the UI thread because the answer can arrive after the view is
                    // gone; a response without items binds nothing.
                    if (isViewAttached() && data.items != null) {
                        getView().bindView(data);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).getUrlString(URL.appendURLParam(URL.URL_BASE_PHP + "/discover/items"));
    }

    /** The key under which a row's red dot is remembered as seen; empty for a row without one. */
    public String getRedPointFocusKey(LineItemData data) {
        // Example: title "Comics" with focus id "5" gives "discover_focus_Comics_5".
        return data.focus == null || TextUtils.isEmpty(data.focus.id) ? "" : "discover_focus_" + data.title + "_" + data.focus.id;
    }

    /** Whether the red dot still shows: it has not been seen. */
    public boolean hasShowRedPoint(String key, LineItemData.FocusInfo focusInfo) {
        return !SPHelper.getInstance().getBoolean(key, false);
    }

    public void onItemClick(LineItemData data) {
        String key = getRedPointFocusKey(data);
        if (!TextUtils.isEmpty(key)) {
            SPHelper.getInstance().setBoolean(key, true);
            // Also clears the row's shown flag, so the dot leaves the current data without a
            // reload.
            data.focus.shown = false;
        }
        PluginRely.startActivityOrFragment(getView().getActivity(), data.url, new Bundle());
    }
}
