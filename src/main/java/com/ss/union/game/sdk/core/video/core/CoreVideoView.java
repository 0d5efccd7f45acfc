/*
 * Wraps an Android MediaPlayer in a FrameLayout that hosts a render view, and steers it with two
 * fields: the state the player is in and the state the caller last asked for. Callers set a uri
 * and call start(); a player is opened only when a uri, a surface and a PLAYING target all exist,
 * so openVideo is retried from start() and from the surface-available callback. MediaPlayer
 * callbacks update the current state and forward events to one PlayerCallback, while a Handler
 * reports progress once a second during playback. Seeks, starts and stops asked for before
 * preparation ends are stored and carried out in onPrepared.
 */
package com.ss.union.game.sdk.core.video.core;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.ss.union.game.sdk.core.video.render.IRenderView;
import com.ss.union.game.sdk.core.video.render.RenderViewFactory;
import com.torbedor.iReader.app.APP;

import java.io.IOException;

import sudu.util.Logger;
import sudu.video.PlayerCallback;
import sudu.video.VideoController;

public class CoreVideoView extends FrameLayout implements VideoController {
    private static final String TAG = "CoreVideoView";

    /**
     * currentState follows what the MediaPlayer is actually doing; targetState keeps the caller's
     * last request, so later asynchronous events (prepare done, surface back, activity resumed)
     * can finish that request.
     */
    private int currentState = STATE_IDLE;
    private int targetState = STATE_IDLE;

    private Context context;
    private Uri videoUri;

    private IRenderView renderView;

    private int videoWidth;
    private int videoHeight;
    private MediaPlayer mediaPlayer;

    /**
     * isInPlaybackState treats PREPARED, PLAYING, PAUSED and COMPLETE as states where player calls
     * are allowed, and ERROR, IDLE and PREPARING as states where they are not. STOP_PENDING is
     * only ever stored in targetState, by releasePlayer while a prepare is running.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_COMPLETE = 5;
    private static final int STATE_STOP_PENDING = 6;


    /**
     * Becomes true in onPrepared after the listener's onPrepared call and false in openVideo;
     * releasePlayer leaves it as it is.
     */
    private boolean prepared = false;//是否初始化过
    private PlayerCallback playerListener;
    /**
     * Percent from 0 to 100, reset to 0 for each newly opened player.
     */
    private int bufferPercentage;
    private boolean seeking = false;
    private boolean buffering = false;
    private boolean muted = false;//是否静音
    private boolean looping = false;//是否循环播放
    private int layoutWidth;
    private int layoutHeight;

    /**
     * Zero means no seek is waiting, so a request for position 0 made before preparation cannot be
     * told apart from none.
     */
    private int pendingSeekPosition;//因为还没达到播放状态，准备进度 seekTo
    /**
     * -1 means not yet known; getDuration fills it and openVideo resets it for each new clip.
     */
    private int cachedDuration;

    /**
     * Rereads the size from the player instead of using w and h, and notifies only on a change:
     * 0x0 to 1280x720 fires once, a repeat of 1280x720 does not. The null check uses the field, so
     * events from a released player are dropped.
     */
    private MediaPlayer.OnVideoSizeChangedListener videoSizeListener = new MediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(MediaPlayer mediaPlayer, int w, int h) {
            Logger.log("onVideoSizeChanged w = " + w + " h = " + h);
            if (CoreVideoView.this.mediaPlayer == null) {
                return;
            }
            int videoWidth = mediaPlayer.getVideoWidth();
            int videoHeight = mediaPlayer.getVideoHeight();
            if (videoWidth != CoreVideoView.this.videoWidth || videoHeight != CoreVideoView.this.videoHeight) {
                CoreVideoView.this.videoWidth = mediaPlayer.getVideoWidth();
                CoreVideoView.this.videoHeight = mediaPlayer.getVideoHeight();
                if (playerListener != null) {
                    playerListener.onVideoSizeChanged(CoreVideoView.this.videoWidth,
                            CoreVideoView.this.videoHeight);
                }
            }
        }
    };

    /**
     * The state becomes PREPARED first so the seekTo and start calls below pass isInPlaybackState.
     * A seek stored during preparing is issued before start, so playback begins there:
     * seekTo(5000) while preparing stores 5000, here it is sent and cleared, then start() runs if
     * the target is PLAYING. A pending stop now releases fully, as the state is no longer
     * PREPARING. prepared is set after the listener call, so isPrepared() read inside that
     * callback still returns false.
     */
    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            currentState = STATE_PREPARED;
            Logger.log("MediaPlayer is onPrepared");
            //判断是否需要停止
            if (targetState == STATE_STOP_PENDING) {
                Logger.log("target state is stop go to stop");
                stop();
                return;
            }
            if (playerListener != null) {
                playerListener.onPrepared();
            }
            prepared = true;
            videoWidth = mediaPlayer.getVideoWidth();
            videoHeight = mediaPlayer.getVideoHeight();
            int seekToPosition = pendingSeekPosition;
            if (seekToPosition != 0) {
                seekTo(seekToPosition);
            }
            if (targetState == STATE_PLAYING) {
                start();
            }
        }
    };

    /**
     * Both states become COMPLETE, which still counts as a playback state, so start() can run the
     * player again. MediaPlayer does not report completion while looping is on, so looping clips
     * never reach this.
     */
    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            Logger.log("onCompletion");
            currentState = STATE_COMPLETE;
            targetState = STATE_COMPLETE;
            if (playerListener != null) {
                playerListener.onPlayCompletion();
            }

            stopProgressUpdates();
        }
    };
    /**
     * The message is picked by code: an IO or timeout extra gives the network text, a
     * progressive-playback what gives the device text, anything else the generic text, and the
     * codes are appended, e.g. what 1 and extra -1004 end in "(1,-1004)". The state is ERROR
     * before releasePlayer, so the release is never deferred. Returning true tells MediaPlayer the
     * error is handled, so it does not also call onCompletion.
     */
    private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
            Logger.log("onError " + what + " " + extra);
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;

            if (playerListener != null) {
                String errorMsg = "视频播放失败, ";
                if (extra == MediaPlayer.MEDIA_ERROR_IO ||
                        extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT) {
                    errorMsg = errorMsg + "网络出错";
                } else if (what == MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK) {
                    errorMsg = errorMsg + "抱歉，该视频不适合在此设备上播放。";
                } else {
                    errorMsg = errorMsg + "无法播放此视频。";
                }
                errorMsg = errorMsg + "(" + what + "," + extra + ")";

                playerListener.onError(what, errorMsg);
                Logger.log("error: " + errorMsg);
            }

            stopProgressUpdates();
            releasePlayer(true);
            return true;
        }
    };

    /**
     * Values above 95 are rounded up so the bar can show full: 97 is reported as 100, while 95
     * stays 95.
     */
    private MediaPlayer.OnBufferingUpdateListener bufferingListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            Logger.log("onBufferingUpdate " + percent);
            if (percent > 95) {
                percent = 100;
            }
            bufferPercentage = percent;
            if (playerListener != null) {
                playerListener.onBufferingUpdate(percent);
            }
        }
    };

    /**
     * Only the buffering start and end codes change the buffering flag; other info codes are
     * passed over. Returning false leaves the info unhandled.
     */
    private MediaPlayer.OnInfoListener infoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
            Logger.log("onInfo " + what + " " + extra);
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START || what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                buffering = what == MediaPlayer.MEDIA_INFO_BUFFERING_START;
            }
            if (playerListener != null) {
                switch (what) {
                    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                        Logger.log("onBlockStart");
                        playerListener.onBlockStart();
                        break;
                    case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                        Logger.log("onBlockEnd");
                        playerListener.onBlockEnd();
                        break;
                    default:
                        break;
                }
            }

            return false;
        }
    };

    /**
     * Clears the flag that seekTo sets, pairing each onSeekStart with an onSeekEnd.
     */
    private MediaPlayer.OnSeekCompleteListener seekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(MediaPlayer mediaPlayer) {
            Logger.log("onSeekComplete");
            seeking = false;
            if (playerListener != null) {
                playerListener.onSeekEnd();
            }
        }
    };

    /**
     * Each tick reschedules itself 1000 ms later while playing. Once the listener is gone or
     * playback stops it returns without rescheduling, which ends the chain, and start() begins a
     * new one. Positions of zero or less are reported as 0.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (playerListener == null || !isPlaying()) {
                return;
            }
            if (msg.what == 1) {
                int curPos = getCurrentPosition();
                int duration = getDuration();
                int bufferPercent = getBufferPercentage();
                if (curPos > 0) {
                    playerListener.onPlayProgress(curPos, duration, bufferPercent);
                } else {
                    playerListener.onPlayProgress(0, duration, bufferPercent);
                }
                sendEmptyMessageDelayed(1, 1000);
            }
        }
    };

    public CoreVideoView(@NonNull Context context) {
        this(context, null);
    }

    public CoreVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The black background shows until the first frame is drawn; initView then adds the render
     * view and its surface callbacks.
     */
    public CoreVideoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setBackgroundColor(Color.BLACK);
        initView();
    }

    private void initView() {
        Logger.log("start init");
        videoWidth = 0;
        videoHeight = 0;
        currentState = STATE_IDLE;
        targetState = STATE_IDLE;
        renderView = RenderViewFactory.create();
        View view = renderView.createView(context);
        // The render view fills the frame and is centred; the video size set through setLayoutSize
        // is given to it.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        addView(view, lp);
        renderView.setRenderViewCallback(new IRenderView.RenderViewCallback() {
            @Override
            public void onSurfaceChanged(int width, int height) {
                Logger.log("onRenderViewChange mVideoWidth = " + videoWidth + " mVideoHeight = " + videoHeight);
            }

            // A player already exists here only if it was opened on an earlier surface, so the new
            // surface is attached, SurfaceHolder first as in openVideo, and playback resumes if
            // the target is still PLAYING. With no player, a start() made before any surface
            // existed is completed through openVideo.
            @Override
            public void onSurfaceAvailable() {
                Logger.log("onRenderViewAvailable");
                if (mediaPlayer != null) {
                    if (renderView.getSurfaceHolder() != null) {
                        Logger.log("mMediaPlayer.setSurfaceViewHolder");
                        mediaPlayer.setDisplay(renderView.getSurfaceHolder());
                    } else if (renderView.getSurfaceTexture() != null) {
                        Logger.log("mMediaPlayer.setTextureViewSurface");
                        mediaPlayer.setSurface(renderView.getSurfaceTexture());
                    }
                    if (targetState == STATE_PLAYING) {
                        start();
                    }
                } else {
                    Logger.log("mMediaPlayer = null, try open video");
                    openVideo();
                }
            }

            @Override
            public void onSurfaceDestroyed() {
                Logger.log("onRenderViewDestroyed");
                //取消设置视频window防止后台播放
                if (mediaPlayer != null) {
                    try {
                        // This pauses the player directly, not through pause(): no onPause callback
                        // fires and targetState stays, so a playing video starts again once the
                        // surface is back.
                        mediaPlayer.pause();
                        if (currentState == STATE_PLAYING) {
                            currentState = STATE_PAUSED;
                        }
                        mediaPlayer.setDisplay(null);
                        mediaPlayer.setSurface(null);
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * While preparing, the player is not stopped now; the target becomes STOP_PENDING, and
     * onPrepared then calls stop(), which enters again in PREPARED and releases fully.
     * resetTargetState is false only from openVideo, which must keep the PLAYING target that asked
     * for the open. With no player nothing changes, including targetState.
     */
    private void releasePlayer(boolean resetTargetState) {

        if (mediaPlayer != null) {
            if (currentState != STATE_PREPARING) {
                Logger.log("release");
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
                currentState = STATE_IDLE;
                if (resetTargetState) {
                    targetState = STATE_IDLE;
                }
                videoWidth = 0;
                videoHeight = 0;
                buffering = false;
                stopProgressUpdates();
            } else {
                Logger.log("mediaPlayer is preparing wait release");
                targetState = STATE_STOP_PENDING;
            }
        }
    }

    private void openVideo() {
        Logger.log("openVideo");
        // 判断当前是否可以播放视频
        if (videoUri == null || renderView == null ||
                (renderView.getSurfaceTexture() == null &&
                        renderView.getSurfaceHolder() == null)) {
            Logger.log("openVideo, not ready, go return");
            return;
        }

        // A player is only created once start() has set the target to PLAYING. setVideoURI alone
        // just stores the uri; start() or a later surface-available callback opens it.
        if (targetState != STATE_PLAYING) {
            Logger.log("openVideo, mTargetState != STATE_PLAYING, go return");
            return;
        }

        Logger.log("openVideo: " + videoUri.toString());

        // Broadcasts a pause command on the music service command action so other music stops
        // before this video plays.
        Intent intent = new Intent("com.android.music.musicservicecommand");
        intent.putExtra("command", "pause");
        context.sendBroadcast(intent);

        // A player still preparing is being replaced, so it cannot wait for its onPrepared as
        // releasePlayer would have it; release is allowed in any state and drops its callbacks.
        if (mediaPlayer != null && currentState == STATE_PREPARING) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Passing false keeps targetState at PLAYING, which onPrepared needs in order to call
        // start().
        releasePlayer(false);

        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(preparedListener);
            mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
            // Cleared so getDuration does not return the previous clip's duration.
            cachedDuration = -1;
            mediaPlayer.setOnCompletionListener(completionListener);
            mediaPlayer.setOnErrorListener(errorListener);
            mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
            mediaPlayer.setOnInfoListener(infoListener);
            mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
            bufferPercentage = 0;

            // The data source is set before the surface and before prepareAsync, as MediaPlayer
            // needs a source before it can prepare.
            mediaPlayer.setDataSource(context, videoUri);
            if (renderView.getSurfaceHolder() != null) {
                mediaPlayer.setDisplay(renderView.getSurfaceHolder());
            } else if (renderView.getSurfaceTexture() != null) {
                mediaPlayer.setSurface(renderView.getSurfaceTexture());
            }
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setScreenOnWhilePlaying(true);
            // A new player starts at full volume, so the stored mute and looping settings are
            // applied to it here.
            if (muted) {
                mediaPlayer.setVolume(0, 0);
            }
            mediaPlayer.setLooping(looping);

            // The state becomes PREPARING only after prepareAsync returns; if a call above throws,
            // the catches below report it through errorListener.
            mediaPlayer.prepareAsync();
            currentState = STATE_PREPARING;
            prepared = false;
            if (playerListener != null) {
                playerListener.onPreparing();
            }
            Logger.log("onPreparing");
        } catch (IOException e) {
            String errorMsg = "Unable to open content: " + videoUri;
            // Setting STATE_ERROR first keeps releasePlayer from taking the deferred path if the
            // failure came after the state became PREPARING.
            currentState = STATE_ERROR;
            // MEDIA_ERROR_UNKNOWN with extra 0 takes the generic text, so the message ends in
            // "(1,0)".
            errorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return;
        } catch (IllegalArgumentException e) {
            String errorMsg = "Unable to open content: " + videoUri;
            currentState = STATE_ERROR;
            errorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return;
        } catch (Throwable e) {
            String errorMsg = "Unable to open content: " + videoUri;
            currentState = STATE_ERROR;
            errorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return;
        }
    }

    /**
     * Uses the application context and a null listener, so focus changes are not reported back;
     * any failure is logged and playback still starts.
     */
    private void requestAudioFocus() {
        try {
            AudioManager audioManager = (AudioManager) APP.getAppContext().getSystemService(
                    Context.AUDIO_SERVICE);
            audioManager.requestAudioFocus(
                    null,
                    AudioManager.STREAM_MUSIC
                    , AudioManager.AUDIOFOCUS_GAIN);
        } catch (Throwable e) {
            Logger.log("requestAudioFocus failure " + Log.getStackTraceString(e));
        }
    }

    /**
     * 是否处在播放状态
     */
    private boolean isInPlaybackState() {
        return (mediaPlayer != null && currentState != STATE_ERROR
                && currentState != STATE_IDLE && currentState != STATE_PREPARING);
    }

    /**
     * renderview is ok
     */
    private boolean isRenderViewReady() {
        // start() also needs this; when the view is not ready, start waits and onSurfaceAvailable
        // starts the player later.
        return renderView != null && renderView.isReady();
    }


    private void stopProgressUpdates() {
        // Removing every message also drops a tick already queued, so no progress arrives after a
        // stop, completion or error.
        progressHandler.removeCallbacksAndMessages(null);
    }


    @Override
    public boolean isSeeking() {
        return seeking;
    }

    @Override
    public void togglePlayback() {
        if (isPlaying()) {
            Logger.log("playOrPause pause");
            pause();
        } else {
            Logger.log("playOrPause play");
            start();
        }
    }

    @Override
    public boolean isPreparedFlag() {
        return prepared;
    }

    @Override
    public boolean isLooping() {
        return looping;
    }

    /**
     * pause() sets the target to PAUSED, so the target is written again afterwards as PLAYING,
     * letting onActivityResume restart the video. If nothing was playing the target stays PAUSED
     * and resume does nothing.
     */
    @Override
    public void onActivityPause() {
        Logger.log("activity call pause ");
        if (isInPlaybackState() && mediaPlayer.isPlaying()) {

            Logger.log("video is playing, pause video");
            pause();
            currentState = STATE_PAUSED;
            targetState = STATE_PLAYING;
        } else {
            targetState = STATE_PAUSED;
            Logger.log("video is not playing, don't need pause video");
        }
    }

    /**
     * The flag is kept so openVideo mutes the next player too.
     */
    @Override
    public void mute() {
        muted = true;
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(0, 0);
        }
    }

    /**
     * setMeasuredDimension only stores the size until the next measure pass, where onMeasure
     * replaces layoutWidth and layoutHeight with the measured values.
     */
    @Override
    public void setLayoutSize(int w, int h) {
        if (renderView != null) {
            renderView.setVideoSize(w, h);
        }
        layoutWidth = w;
        layoutHeight = h;

        setMeasuredDimension(w, h);
    }

    @Override
    public void unmute() {
        muted = false;
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(1, 1);
        }
    }

    @Override
    public boolean isMuted() {
        return muted;
    }

    @Override
    public void setPlayerListener(PlayerCallback listener) {
        this.playerListener = listener;
    }

    /**
     * Restarts only a player in a playback state with a positive duration whose target is PLAYING,
     * as left by onActivityPause when the video was playing.
     */
    @Override
    public void onActivityResume() {
        Logger.log("activity call resume");
        if (isInPlaybackState() && mediaPlayer.getDuration() > 0 &&
                targetState == STATE_PLAYING) {
            Logger.log("video is pause, mTargetState=playing, start play");
            start();
        } else {
            Logger.log("don't need to replay video");
        }
    }


    @Override
    public boolean canPause() {
        return prepared;
    }

    /**
     * Reports 0 when there is no player, so a stale percent from a released player is not shown.
     */
    @Override
    public int getBufferPercentage() {
        if (mediaPlayer != null) {
            return bufferPercentage;
        }

        return 0;
    }

    @Override
    public int getCurrentPosition() {
        if (isInPlaybackState()) {
            return mediaPlayer.getCurrentPosition();
        }

        return 0;
    }

    /**
     * Only positive values are cached, so a 0 or -1 from the player is asked again next call; a 60
     * second clip stores 60000 on the first call. Outside a playback state the cache is cleared
     * and -1 returned.
     */
    @Override
    public int getDuration() {
        if (isInPlaybackState()) {
            if (cachedDuration > 0) {
                return cachedDuration;
            }
            cachedDuration = mediaPlayer.getDuration();
            return cachedDuration;
        }

        cachedDuration = -1;
        return cachedDuration;
    }

    @Override
    public int getVideoHeight() {
        return videoHeight;
    }

    @Override
    public String getVideoPath() {
        return videoUri == null ? null : videoUri.toString();
    }

    /**
     * Uses the size from setLayoutSize or the last measure pass, falling back to the measured
     * height when that is zero.
     */
    @Override
    public int getVideoWidgetHeight() {
        return layoutHeight > 0 ? layoutHeight : getMeasuredHeight();
    }

    @Override
    public int getVideoWidgetWidth() {
        return layoutWidth > 0 ? layoutWidth : getMeasuredWidth();
    }

    @Override
    public int getVideoWidth() {
        return videoWidth;
    }

    @Override
    public boolean isComplete() {
        return currentState == STATE_COMPLETE;
    }

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    @Override
    public boolean isPrepared() {
        return prepared;
    }

    /**
     * Back, volume, menu and call keys are left to the parent. The headset hook and play/pause key
     * toggle playback and are consumed; the stop key pauses a playing video but is still passed to
     * super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isKeyCodeSupported = keyCode != KeyEvent.KEYCODE_BACK &&
                keyCode != KeyEvent.KEYCODE_VOLUME_UP &&
                keyCode != KeyEvent.KEYCODE_VOLUME_DOWN &&
                keyCode != KeyEvent.KEYCODE_MENU &&
                keyCode != KeyEvent.KEYCODE_CALL &&
                keyCode != KeyEvent.KEYCODE_ENDCALL;
        if (isInPlaybackState() && isKeyCodeSupported) {
            if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK ||
                    keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                if (mediaPlayer.isPlaying()) {
                    pause();
                } else {
                    start();
                }
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP && mediaPlayer.isPlaying()) {
                pause();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Stores the measured size so getVideoWidgetWidth and getVideoWidgetHeight follow the latest
     * layout.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        layoutWidth = getMeasuredWidth();
        layoutHeight = getMeasuredHeight();
    }

    @Override
    public void pause() {
        //记录目标方式
        targetState = STATE_PAUSED;
        // The target is already PAUSED, so a pause during preparing stops onPrepared from starting
        // playback. onPause is sent from any playback state, even PREPARED or COMPLETE, where the
        // player was not running.
        if (currentState == STATE_PAUSED) {
            Logger.log("pause, mCurrentState = paused, return");
            return;
        }
        if (isInPlaybackState()) {

            Logger.log("pause, isInPlaybackState=true, start pause");
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            if (playerListener != null) {
                playerListener.onPause();
            }
            currentState = STATE_PAUSED;
        } else {
            Logger.log("pause wait isInPlaybackState = true");
        }
    }

    /**
     * In a playback state the seek is sent at once and any stored position cleared; seeking stays
     * true until onSeekComplete. Otherwise the position is kept for onPrepared.
     */
    @Override
    public void seekTo(int millis) {
        if (isInPlaybackState()) {
            Logger.log("seekTo, isInPlaybackState=true, seekTo pos = " + millis);
            seeking = true;
            if (playerListener != null) {
                playerListener.onSeekStart();
            }
            mediaPlayer.seekTo(millis);
            pendingSeekPosition = 0;
        } else {
            pendingSeekPosition = millis;
            Logger.log("seekTo, isInPlaybackState=false, record pos = " + millis);
        }
    }

    @Override
    public void setAspectRatio(float proportion) {

    }

    @Override
    public void setLoopingPlay(boolean looping) {
        this.looping = looping;
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(looping);
        }

    }

    /**
     * A null or empty path is ignored; any other is parsed as a uri.
     */
    @Override
    public void setVideoPath(String path) {
        Logger.log("setVideoPath String");
        if (path != null && path.length() > 0) {
            setVideoURI(Uri.parse(path));
        } else {
            Logger.log("setVideoPath failure path is empty");
        }

    }

    /**
     * Stores the uri and drops a stored seek, then tries openVideo, which opens right away only if
     * the target is already PLAYING, e.g. when switching clips while playing.
     */
    @Override
    public void setVideoURI(Uri uri) {
        Logger.log("setVideoPath uri");
        if (uri == null) {
            Logger.log("setVideoPath failure uri is null");
            return;
        }

        videoUri = uri;
        pendingSeekPosition = 0;
        openVideo();
        requestLayout();
        invalidate();
    }

    @Override
    public void start() {
        // The target is set first because openVideo proceeds only when it is PLAYING. If the
        // player is ready, playback starts now; if it is preparing, onPrepared starts it; if the
        // surface is not ready, onSurfaceAvailable does; with no player, openVideo creates one.
        targetState = STATE_PLAYING;
        if (currentState == STATE_PLAYING) {
            Logger.log("start, mCurrentState = playing, return");
            return;
        }
        if (isInPlaybackState() && isRenderViewReady()) {
            Logger.log("start, isInPlaybackState=true, start play");
            requestAudioFocus();
            mediaPlayer.start();
            currentState = STATE_PLAYING;
            if (playerListener != null) {
                playerListener.onPlay();
            }
            // The first progress tick comes 100 ms after playback starts. Later ticks come every
            // second. A tick still queued from before a pause is dropped, so only one chain runs.
            progressHandler.removeMessages(1);
            progressHandler.sendEmptyMessageDelayed(1, 100);
        } else {
            Logger.log("start wait isInPlaybackState = true");
            if (mediaPlayer == null) {
                openVideo();
            }
        }

    }

    @Override
    public boolean isPaused() {
        return currentState == STATE_PAUSED;
    }

    @Override
    public void resume() {
        start();
    }

    /**
     * seekTo(0) rewinds a player in a playback state; without one it just clears a stored seek, so
     * the newly opened clip starts from the beginning.
     */
    @Override
    public void replay() {
        seekTo(0);
        start();
    }

    @Override
    public boolean isBuffering() {
        return buffering;
    }

    /**
     * This player plays at normal speed only (getSpeed).
     */
    @Override
    public void setSpeed(float speed) {
    }

    /**
     * Like stop(), a release while preparing is deferred through STOP_PENDING until onPrepared.
     */
    @Override
    public void release() {
        releasePlayer(true);
    }


    @Override
    public float getSpeed() {
        return 1.0f;
    }

    @Override
    public void stop() {
        Logger.log("stop");
        releasePlayer(true);
    }
}
