/*
 * Wraps a CoreVideoView in a black FrameLayout with a centred rotating loading spinner, and
 * implements VideoController by forwarding each call to that inner player. The constructor builds
 * the views and then registers one internal PlayerCallback on the player. That callback shows or
 * hides the spinner, rescales the player when the video size changes, and then relays every event
 * to the listener given through setPlayerListener. Size changes are posted to the inner view's
 * message queue and use measured sizes of this view or its parent, so they only have an effect
 * after a measure pass.
 */
package com.ss.union.game.sdk.core.video;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ss.union.game.sdk.core.video.core.CoreVideoView;

import sudu.util.Logger;
import sudu.video.PlayerCallback;
import sudu.video.VideoController;

public class SSVideoView extends FrameLayout implements VideoController {
    /**
     * Kept for view creation and dpToPx; it must be set before initViews runs, because both read
     * this field.
     */
    private Context context;

    /**
     * player and videoContainer end up as the same CoreVideoView: player is used for control calls
     * and setLayoutSize, videoContainer for layout parameters and post.
     */
    private VideoController player;
    private View videoContainer;

    private ImageView loadingView;
    /**
     * Created lazily by showLoading and dropped by hideLoading, so every new loading phase starts
     * a fresh rotation from 0 degrees.
     */
    private ObjectAnimator loadingAnimator;
    /**
     * Stays null until setPlayerListener is called; every relay checks for null, so earlier events
     * are only handled internally.
     */
    private PlayerCallback externalListener;
    /**
     * The only callback registered on the inner player. Preparing, seek start and block start show
     * the spinner; prepared, seek end, block end and error hide it; the other events are only
     * logged and relayed.
     */
    private PlayerCallback playerListener = new PlayerCallback() {
        @Override
        public void onPreparing() {
            Logger.log("video view state onPreparing");
            showLoading();
            if (externalListener != null) {
                externalListener.onPreparing();
            }
        }

        @Override
        public void onSeekEnd() {
            Logger.log("video view state onSeekEnd");
            hideLoading();
            if (externalListener != null) {
                externalListener.onSeekEnd();
            }
        }

        @Override
        public void onBlockEnd() {
            Logger.log("video view state onBlockEnd");
            hideLoading();
            if (externalListener != null) {
                externalListener.onBlockEnd();
            }
        }

        @Override
        public void onBlockStart() {
            Logger.log("video view state onBlockStart");
            showLoading();
            if (externalListener != null) {
                externalListener.onBlockStart();
            }
        }

        @Override
        public void onBufferingUpdate(int bufferPercent) {

            Logger.log("video view state onPreparing");
            if (externalListener != null) {
                externalListener.onBufferingUpdate(bufferPercent);
            }

        }

        @Override
        public void onPlayCompletion() {

            Logger.log("video view state onPlayCompletion");
            if (externalListener != null) {
                externalListener.onPlayCompletion();
            }

        }

        @Override
        public void onPlayProgress(int currentTime, int duration, int percent) {

            Logger.log("video view state onPlayProgress");
            if (externalListener != null) {
                externalListener.onPlayProgress(currentTime, duration, percent);
            }

        }

        @Override
        public void onSeekStart() {
            Logger.log("video view state onSeekStart");
            showLoading();
            if (externalListener != null) {
                externalListener.onSeekStart();
            }
        }

        @Override
        public void onPrepared() {
            Logger.log("video view state onPrepared");
            hideLoading();
            if (externalListener != null) {
                externalListener.onPrepared();
            }
        }

        @Override
        public void onVideoSizeChanged(int videoWidth, int videoHeight) {
            Logger.log("video view state onVideoSizeChange");
            // The view is refitted to the new video size before the external listener hears of it.
            adjustWidthToRatio(videoWidth, videoHeight);
            if (externalListener != null) {
                externalListener.onVideoSizeChanged(videoWidth, videoHeight);
            }
        }

        @Override
        public void onError(int errorCode, String errorMsg) {
            Logger.log("video view state onError");
            // Hiding the spinner on error stops the endless rotation when no prepared or seek-end
            // event follows.
            hideLoading();
            if (externalListener != null) {
                externalListener.onError(errorCode, errorMsg);
            }
        }

        @Override
        public void onPause() {
            Logger.log("video view state onPause");
            if (externalListener != null) {
                externalListener.onPause();
            }
        }

        @Override
        public void onPlay() {

            Logger.log("video view state onPlay");
            if (externalListener != null) {
                externalListener.onPlay();
            }
        }

    };

    public SSVideoView(@NonNull Context context) {
        this(context, null);
    }

    public SSVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * setContext must come first because initViews and dpToPx read the field, and registerListener
     * must come last because player is only assigned inside initViews.
     */
    public SSVideoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setContext(context);
        initViews();
        registerListener();
    }

    /**
     * Rounds to the nearest pixel, e.g. 40dp at density 2.75 gives 40 * 2.75 + 0.5 = 110.5, cast
     * down to 110; with no context the dp value is returned truncated.
     */
    private int dpToPx(float dp) {
        if (context == null) {
            return (int) dp;
        }
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    private void initViews() {
        setBackgroundColor(Color.BLACK);


        // The video view fills this layout and is added first, so it is drawn below the spinner.
        CoreVideoView coreVideoView = new CoreVideoView(context);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.gravity = android.view.Gravity.CENTER;
        coreVideoView.setLayoutParams(lp);
        addView(coreVideoView);

        // The spinner is 40dp square, centred, and starts GONE until the player reports a loading
        // state.
        loadingView = new ImageView(context);
        loadingView.setVisibility(GONE);
        LayoutParams loadingLp = new LayoutParams(dpToPx(40), dpToPx(40));
        loadingLp.gravity = android.view.Gravity.CENTER;
        loadingView.setLayoutParams(loadingLp);
        loadingView.setImageResource(ResourceHelper.getDrawableId("lg_ic_video_loading"));
        addView(loadingView, loadingLp);

        // Both references are assigned only after the views exist, so every forwarding method
        // below sees a non-null player once construction finishes.
        player = coreVideoView;
        videoContainer = coreVideoView;
    }

    /**
     * Keeps this view's measured height and derives the width from the video's aspect ratio.
     * Example: a 1280x720 video in a 1080x600 container gives ratio 1.777 and width (int) 1066.6 =
     * 1066. In a 400x600 container the same video still gets width 1066, wider than the container.
     * Only the player's layout size changes, not its layout params.
     */
    private void adjustWidthToRatio(int videoWidth, int videoHeight) {
        if (videoWidth <= 0 || videoHeight <= 0) {
            return;
        }
        // 获取容器的尺寸
        int containerW = getMeasuredWidth();
        int containerH = getMeasuredHeight();

        // Before the first measure pass both sizes are 0, so nothing is applied; onSizeChanged
        // repeats the fit once a real size exists.
        if (containerW <= 0 || containerH <= 0) {
            return;
        }

        // 默认以高度为基准计算视频宽度
        float ratio = (float) videoWidth / videoHeight;

        // 调整模式：以容器高度为基准，计算视频宽度
        int finalH = containerH;
        int finalW = (int) (ratio * finalH);

        // The size is applied later from the inner view's queue, not inside the callback or
        // onSizeChanged that triggered it.
        videoContainer.post(new Runnable() {
            @Override
            public void run() {
                player.setLayoutSize(finalW, containerH);
            }
        });
    }

    private void setContext(Context context) {
        this.context = context;
    }

    /**
     * Gives the video view the parent's full measured size and ignores the aspect ratio; the video
     * dimensions are only checked for being positive.
     */
    private void resizeToParent(int videoW, int videoH) {
        View parent = (View) getParent();
        if (videoW <= 0 || videoH <= 0 || parent == null) {
            return;
        }

        int finalW = parent.getMeasuredWidth();
        int finalH = parent.getMeasuredHeight();
        if (finalW <= 0 || finalH <= 0) {
            return;
        }

        videoContainer.post(new Runnable() {
            @Override
            public void run() {
                // The cast holds because the inner view was added to this FrameLayout with
                // FrameLayout.LayoutParams.
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) videoContainer.getLayoutParams();
                lp.width = finalW;
                lp.height = finalH;
                videoContainer.setLayoutParams(lp);
                player.setLayoutSize(finalW, finalH);
            }
        });
    }

    private void registerListener() {
        player.setPlayerListener(playerListener);
    }

    /**
     * Calling it repeatedly makes the spinner visible again but does not restart a running
     * rotation. Any Throwable is swallowed, so a UI failure never escapes into the player
     * callback.
     */
    private void showLoading() {
        try {
            if (loadingView != null) {
                loadingView.setVisibility(VISIBLE);
            }
            if (loadingAnimator == null) {
                // One full turn every 1500 ms at constant speed, repeated until hideLoading
                // cancels it.
                loadingAnimator = ObjectAnimator.ofFloat(loadingView, "rotation", 0f, 360f);
                loadingAnimator.setDuration(1500);
                loadingAnimator.setInterpolator(new LinearInterpolator());
                loadingAnimator.setRepeatCount(ValueAnimator.INFINITE);
            }
            if (!loadingAnimator.isRunning()) {
                loadingAnimator.start();
            }
        } catch (Throwable t) {

        }
    }

    /**
     * Scales the video so that it covers the parent: one side matches the parent and the other
     * meets or exceeds it. Example: a 1920x1080 video in a 1080x1920 parent has ratio 0.5625;
     * 1920/1080 = 1.777 > 0.5625, so height is 1920 and width is (int) (1920 / 0.5625) = 3413.
     */
    private void fitParentByRatio(int videoWidth, int videoHeight) {

        View parent = (View) getParent();
        if (videoWidth <= 0 || videoHeight <= 0 || parent == null) {
            return;
        }

        int finalW;
        int finalH;

        int pw = parent.getMeasuredWidth();
        int ph = parent.getMeasuredHeight();
        if (pw <= 0 || ph <= 0) {
            return;
        }

        // This ratio is height over width, the reverse of the one used in adjustWidthToRatio.
        float ratio = (1f * videoHeight) / videoWidth;

        if ((1f * ph) / pw > ratio) {
            // 以高度为基准，计算宽度
            finalH = ph;
            finalW = (int) (ph / ratio);
        } else {
            // 以宽度为基准，计算高度
            finalW = pw;
            finalH = (int) (pw * ratio);
        }

        videoContainer.post(new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) videoContainer.getLayoutParams();
                lp.width = finalW;
                lp.height = finalH;
                videoContainer.setLayoutParams(lp);
                player.setLayoutSize(finalW, finalH);
            }
        });
    }

    /**
     * The animator is cancelled and discarded, so the next showLoading builds a new one; calling
     * this while nothing is showing only sets GONE again.
     */
    private void hideLoading() {
        try {
            if (loadingView != null) {
                loadingView.setVisibility(GONE);
            }
            if (loadingAnimator != null) {
                loadingAnimator.cancel();
                loadingAnimator = null;
            }
        } catch (Throwable t) {

        }
    }

    /**
     * This and the VideoController methods after it forward to the inner player and return false,
     * 0 or null only if player is null.
     */
    @Override
    public boolean isPaused() {
        if (player != null) {
            return player.isPaused();
        }
        return false;
    }

    @Override
    public void resume() {
        if (player != null) {
            player.resume();
        }
    }

    @Override
    public boolean isBuffering() {
        if (player != null) {
            return player.isBuffering();
        }
        return false;
    }

    @Override
    public boolean isSeeking() {
        if (player != null) {
            return player.isSeeking();
        }
        return false;
    }

    @Override
    public void setSpeed(float speed) {
        if (player != null) {
            player.setSpeed(speed);
        }
    }

    @Override
    public void release() {
        if (player != null) {
            player.release();
        }
        // As in stop, the spinner and its endless rotation end here, whatever the player sends.
        hideLoading();
    }

    @Override
    public void replay() {
        if (player != null) {
            player.replay();
        }
    }

    @Override
    public void togglePlayback() {
        if (player != null) {
            player.togglePlayback();
        }
    }

    @Override
    public boolean isPreparedFlag() {
        if (player != null) {
            return player.isPreparedFlag();
        }
        return false;
    }

    @Override
    public void onActivityPause() {
        if (player != null) {
            player.onActivityPause();
        }
    }

    @Override
    public void onActivityResume() {
        if (player != null) {
            player.onActivityResume();
        }
    }

    @Override
    public boolean isMuted() {
        if (player != null) {
            return player.isMuted();
        }
        return false;
    }

    @Override
    public void setAspectRatio(float proportion) {
        if (player != null) {
            player.setAspectRatio(proportion);
        }
    }

    @Override
    public void setLayoutSize(int width, int height) {
        if (player != null) {
            player.setLayoutSize(width, height);
        }
    }

    @Override
    public void mute() {
        if (player != null) {
            player.mute();
        }
    }

    @Override
    public boolean isLooping() {
        if (player != null) {
            return player.isLooping();
        }
        return false;
    }

    /**
     * The listener is stored here rather than passed to the inner player, which keeps the internal
     * callback; a new call replaces the previous listener, and null stops all relays.
     */
    @Override
    public void setPlayerListener(PlayerCallback listener) {
        externalListener = listener;
    }

    @Override
    public void unmute() {
        if (player != null) {
            player.unmute();
        }
    }

    @Override
    public boolean canPause() {
        if (player != null) {
            return player.canPause();
        }
        return false;
    }

    @Override
    public int getBufferPercentage() {
        if (player != null) {
            return player.getBufferPercentage();
        }
        return 0;
    }

    @Override
    public int getCurrentPosition() {
        if (player != null) {
            return player.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public int getDuration() {
        if (player != null) {
            return player.getDuration();
        }
        return 0;
    }

    @Override
    public float getSpeed() {
        if (player != null) {
            return player.getSpeed();
        }
        return 0;
    }

    @Override
    public int getVideoHeight() {
        if (player != null) {
            return player.getVideoHeight();
        }
        return 0;
    }

    @Override
    public String getVideoPath() {
        if (player != null) {
            return player.getVideoPath();
        }
        return null;
    }

    @Override
    public int getVideoWidgetHeight() {
        if (player != null) {
            return player.getVideoWidgetHeight();
        }
        return 0;
    }

    @Override
    public int getVideoWidgetWidth() {
        if (player != null) {
            return player.getVideoWidgetWidth();
        }
        return 0;
    }

    @Override
    public int getVideoWidth() {
        if (player != null) {
            return player.getVideoWidth();
        }
        return 0;
    }

    @Override
    public boolean isComplete() {
        if (player != null) {
            return player.isComplete();
        }
        return false;
    }

    @Override
    public boolean isPlaying() {
        if (player != null) {
            return player.isPlaying();
        }
        return false;
    }

    @Override
    public boolean isPrepared() {
        if (player != null) {
            return player.isPrepared();
        }
        return false;
    }

    /**
     * Refits only when the size has really changed and the video dimensions are known. The
     * external listener then receives onVideoSizeChanged with the current video size, so it can
     * arrive on layout changes as well as on real video size changes.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (w == oldw && h == oldh) {
            return;
        }

        if (player != null) {
            int videoW = player.getVideoWidth();
            int videoH = player.getVideoHeight();
            // Before the player reports any dimensions, both values are 0; the fit is then left to
            // the onVideoSizeChanged callback.
            if (videoW != 0 && videoH != 0) {
                adjustWidthToRatio(player.getVideoWidth(), player.getVideoHeight());
                if (externalListener != null) {
                    externalListener.onVideoSizeChanged(player.getVideoWidth(), player.getVideoHeight());
                }
            }
        }

    }

    @Override
    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    @Override
    public void seekTo(int msec) {
        if (player != null) {
            player.seekTo(msec);
        }
    }

    @Override
    public void setLoopingPlay(boolean loop) {
        if (player != null) {
            player.setLoopingPlay(loop);
        }
    }

    /**
     * The spinner is not shown here; it appears only when the player reports onPreparing.
     */
    @Override
    public void setVideoPath(String videoPath) {
        if (player != null) {
            player.setVideoPath(videoPath);
        }
    }

    @Override
    public void setVideoURI(Uri uri) {
        if (player != null) {
            player.setVideoURI(uri);
        }
    }

    @Override
    public void start() {
        if (player != null) {
            player.start();
        }

    }

    /**
     * The spinner is hidden after stopping because no prepared, seek-end or block-end event may
     * follow to hide it.
     */
    @Override
    public void stop() {
        if (player != null) {
            player.stop();
        }
        hideLoading();
    }
}
