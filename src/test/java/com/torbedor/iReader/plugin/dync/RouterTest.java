package com.torbedor.iReader.plugin.dync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.app.AppLauncher;
import com.torbedor.iReader.app.StandInTest;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.plugin.bookdetail.BookDetailFragment;
import com.torbedor.iReader.ui.activity.ActivityAbout;
import com.torbedor.iReader.ui.activity.ActivityContainer;
import com.torbedor.iReader.ui.activity.ActivityNotFullScreen;
import com.torbedor.iReader.ui.fragment.LoadPluginFragment;
import com.torbedor.iReader.ui.fragment.MessageFragment;
import com.torbedor.iReader.ui.fragment.WebFragment;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RouterTest extends StandInTest {
    private ActivityBase shelf;

    @Before
    public void setUp() throws Exception {
        shelf = (ActivityBase) AppLauncher.launch();
    }

    private BaseFragment top(Activity activity) {
        // null when the cover stack shows no fragment.
        return ((ActivityBase) activity).getCoverFragmentManager().getTopFragment();
    }

    private Intent nextStarted() {
        // Removes and returns the next intent the application recorded as started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void aliasOpensInPlaceOrInAContainer() throws Exception {
        assertTrue(PluginNavigator.open(shelf, "page://main/MessageFragment", null));
        assertTrue(top(shelf) instanceof MessageFragment);

        // an Activity that is not in front cannot show it: ActivityContainer hosts it
        ActivityBase behind = Robolectric.buildActivity(ActivityBase.class).create().get();
        assertTrue(PluginNavigator.open(behind, "page://main/MessageFragment", null));
        assertEquals(R.anim.push_left_in, shadowOf(behind).getPendingTransitionEnterAnimationResourceId());
        // Settling brings up the activity that was started, which hosts the page.
        Activity container = AppLauncher.settle(behind, 0);
        assertTrue(container instanceof ActivityContainer);
        assertTrue(top(container) instanceof MessageFragment);
        // Back on the shelf closes the MessageFragment it showed first, leaving no top fragment.
        shelf.onBackPressed();
        assertEquals(null, top(shelf));
    }

    @Test
    public void anActivityTargetIsStarted() {
        // A target that is an Activity is started with an intent, using the same push-left
        // transition.
        assertTrue(PluginNavigator.open(shelf, "page://main/ActivityAbout", null));
        assertEquals(ActivityAbout.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(R.anim.push_left_in, shadowOf(shelf).getPendingTransitionEnterAnimationResourceId());
    }

    @Test
    public void webAddressesOpenInWebFragmentOrTheBrowser() {
        assertTrue(PluginNavigator.open(shelf, "https://h.example/page", null));
        View web = top(shelf).getView();
        assertTrue(top(shelf) instanceof WebFragment);
        // The page's first child is the WebView; only the prefix is compared, since the loaded URL
        // may carry added parameters.
        assertTrue(shadowOf((WebView) ((android.view.ViewGroup) web).getChildAt(0)).getLastLoadedUrl().startsWith("https://h.example/page"));

        // The Launch=Outside parameter sends the address to an ACTION_VIEW intent instead of the
        // WebFragment.
        assertTrue(PluginNavigator.open(shelf, "https://h.example/x?Launch=Outside", null));
        assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());

        // The SDK info address is replaced by the agreement page before it opens.
        assertTrue(PluginNavigator.open(shelf, URL.URL_INFO_SDK + "?", null));
        assertEquals("https://agreement.example/service/formal/protocol.html", top(shelf).getArguments().getString("url"));

        assertTrue(PluginNavigator.open(shelf, "https://store.example/gold/index?a=1", null));
        // The gold index address is rewritten to URL_WELFARE_DEFAULT followed by the original
        // query a=1.
        assertEquals(URL.URL_WELFARE_DEFAULT + "a=1", top(shelf).getArguments().getString("url"));

        // openWithWebFlag(..., false) refuses a web route but not a page
        assertFalse(PluginNavigator.openWithWebFlag(shelf, "https://h.example/page", null, false));
        assertTrue(PluginNavigator.openWithWebFlag(shelf, "page://main/MessageFragment", null, false));
    }

    @Test
    public void unknownAddressesOpenNothing() {
        // An unknown page, an unsupported scheme and an empty address each return false and open
        // nothing.
        assertFalse(PluginNavigator.open(shelf, "page://main/NoSuchPage", null));
        assertFalse(PluginNavigator.open(shelf, "ftp://h.example/file", null));
        assertFalse(PluginNavigator.open(shelf, "", null));
        assertEquals(null, top(shelf));
    }

    private void waitFor(java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            // Each round settles the shelf for 50 ms, giving up to five seconds of looper time.
            AppLauncher.settle(shelf, 50);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void aMissingPluginIsDownloadedThenItsPageOpens() throws Exception {
        String url = "plugin://pluginwebdiff_djbookdetail/BookDetailFragment";
        assertTrue(PluginNavigator.open(shelf, url, null));
        // A plugin that is not installed shows LoadPluginFragment first, which is replaced by its
        // page once the download finishes.
        assertTrue(top(shelf) instanceof LoadPluginFragment);
        waitFor(() -> top(shelf) instanceof BookDetailFragment);
        for (androidx.fragment.app.Fragment fragment : shelf.getSupportFragmentManager().getFragments()) {
            assertFalse(fragment instanceof LoadPluginFragment);
        }
        assertTrue(PluginManager.isInstall("pluginwebdiff_djbookdetail"));

        // installed: it opens at once, and plugin id main names a page of the app by class
        assertTrue(PluginNavigator.open(shelf, url, null));
        assertTrue(top(shelf) instanceof BookDetailFragment);
        assertTrue(PluginNavigator.open(shelf, "plugin://main/" + MessageFragment.class.getName(), null));
        assertTrue(top(shelf) instanceof MessageFragment);
        // without the config plugin, the app's own parser reads the address
        PluginManager.getDefaultPlugin().remove("pluginwebdiff_djconfig");
        // finally puts the config plugin back, so later tests still find it.
        try {
            assertTrue(PluginNavigator.open(shelf, "plugin://main/" + MessageFragment.class.getName(), null));
        } finally {
            PluginManager.getDefaultPlugin().put("pluginwebdiff_djconfig", "1");
        }
    }

    @Test
    public void aFailedDownloadShowsAnErrorWhoseRetryDownloadsAgain() throws Exception {
        // With plugin_version=9 the download fails and the loading page shows its error text.
        assertTrue(PluginNavigator.open(shelf, "plugin://pluginwebdiff_djbookdetail/BookDetailFragment?plugin_version=9", null));
        BaseFragment loading = top(shelf);
        waitFor(() -> shownError(loading) != null);
        // Clicking the error starts a new download, which removes the error at once until that
        // attempt fails too.
        shownError(loading).performClick();
        assertEquals(null, shownError(loading));
        waitFor(() -> shownError(loading) != null);
        // The same loading page stays on top through the retries.
        assertSame(loading, top(shelf));
    }

    /** The error text of the page, while it is shown. */
    private static View shownError(BaseFragment page) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        page.getView().findViewsWithText(found, RuntimeEnvironment.getApplication().getString(R.string.empty_ui_error),
                View.FIND_VIEWS_WITH_TEXT);
        // The first view showing the error string, or null when none is shown.
        return found.isEmpty() ? null : found.get(0);
    }

    @Test
    public void notFullscreenHostsTheTargetInItsOwnWindow() throws Exception {
        Bundle bundle = new Bundle();
        // KEY_NOT_FULLSCREEN makes the target open in ActivityNotFullScreen with the
        // slide-in-from-bottom transition.
        bundle.putBoolean(PluginNavigator.KEY_NOT_FULLSCREEN, true);
        assertTrue(PluginNavigator.open(shelf, "page://main/MessageFragment", bundle));
        assertEquals(R.anim.slide_in_bottom_500, shadowOf(shelf).getPendingTransitionEnterAnimationResourceId());
        Activity host = AppLauncher.settle(shelf, 0);
        assertTrue(host instanceof ActivityNotFullScreen);
        assertTrue(top(host) instanceof MessageFragment);
    }
}
