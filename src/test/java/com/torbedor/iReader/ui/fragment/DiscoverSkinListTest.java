/*
 * Exercises screens reached from discover, each pushed through PluginNavigator onto a freshly
 * launched shelf: the discover rows and their dots, skin download and the default skin, the
 * message list's load states, the bookstore pendant dialog with its folding toolbar, and
 * DampView's drag. open returns the top cover fragment after running the main looper. Asynchronous
 * results are awaited with waitFor, and found with withText, which searches only views on screen.
 * Tests that need failures point URL.URL_BASE_PHP at an unreachable address and restore the saved
 * value afterwards.
 */
package com.torbedor.iReader.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.AppLauncher;
import com.torbedor.iReader.app.StandInTest;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.plugin.dync.PluginNavigator;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.read.history.ui.ReadHistoryFragment;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.WaveDrawable;
import com.torbedor.iReader.ui.view.quitread.DampView;
import com.torbedor.stubserver.AppServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class DiscoverSkinListTest extends StandInTest {
    private ActivityBase shelf;

    @Before
    public void setUp() throws Exception {
        // Every test starts from a newly launched shelf activity.
        shelf = (ActivityBase) AppLauncher.launch();
    }

    /**
     * Up to 300 rounds of 10 ms of real sleep plus 20 ms of simulated looper time, so about 3 s
     * real and 6 s simulated before the final assert.
     */
    private static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(done.getAsBoolean());
    }

    private BaseFragment open(String url, Bundle bundle) {
        // The navigator must accept the URL. Idling afterwards lets the page transaction run
        // before the top fragment is read.
        assertTrue(PluginNavigator.open(shelf, url, bundle));
        shadowOf(Looper.getMainLooper()).idle();
        return shelf.getCoverFragmentManager().getTopFragment();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
    /** The view on screen showing the text, or null. */
    private static View withText(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static boolean shows(View view, String text) {
        return withText(view, text) != null;
    }

    @Test
    public void discoverRowsShowTheirBadgesAndOpenTheirPageOnce() throws Exception {
        DiscoverFragment discover = (DiscoverFragment) open("plugin://main/com.torbedor.iReader.ui.fragment.DiscoverFragment", new Bundle());
        ViewGroup rows = (ViewGroup) discover.getView().findViewById(R.id.content);
        // Rows load asynchronously; only indices 0, 2 and 4 are used below.
        waitFor(() -> rows.getChildCount() == 6);
        ViewGroup store = (ViewGroup) rows.getChildAt(0);
        ViewGroup messages = (ViewGroup) rows.getChildAt(2);
        ViewGroup history = (ViewGroup) rows.getChildAt(4);
        waitFor(() -> ((ImageView) store.getChildAt(0)).getDrawable() instanceof BitmapDrawable);
        // The message row's fourth child holds the new-message count text.
        assertTrue(((TextView) messages.getChildAt(3)).getText().toString().endsWith("条新消息"));
        // Child 2 of a row is its dot: shown on history, hidden on the store row.
        assertEquals(View.VISIBLE, history.getChildAt(2).getVisibility());
        assertEquals(View.GONE, store.getChildAt(2).getVisibility());

        // Clicking history opens ReadHistoryFragment and hides that row's dot.
        discover.onResume();
        history.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shelf.getCoverFragmentManager().getTopFragment() instanceof ReadHistoryFragment);
        assertEquals(View.GONE, history.getChildAt(2).getVisibility());
        // a dot once seen stays away
        DiscoverFragment again = (DiscoverFragment) open("plugin://main/com.torbedor.iReader.ui.fragment.DiscoverFragment", new Bundle());
        ViewGroup rowsAgain = (ViewGroup) again.getView().findViewById(R.id.content);
        waitFor(() -> rowsAgain.getChildCount() == 6);
        assertEquals(View.GONE, ((ViewGroup) rowsAgain.getChildAt(4)).getChildAt(2).getVisibility());
    }

    @Test
    public void aSkinDownloadsAndAppliesItselfAndTheDefaultSkinComesBack() throws Exception {
        DiscoverFragment discover = (DiscoverFragment) open("plugin://main/com.torbedor.iReader.ui.fragment.DiscoverFragment", new Bundle());
        View header = discover.getView().findViewById(R.id.tv_discover);
        // Without a skin, the discover header has a wave background.
        assertTrue(header.getBackground() instanceof WaveDrawable);

        Bundle args = new Bundle();
        args.putString(ThemeDetailFragment.THEME_TITLE, "夜空");
        args.putStringArrayList(ThemeDetailFragment.THEME_PREVIEW_IMAGE, new ArrayList<>(java.util.List.of(URL.URL_BASE_PHP + "/image/311B92.png")));
        args.putString(ThemeDetailFragment.THEME_FILE_PATH, FileDownloadConfig.getSkinDownloadPath("夜空"));
        // A skin detail page needs a title, preview image URLs and the download path for that
        // title.
        ThemeDetailFragment skin = (ThemeDetailFragment) open("plugin://main/com.torbedor.iReader.ui.fragment.ThemeDetailFragment", args);
        View button = skin.getView().findViewById(R.id.tv_download_item_Status);
        assertEquals("下载", ((TextView) button).getText().toString());
        button.performClick();
        // Clicking download fetches the skin and applies it; the button ends up showing the in-use
        // text and the general config records the skin's name.
        waitFor(() -> "使用中".equals(((TextView) button).getText().toString()));
        assertEquals("夜空", ConfigMgr.getInstance().getGeneralConfig().mReaderSkin);
        // the screens below restyle: this skin has no wave
        assertTrue(header.getBackground() instanceof ColorDrawable);

        skin.onNavigationClick(null);
        // Opened with an empty bundle, the detail page shows the built-in skin, and applying it
        // takes effect at once without waiting.
        ThemeDetailFragment builtIn = (ThemeDetailFragment) open("plugin://main/com.torbedor.iReader.ui.fragment.ThemeDetailFragment", new Bundle());
        TextView defaultButton = builtIn.getView().findViewById(R.id.tv_download_item_Status);
        assertEquals("应用", defaultButton.getText().toString());
        defaultButton.performClick();
        assertEquals("使用中", defaultButton.getText().toString());
        assertEquals("默认", ConfigMgr.getInstance().getGeneralConfig().mReaderSkin);
        assertTrue(header.getBackground() instanceof WaveDrawable);
    }

    @Test
    public void theMessageListShowsErrorEmptyPagedAndRefreshStates() throws Exception {
        String server = URL.URL_BASE_PHP;
        // Port 1 on the loopback address refuses the connection, so the first load fails and shows
        // the error page.
        URL.URL_BASE_PHP = "http://127.0.0.1:1";
        MessageListFragment list = (MessageListFragment) open("page://main/MessageListFragment", null);
        View root = list.getView();
        waitFor(() -> shows(root, "加载失败，点击重试"));
        URL.URL_BASE_PHP = server;
        // the error page's tap loads again: the server holds no message yet
        withText(root, "加载失败，点击重试").performClick();
        waitFor(() -> shows(root, "暂无内容"));

        for (int i = 0; i < 12; i++) {
            AppServer.addMessage("通知" + i, "内容" + i);
        }
        list.mRefreshLayout.autoRefresh();
        // The first page holds 10 rows, newest first, so message 11 is at the top.
        waitFor(() -> list.mAdapter.getItemCount() == 10);
        assertFalse(shows(root, "暂无内容"));
        assertEquals("通知11", text(list.mRecycleView.getChildAt(0), R.id.message_title));
        // Scrolling to row 10 loads the remaining 2, after which the footer says there is no more.
        list.mRecycleView.scrollToPosition(10);
        waitFor(() -> list.mAdapter.getItemCount() == 12);
        assertEquals("没有更多了", ((TextView) list.mLoadMore.getView()).getText().toString());

        // a failed refresh keeps the rows and says so
        URL.URL_BASE_PHP = "http://127.0.0.1:1";
        // The address fails again, and the simulated clock moves on 2 s before this refresh.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        list.mRefreshLayout.autoRefresh();
        waitFor(() -> "加载失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        URL.URL_BASE_PHP = server;
        // The failed refresh shows a toast but keeps all 12 rows.
        assertEquals(12, list.mAdapter.getItemCount());
    }

    @Test
    public void theBookstorePendantDialogShowsOnceADayAndTheToolbarFolds() throws Exception {
        BookLibraryFragment store = (BookLibraryFragment) open("plugin://main/com.torbedor.iReader.ui.fragment.BookLibraryFragment", new Bundle());
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // While the dialog shows, the pendant container stays invisible; the show time is stored
        // in SPHelper so the dialog is not repeated that day.
        assertEquals(View.INVISIBLE, store.mFloatContainer.getVisibility());
        assertTrue(SPHelper.getInstance().getLong("dialog_to_pendant_show_time", 0) > 0);
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, store.mFloatContainer.getVisibility());

        // the same day the pendant shows at once, with no dialog
        View before = store.mFloatContainer;
        // onResume builds a new pendant container. It is shown straight away and no new dialog
        // appears, as the latest dialog is still the first one.
        store.onResume();
        waitFor(() -> store.mFloatContainer != before);
        assertEquals(View.VISIBLE, store.mFloatContainer.getVisibility());
        assertTrue(ShadowDialog.getLatestDialog() == dialog);

        // Folding hides the search layout, shows the search view and moves the tab up by the
        // search layout's height; 500 ms lets the animation end.
        new ToolBarRetrenchRunnable(store, true).run();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.INVISIBLE, store.mSearchLayout.getVisibility());
        assertEquals(View.VISIBLE, store.mSearchView.getVisibility());
        assertEquals(-store.mSearchLayout.getHeight(), store.mTabView.getTranslationY(), 0.5f);
        // Unfolding reverses all three.
        new ToolBarRetrenchRunnable(store, false).run();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, store.mSearchLayout.getVisibility());
        assertEquals(View.GONE, store.mSearchView.getVisibility());
        assertEquals(0f, store.mTabView.getTranslationY(), 0.5f);
    }

    @Test
    public void theDampViewFollowsAnUpwardDragAndSpringsBack() {
        DampView damp = new DampView(shelf);
        View content = new View(shelf);
        damp.setContentView(content);
        boolean[] ended = {false};
        damp.setOnDampEndListener(() -> ended[0] = true);
        long now = SystemClock.uptimeMillis();
        damp.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 500, 0));
        // An upward drag of 100 px moves the content by -25.5 px.
        damp.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 100, 400, 0));
        assertEquals(-25.5f, content.getTranslationY(), 0.01f);
        // dragged back below where it began, it is back at rest, not lower
        damp.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 100, 600, 0));
        assertEquals(0f, content.getTranslationY(), 0.01f);
        damp.dispatchTouchEvent(MotionEvent.obtain(now, now + 25, MotionEvent.ACTION_MOVE, 100, 400, 0));
        assertEquals(-25.5f, content.getTranslationY(), 0.01f);
        damp.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_UP, 100, 400, 0));
        // On release the content springs back to 0 within 300 ms, and the end listener is called.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(0f, content.getTranslationY(), 0.01f);
        assertTrue(ended[0]);
    }
}
