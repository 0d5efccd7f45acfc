/*
 * Robolectric tests for ShortPlayActivity. open builds the activity for a drama id and waits until
 * the page view has a current BlockManager whose VideoView holds a player. Each page is a
 * BlockManager holding typed data (the blocks, the VideoView, the ShortPlayItem) and keyed entries
 * such as "double_tap_event" and "drag_seek_event"; putting an entry drives the blocks that watch
 * it. The tests touch views, advance real and virtual time, drive StandInPlayer's buffering, and
 * then read that data, the views, toasts and AppServer's collected events.
 */
package com.torbedor.app.vod.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.airbnb.lottie.LottieAnimationView;
import com.bytedance.playerkit.player.Player;
import com.bytedance.playerkit.player.playback.StandInPlayer;
import com.bytedance.playerkit.player.playback.VideoView;
import com.bytedance.playerkit.player.volcengine.daishu.preload.DsStrategyManager;
import com.bytedance.playerkit.player.volcengine.preload.MyStrategyManager;
import com.ss.ttvideoengine.strategy.source.StrategySource;
import com.torbedor.app.view.block.BlockManager;
import com.torbedor.app.vod.scene.data.ShortPlayDetailResponsePage.ShortPlayItem;
import com.torbedor.app.vod.scene.ui.guanyue.ShortPlayActivity;
import com.torbedor.app.vod.scene.ui.guanyue.video.scene.shortplay.PlayerRecordData;
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.ShortVideoPageView;
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.DoubleTapEvent;
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.EpisodeBlock;
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.LikeBlock;
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.PlayerInfoBlock;
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.SeekBlock;
import com.torbedor.iReader.app.StandInTest;
import com.torbedor.shortplay.player.preRender.DsPreRenderManager;
import com.torbedor.ui.smartrefresh.SmartRefreshLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ShortPlayTest extends StandInTest {
    private ShortPlayActivity activity;
    private org.robolectric.android.controller.ActivityController<ShortPlayActivity> controller;

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Loading and playback work arrives from other threads, so each round sleeps in real time and
     * then runs the main looper, for up to 200 rounds.
     */
    private static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle(0);
        }
        assertTrue(done.getAsBoolean());
    }

    private ShortVideoPageView open(int dramaId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShortPlayActivity.class).putExtra("short_play_id", dramaId)
                .putExtra("play_location_use_history", true);
        controller = Robolectric.buildActivity(ShortPlayActivity.class, intent).setup();
        activity = controller.get();
        ShortVideoPageView pages = activity.getSceneView().getPageView();
        waitFor(() -> pages.currentBlockManager() != null && player(pages.currentBlockManager()) != null);
        idle(10);
        return pages;
    }

    /**
     * Returns null while no VideoView is bound yet, so waitFor can poll without failing.
     */
    private static Player player(BlockManager page) {
        VideoView videoView = page.getData(VideoView.class);
        return videoView == null ? null : videoView.player();
    }

    private static ShortPlayItem item(BlockManager page) {
        return page.getData(ShortPlayItem.class);
    }

    private static MotionEvent touch(int action, float x, float y) {
        // The down time and the event time are both set to now, which is enough for the views to
        // treat each event as a fresh gesture.
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    @Test
    public void withoutNetworkTheScenePanelOffersRetry() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved so it can be restored later; a null active network makes
        // the device offline.
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity = Robolectric.buildActivity(ShortPlayActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShortPlayActivity.class).putExtra("short_play_id", 101)).setup().get();
        View error = activity.findViewById(R.id.errorView);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("网络未连接，请检查网络设置", ((TextView) activity.findViewById(R.id.network_failed_desc)).getText().toString());
        TextView retry = activity.findViewById(R.id.network_failed_icon);
        // Retrying while offline leaves the error panel up and shows the network toast.
        retry.performClick();
        assertEquals("网络异常，请检查网络", ShadowToast.getTextOfLatestToast());
        // a failed pull-to-refresh finishes its header
        SmartRefreshLayout refresh = (SmartRefreshLayout) activity.getSceneView().getPageView().getParent();
        // A refresh that fails while offline still finishes its header within 3 s, and the error
        // panel stays.
        refresh.autoRefresh();
        idle(3000);
        assertFalse(refresh.isRefreshing());
        assertEquals(View.VISIBLE, error.getVisibility());

        // With the network restored, a retry loads the list and hides the error panel.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        retry.performClick();
        ShortVideoPageView pages = activity.getSceneView().getPageView();
        waitFor(() -> !pages.getAdapter().getItems().isEmpty());
        assertEquals(View.GONE, activity.findViewById(R.id.loadingView).getRootView()
                .findViewById(R.id.errorView).getVisibility());
        assertEquals("逆袭人生", ((ShortPlayItem) pages.getAdapter().getItems().get(0)).dramaName);
        // a pull-up that loads more finishes its footer
        refresh.autoLoadMore();
        waitFor(() -> pages.getAdapter().getItems().size() > 30);
        idle(3000);
        assertFalse(refresh.isLoading());

        activity.findViewById(R.id.error_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eachPageIsABlockTreeOverAPlayingVideo() throws Exception {
        ShortVideoPageView pages = open(101);
        BlockManager page = pages.currentBlockManager();
        // The first page of drama 101 holds 30 items, and the page in front is episode 1.
        assertEquals(30, pages.getAdapter().getItems().size());
        assertTrue(player(page).isInPlaybackState());
        assertNotNull(page.getData(PlayerInfoBlock.class));
        assertNotNull(page.getData(SeekBlock.class));
        assertEquals(Boolean.TRUE, page.getData("video_view_bind", Boolean.class));
        assertEquals(1, item(page).playOrder);

        // a double tap on the overlay goes on the bus as a DoubleTapEvent
        View overlay = page.getData(PlayerInfoBlock.class).getView();
        // Two tap pairs 50 ms apart count as a double tap; the resulting event is compared with
        // equals against a new event at the same point.
        for (int i = 0; i < 2; i++) {
            overlay.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 300));
            overlay.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 100, 300));
            idle(50);
        }
        assertEquals(new DoubleTapEvent(100, 300), page.getData("double_tap_event", DoubleTapEvent.class));

        // paging down plays the next episode
        pages.viewPager().setCurrentItem(1, false);
        idle(10);
        assertEquals(2, item(pages.currentBlockManager()).playOrder);
        assertTrue(player(pages.currentBlockManager()).isInPlaybackState());
    }

    @Test
    public void aLikeIsKeptWhenTheServerAgreesAndRolledBackWhenItRefuses() throws Exception {
        ShortVideoPageView pages = open(101);
        BlockManager page = pages.currentBlockManager();
        LikeBlock like = page.getData(LikeBlock.class);
        like.getView().performClick();
        // The count text updates at once, before the server answers; the liked flag is checked
        // after the request has had time to return.
        assertEquals("1", like.getLikeCountView().getText().toString());
        Thread.sleep(200);
        idle(10);
        assertTrue(item(page).currentEpisodeInfo.isLiked);

        // the server already has this like: liking again is refused and undone here
        item(page).currentEpisodeInfo.isLiked = false;
        item(page).currentEpisodeInfo.count = 0;
        like.getView().performClick();
        assertTrue(item(page).currentEpisodeInfo.isLiked);
        waitFor(() -> !item(page).currentEpisodeInfo.isLiked);
        assertEquals("网络异常，请检查网络", ShadowToast.getTextOfLatestToast());
        assertEquals("点赞", like.getLikeCountView().getText().toString());
    }

    @Test
    public void aDoubleTapLikesFreeEpisodesOnlyAndShowsTheHeart() throws Exception {
        ShortVideoPageView pages = open(101);
        BlockManager page = pages.currentBlockManager();
        ViewGroup root = (ViewGroup) page.getView();
        int children = root.getChildCount();
        // Putting the event directly skips gesture detection. On a free episode it likes, and it
        // adds a Lottie heart as the root's last child.
        page.putData("double_tap_event", new DoubleTapEvent(100, 300));
        assertTrue(item(page).currentEpisodeInfo.isLiked);
        assertTrue(root.getChildAt(root.getChildCount() - 1) instanceof LottieAnimationView);
        assertEquals(children + 1, root.getChildCount());

        // Page index 10 is a VIP episode, where a double tap leaves the like unset.
        pages.viewPager().setCurrentItem(10, false);
        idle(10);
        BlockManager vipPage = pages.currentBlockManager();
        assertTrue(item(vipPage).getVipStatus().isVip());
        vipPage.putData("double_tap_event", new DoubleTapEvent(100, 300));
        assertFalse(item(vipPage).currentEpisodeInfo.isLiked);
    }

    @Test
    public void draggingTheSeekBarSeeksClearsTheScreenAndStaysInTheVideo() throws Exception {
        ShortVideoPageView pages = open(101);
        BlockManager page = pages.currentBlockManager();
        View bar = page.getData(SeekBlock.class).getSeekBar();
        View overlay = page.getData(PlayerInfoBlock.class).getView();
        Player player = player(page);
        // Pressing the bar hides the overlay; dragging to twice the bar's width clamps at the end,
        // so the position equals the duration, and releasing brings the overlay back.
        bar.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 5));
        assertEquals(View.GONE, overlay.getVisibility());
        bar.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, bar.getWidth() * 2, 5));
        bar.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, bar.getWidth() * 2, 5));
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals(player.getDuration(), player.getCurrentPosition());

        // a horizontal drag over the video is handed to the bar
        page.putData("drag_seek_event", touch(MotionEvent.ACTION_MOVE, bar.getWidth() / 2f, 5));
        page.putData("drag_seek_event", touch(MotionEvent.ACTION_UP, bar.getWidth() / 2f, 5));
        assertEquals(player.getDuration() / 2, player.getCurrentPosition(), player.getDuration() / 50);
    }

    @Test
    public void bufferingShowsTheSpinnerLateAndWarnsAfterTenSeconds() throws Exception {
        ShortVideoPageView pages = open(101);
        BlockManager page = pages.currentBlockManager();
        StandInPlayer player = (StandInPlayer) player(page);
        View spinner = ((ViewGroup) page.getData(VideoView.class).getParent()).getChildAt(1);
        // The spinner stays hidden for at least 1000 ms of buffering and shows by 1600 ms. After
        // 10 more seconds a network warning toast appears, and ending buffering hides the spinner.
        player.startBuffering();
        idle(1000);
        assertEquals(View.GONE, spinner.getVisibility());
        idle(600);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        idle(10000);
        assertEquals("网络似乎有问题，请检查网络连接", ShadowToast.getTextOfLatestToast());
        player.endBuffering();
        assertEquals(View.GONE, spinner.getVisibility());
    }

    @Test
    public void theFilingNumberShowsForTheFirstFiveSeconds() throws Exception {
        ShortVideoPageView pages = open(101);
        BlockManager page = pages.currentBlockManager();
        ArrayList<View> found = new ArrayList<>();
        // Exactly one view carries the filing number; it is still visible at 4 s and gone by 5.5
        // s.
        page.getView().findViewsWithText(found, "备案号", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        idle(4000);
        assertEquals(View.VISIBLE, found.get(0).getVisibility());
        idle(1500);
        assertEquals(View.GONE, found.get(0).getVisibility());
    }

    @Test
    public void theEpisodePickerOpensOnThePlayingPageLoadsPagesLazilyAndPlaysTheChoice() throws Exception {
        ShortVideoPageView pages = open(101);
        // Jumping to episode 66 of drama 101 brings that episode's page to the front.
        activity.onClick(101, 66);
        waitFor(() -> pages.currentBlockManager() != null && item(pages.currentBlockManager()).playOrder == 66);
        BlockManager page = pages.currentBlockManager();
        assertEquals("第 66 集/共 75 集", ((TextView) page.getData(EpisodeBlock.class).getView()
                .findViewById(R.id.play_episode_text)).getText().toString());
        idle(500);
        page.getData(EpisodeBlock.class).getView().performClick();
        idle(100);
        ViewPager2 picker = activity.getSupportFragmentManager().findFragmentByTag("episodes").getView()
                .findViewById(R.id.episode_picker_pager);
        // The assertions imply 30 episodes per picker page: 75 episodes make pages 1–30, 31–60 and
        // 61–75. That gives 3 pages, and episode 66 sits on page index 2, which holds 15.
        assertEquals(3, picker.getAdapter().getItemCount());
        // it opens on the playing episode's page, which shows its episodes
        assertEquals(2, picker.getCurrentItem());
        waitFor(() -> lastPageGrid(picker).getAdapter().getItemCount() == 15);

        // a page whose episodes the player has not fetched loads them
        picker.setCurrentItem(0, false);
        idle(100);
        waitFor(() -> lastPageGrid(picker).getAdapter().getItemCount() == 30);
        RecyclerView firstPage = lastPageGrid(picker);
        firstPage.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitFor(() -> pages.currentBlockManager() != null && item(pages.currentBlockManager()).playOrder == 2);
        assertEquals(1, pages.viewPager().getCurrentItem());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("episodes"));
        // an open picker and its pages are made again after a restore, and the picker closes
        activity.openEpisodePage();
        idle(100);
        controller.recreate();
        idle(100);
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("episodes"));
    }

    /** The grid of the picker's page in front. */
    private static RecyclerView lastPageGrid(ViewPager2 picker) {
        // ViewPager2's first child is its internal RecyclerView, and the holder at the current
        // item is the page in front.
        RecyclerView pagesView = (RecyclerView) picker.getChildAt(0);
        View pageView = pagesView.findViewHolderForAdapterPosition(picker.getCurrentItem()).itemView;
        return pageView.findViewById(R.id.recycler_view);
    }

    @Test
    public void playTimeLeavesOutLoadingPausesAndReachesTheEventCollection() throws Exception {
        ShortVideoPageView pages = open(102);
        BlockManager page = pages.currentBlockManager();
        StandInPlayer player = (StandInPlayer) player(page);
        // 300 ms of real buffering is left out of stay_time. The seek to 100 ms before the end
        // lets the following idle finish the episode, so is_complete is true.
        player.startBuffering();
        Thread.sleep(300);
        player.endBuffering();
        player.seekTo(player.getDuration() - 100);
        idle(1000);
        JSONObject played = page.getData("track_play_time", JSONObject.class);
        assertEquals("102001", played.getString("juji_id"));
        assertTrue(played.getBoolean("is_complete"));
        long wall = Long.parseLong(played.getString("end_time")) - Long.parseLong(played.getString("start_time"));
        assertTrue(played.getLong("stay_time") <= wall - 300);
        // The same record must also reach the collected events as a track_play_time event.
        waitFor(() -> com.torbedor.stubserver.AppServer.collectedEvents().stream().anyMatch(event -> event.contains("\"topic\":\"track_play_time\"")
                && event.contains("\"juji_id\":\"102001\"") && event.contains("\"is_complete\":\"true\"")));
    }

    @Test
    public void neighboursArePreRenderedAndTheirEnginesHandedOver() throws Exception {
        ShortVideoPageView pages = open(101);
        MyStrategyManager strategy = pages.getStrategyManager();
        assertEquals(30, strategy.getSource().size());
        // The episode playing first has no pre-render success recorded. The next episode gets a
        // pre-render engine, and paging to it marks its render as a success.
        assertEquals(Boolean.FALSE, strategy.getRenderSuccess().get("101001"));
        waitFor(() -> pages.getPreRenderManager().getPreRenderEngine("101002") != null);
        pages.viewPager().setCurrentItem(1, false);
        idle(10);
        assertEquals(Boolean.TRUE, strategy.getRenderSuccess().get("101002"));

        // the per-page variant renders only for the page in front and ahead of the playing video
        DsStrategyManager ds = new DsStrategyManager();
        DsPreRenderManager dsManager = new DsPreRenderManager(ds, "store");
        dsManager.init(vid -> ds.getSourceIndex(vid, "store"));
        ds.setCurrentPage("store");
        ds.setSources("store", Arrays.asList(new StrategySource("a", "http://v/a", "ka"),
                new StrategySource("b", "http://v/b", "kb")));
        // The playing index is 1 ("b"), so a pre-render request for "a" at index 0, behind the
        // playing video, is declined and leaves no engine.
        ds.setPlayIndex(1);
        ds.setCurrentVid("b");
        dsManager.startPreRender(ds.getSource().get(0));
        Thread.sleep(200);
        assertNull(dsManager.getPreRenderEngine("a"));
    }

    @Test
    public void thePlayRecordTravelsInAParcel() {
        PlayerRecordData record = new PlayerRecordData("00:12", 90000L, 3);
        Parcel parcel = Parcel.obtain();
        // The record is written as a Parcelable, the parcel is rewound, and it is read back; the
        // copy must equal the original under equals.
        parcel.writeParcelable(record, 0);
        parcel.setDataPosition(0);
        assertEquals(record, parcel.readParcelable(PlayerRecordData.class.getClassLoader()));
        parcel.recycle();
    }
}
