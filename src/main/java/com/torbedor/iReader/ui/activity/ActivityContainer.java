/*
 * Builds the screen for the "url" extra through PluginNavigator, passing it the whole extras
 * bundle, and shows it through the cover fragment manager. When no screen can be built, the
 * Activity closes at once.
 */
package com.torbedor.iReader.ui.activity;

import android.os.Bundle;

import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.plugin.dync.PluginNavigator;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

/**
 * Hosts the screen of the address in its extras ("url"), when the Activity that opened it could not show it in place.
 */
public class ActivityContainer extends ActivityBase {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing extras become an empty Bundle, so the lookups below need no null check; the url
        // is then null.
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        BaseFragment fragment = PluginNavigator.createFragment(extras.getString("url"), extras);
        if (fragment == null) {
            finish();
            return;
        }
        getCoverFragmentManager().startDyncFragmentForResult(fragment, 0);
    }

    @Override
    protected boolean isHostOnly() {
        return true;
    }
}
