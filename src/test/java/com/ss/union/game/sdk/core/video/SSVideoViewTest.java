/*
 * Robolectric tests for SSVideoView. The view holds a SurfaceView (the first child of its first
 * child) and a spinner (its second child) over a MediaPlayer. setUp registers a 10-second media
 * item for PATH with ShadowMediaPlayer so that preparing succeeds, and keeps each newly created
 * MediaPlayer in `player`. It also records every PlayerCallback method name in `events` through a
 * dynamic proxy. Tests then fake the surface lifecycle and fire the shadow player's listeners by
 * hand.
 */
package com.ss.union.game.sdk.core.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.torbedor.iReader.app.StandInTest;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import sudu.video.PlayerCallback;

@RunWith(RobolectricTestRunner.class)
public class SSVideoViewTest extends StandInTest {
    private static final String PATH = "file:///sdcard/ad.mp4";
    private final List<String> events = new ArrayList<>();
    private Activity activity;
    private SSVideoView view;
    private MediaPlayer player;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // MediaInfo(10000, 0) gives a 10000 ms duration and no preparation delay, so a single
        // idle(0) completes prepare.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.parse(PATH)), new ShadowMediaPlayer.MediaInfo(10000, 0));
        // Each new player overwrites the field, so tests that replace players must save the
        // earlier instance before it is overwritten.
        ShadowMediaPlayer.setCreateListener((p, shadow) -> player = p);
        view = new SSVideoView(activity);
        activity.setContentView(view);
        view.setPlayerListener((PlayerCallback) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{PlayerCallback.class},
                (proxy, method, args) -> events.add(method.getName())));
        idle(100);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private SurfaceView surfaceView() {
        return (SurfaceView) ((ViewGroup) view.getChildAt(0)).getChildAt(0);
    }

    /** The device creates or destroys the video's surface. */
    private void surface(boolean created) {
        SurfaceHolder holder = surfaceView().getHolder();
        // The callback list is copied so that a callback which registers or removes itself during
        // the loop does not disturb the iteration.
        for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(surfaceView()).getFakeSurfaceHolder().getCallbacks())) {
            if (created) {
                callback.surfaceCreated(holder);
            } else {
                callback.surfaceDestroyed(holder);
            }
        }
    }

    private View spinner() {
        return view.getChildAt(1);
    }

    private void play() {
        // The order matters: the surface exists before the path is set, start is requested, and
        // idle(0) then lets the asynchronous prepare finish.
        surface(true);
        view.setVideoPath(PATH);
        view.start();
        idle(0);
    }

    @Test
    public void itPlaysTheVideoWithTheSpinnerWhilePreparingProgressTicksAudioFocusAndFitsItsHeight() {
        surface(true);
        view.setVideoPath(PATH);
        view.start();
        // Between start and the end of prepare the spinner shows; it is hidden once playback
        // begins.
        assertEquals(View.VISIBLE, spinner().getVisibility());
        idle(0);
        assertTrue(view.isPlaying());
        assertEquals(View.GONE, spinner().getVisibility());
        assertNotNull(shadowOf((AudioManager) activity.getApplicationContext().getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest());
        // 1100 ms is long enough for at least one progress tick to reach the callback.
        idle(1100);
        assertTrue(events.contains("onPlayProgress"));
        assertEquals(10000, view.getDuration());

        // The shadow offers no setter for the video size, so the fields are set by reflection and
        // the size listener is then invoked directly.
        ReflectionHelpers.setField(shadowOf(player), "videoWidth", 1920);
        ReflectionHelpers.setField(shadowOf(player), "videoHeight", 1080);
        MediaPlayer.OnVideoSizeChangedListener sizeListener = ReflectionHelpers.getField(player, "mOnVideoSizeChangedListener");
        sizeListener.onVideoSizeChanged(player, 1920, 1080);
        idle(0);
        assertTrue(view.getMeasuredHeight() > 0);
        // The video is fitted to the view's height, with width = 1920/1080 × height. For example,
        // a height of 540 gives a width of 960.
        assertEquals((int) (1920f / 1080 * view.getMeasuredHeight()), surfaceView().getLayoutParams().width);
        assertEquals(view.getMeasuredHeight(), surfaceView().getLayoutParams().height);
    }

    @Test
    public void itPlaysOnWhenTheSurfaceOrTheActivityComesBack() {
        play();
        // Losing the surface pauses playback, and getting it back resumes it.
        surface(false);
        assertFalse(view.isPlaying());
        surface(true);
        assertTrue(view.isPlaying());

        view.onActivityPause();
        assertFalse(view.isPlaying());
        view.onActivityResume();
        assertTrue(view.isPlaying());

        // a new path while the last one's player still prepares replaces that player
        view.setVideoPath(PATH);
        MediaPlayer preparing = player;
        view.setVideoPath(PATH);
        idle(0);
        assertTrue(view.isPlaying());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(preparing).getState());
    }

    @Test
    public void seeksAndStallsShowTheSpinnerUntilTheyEndAndAnEarlySeekWaitsForThePlayer() {
        surface(true);
        view.setVideoPath(PATH);
        // A seek issued before the player is prepared is held and applied once it is ready, so the
        // position ends at 3000.
        view.seekTo(3000);
        view.start();
        idle(0);
        assertEquals(3000, view.getCurrentPosition());
        assertTrue(events.contains("onSeekEnd"));
        assertEquals(View.GONE, spinner().getVisibility());

        // Buffering start and end toggle both isBuffering and the spinner.
        shadowOf(player).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        assertTrue(view.isBuffering());
        assertEquals(View.VISIBLE, spinner().getVisibility());
        shadowOf(player).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
        assertFalse(view.isBuffering());
        assertEquals(View.GONE, spinner().getVisibility());

        // a release during a stall ends the spinner
        shadowOf(player).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        view.release();
        assertEquals(View.GONE, spinner().getVisibility());
    }

    @Test
    public void theEndIsReportedAndReplayedAndAnErrorSaysWhatWentWrong() {
        play();
        shadowOf(player).invokeCompletionListener();
        assertTrue(view.isComplete());
        assertTrue(events.contains("onPlayCompletion"));
        view.replay();
        assertTrue(view.isPlaying());

        List<String> errors = new ArrayList<>();
        // This listener records only onError's message argument; for every other method the lambda
        // just returns false.
        view.setPlayerListener((PlayerCallback) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{PlayerCallback.class},
                (proxy, method, args) -> "onError".equals(method.getName()) && errors.add((String) args[1])));
        // MEDIA_ERROR_UNKNOWN is 1 and MEDIA_ERROR_IO is -1004, and both codes appear in the
        // message. After the error the view reports a duration of -1.
        shadowOf(player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        assertEquals("视频播放失败, 网络出错(1,-1004)", errors.get(0));
        assertFalse(view.isPlaying());
        assertEquals(-1, view.getDuration());
    }
}
