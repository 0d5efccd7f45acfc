/**
 * STAND-IN for the player kit's player implementation (the real SDK can't be had here): keeps state, position and
 * duration on the main looper's clock and sends the player events, with no decoding and no network.
 */
package com.bytedance.playerkit.player.playback;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.bytedance.playerkit.player.Player;
import com.bytedance.playerkit.player.PlayerEvent;
import com.bytedance.playerkit.player.event.InfoBufferingUpdate;
import com.bytedance.playerkit.player.event.InfoProgressUpdate;
import com.bytedance.playerkit.player.source.MediaSource;
import com.bytedance.playerkit.utils.event.Dispatcher;
import com.bytedance.playerkit.utils.event.Event;

/**
 * A player that only pretends to play. {@link #start()} prepares (1002 + 1001), then on the main looper becomes
 * prepared (1003 + 1001) and starts (2004, then 3004 the first time). While playing, the position follows
 * {@link SystemClock#uptimeMillis()} (which Robolectric moves with idleFor) and a progress event (3012) is sent
 * every 500 ms; at the duration it completes (2008). The position does not move while buffering. The duration is
 * the media source's; a source without one (0 or less) plays without end. Every event's owner is this player, and
 * all events go to the controller's dispatcher. Use it on the main thread.
 *
 * <p>{@link #startBuffering()}, {@link #endBuffering()} and {@link #bufferingUpdate(int)} simulate the network
 * for tests and runs (reach them by casting {@code videoView.player()}).
 */
public class StandInPlayer implements Player {

    /** The interval between progress events, in ms. */
    static final long PROGRESS_INTERVAL_MS = 500;

    private static final int IDLE = 0;
    private static final int PREPARING = 1;
    private static final int PREPARED = 2;
    private static final int STARTED = 3;
    private static final int PAUSED = 4;
    private static final int COMPLETED = 5;
    private static final int STOPPED = 6;
    private static final int RELEASED = 7;

    private final MediaSource source;
    private final Dispatcher dispatcher;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private int state = IDLE;
    private boolean buffering;
    private boolean pauseWhenPrepared;
    private boolean firstFrameShown;
    /** The position at {@link #baseUptime}, in ms. */
    private long position;
    /** The uptime from which the position moves on while playing. */
    private long baseUptime;

    private final Runnable prepared = new Runnable() {
        @Override
        public void run() {
            onPrepared();
        }
    };

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            onTick();
        }
    };

    StandInPlayer(MediaSource source, Dispatcher dispatcher) {
        this.source = source;
        this.dispatcher = dispatcher;
    }

    // ---- Player ----

    @Override
    public boolean isPaused() {
        return state == PAUSED;
    }

    @Override
    public boolean isBuffering() {
        return buffering;
    }

    @Override
    public boolean isPreparing() {
        return state == PREPARING;
    }

    @Override
    public boolean isInPlaybackState() {
        return state == PREPARED || state == STARTED || state == PAUSED || state == COMPLETED;
    }

    @Override
    public boolean isCompleted() {
        return state == COMPLETED;
    }

    @Override
    public boolean isStartWhenPrepared() {
        return true;
    }

    /**
     * Prepares when idle or stopped; while preparing, cancels an earlier pause; resumes when paused or prepared;
     * restarts from 0 when completed. Sends 2004 whenever playback (re)starts.
     */
    @Override
    public void start() {
        switch (state) {
            case IDLE:
            case STOPPED:
                prepare();
                break;
            case PREPARING:
                pauseWhenPrepared = false;
                break;
            case COMPLETED:
                position = 0;
                play();
                break;
            case PREPARED:
            case PAUSED:
                play();
                break;
            default:
                break;
        }
    }

    /** Pauses playback (2005). Called while preparing, the player stays paused once prepared. */
    @Override
    public void pause() {
        if (state == PREPARING) {
            pauseWhenPrepared = true;
        } else if (state == STARTED || state == PREPARED) {
            position = livePosition();
            handler.removeCallbacks(tick);
            state = PAUSED;
            dispatch(new Event(PlayerEvent.ACTION_PAUSE, this));
        }
    }

    /** Moves to {@code position} clamped to [0, duration]: 3010, then 3011. Ignored once stopped or released. */
    @Override
    public void seekTo(long position) {
        if (state == STOPPED || state == RELEASED) {
            return;
        }
        long target = Math.max(0, position);
        long duration = getDuration();
        if (duration > 0) {
            target = Math.min(target, duration);
        }
        dispatch(new Event(PlayerEvent.INFO_SEEKING_START, this));
        this.position = target;
        baseUptime = SystemClock.uptimeMillis();
        if (state == STARTED) {
            scheduleTick();
        }
        dispatch(new Event(PlayerEvent.INFO_SEEK_COMPLETE, this));
    }

    @Override
    public long getCurrentPosition() {
        return livePosition();
    }

    @Override
    public long getDuration() {
        return Math.max(0, source.getDuration());
    }

    /** 100 once prepared (the stand-in has the whole media at hand), 0 before. */
    @Override
    public int getBufferedPercentage() {
        return isInPlaybackState() ? 100 : 0;
    }

    // ---- network simulation ----

    /** Buffering starts: isBuffering becomes true, then 3007 and 1001. The position stops moving. */
    public void startBuffering() {
        if (buffering || state == RELEASED) {
            return;
        }
        position = livePosition();
        baseUptime = SystemClock.uptimeMillis();
        buffering = true;
        dispatch(new Event(PlayerEvent.INFO_BUFFERING_START, this));
        dispatch(new Event(PlayerEvent.STATE_CHANGED, this));
    }

    /** Buffering ends: isBuffering becomes false, then 3008 and 1001. The position moves on from here. */
    public void endBuffering() {
        if (!buffering || state == RELEASED) {
            return;
        }
        buffering = false;
        baseUptime = SystemClock.uptimeMillis();
        if (state == STARTED) {
            scheduleTick();
        }
        dispatch(new Event(PlayerEvent.INFO_BUFFERING_END, this));
        dispatch(new Event(PlayerEvent.STATE_CHANGED, this));
    }

    /** Sends 3009 with the given percentage. */
    public void bufferingUpdate(int percent) {
        dispatch(new InfoBufferingUpdate(this, percent));
    }

    // ---- used by the controller ----

    /** Whether this player plays that source (same object, or same media id and url). */
    boolean holds(MediaSource other) {
        if (other == source) {
            return true;
        }
        return other != null && equal(other.getMediaId(), source.getMediaId()) && equal(other.getUrl(), source.getUrl());
    }

    boolean isReleased() {
        return state == RELEASED;
    }

    /** Stops playback: 1004 then 1001. */
    void stop() {
        if (state == STOPPED || state == RELEASED) {
            return;
        }
        position = livePosition();
        handler.removeCallbacks(prepared);
        handler.removeCallbacks(tick);
        state = STOPPED;
        buffering = false;
        dispatch(new Event(PlayerEvent.STATE_STOPPED, this));
        dispatch(new Event(PlayerEvent.STATE_CHANGED, this));
    }

    /** Releases the player: 1005 then 1001. Nothing works afterwards. */
    void release() {
        if (state == RELEASED) {
            return;
        }
        position = livePosition();
        handler.removeCallbacks(prepared);
        handler.removeCallbacks(tick);
        state = RELEASED;
        buffering = false;
        dispatch(new Event(PlayerEvent.STATE_RELEASED, this));
        dispatch(new Event(PlayerEvent.STATE_CHANGED, this));
    }

    // ---- internals ----

    private void prepare() {
        state = PREPARING;
        pauseWhenPrepared = false;
        firstFrameShown = false;
        position = 0;
        dispatch(new Event(PlayerEvent.STATE_PREPARING, this));
        dispatch(new Event(PlayerEvent.STATE_CHANGED, this));
        handler.post(prepared);
    }

    private void onPrepared() {
        if (state != PREPARING) {
            return;
        }
        state = PREPARED;
        dispatch(new Event(PlayerEvent.STATE_PREPARED, this));
        dispatch(new Event(PlayerEvent.STATE_CHANGED, this));
        if (state != PREPARED) {
            return; // a listener moved the player on
        }
        if (pauseWhenPrepared) {
            pauseWhenPrepared = false;
            state = PAUSED;
            dispatch(new Event(PlayerEvent.ACTION_PAUSE, this));
        } else {
            play();
        }
    }

    /** Enters STARTED: 2004, then 3004 the first time after a prepare, and starts the progress ticks. */
    private void play() {
        state = STARTED;
        baseUptime = SystemClock.uptimeMillis();
        scheduleTick();
        dispatch(new Event(PlayerEvent.ACTION_START, this));
        if (!firstFrameShown && (state == STARTED || state == PAUSED)) {
            firstFrameShown = true;
            dispatch(new Event(PlayerEvent.INFO_RENDERING_START, this));
        }
    }

    private void onTick() {
        if (state != STARTED) {
            return;
        }
        position = livePosition();
        baseUptime = SystemClock.uptimeMillis();
        long duration = getDuration();
        if (duration > 0 && position >= duration) {
            position = duration;
            state = COMPLETED;
            dispatch(new InfoProgressUpdate(this, position, duration));
            dispatch(new Event(PlayerEvent.ACTION_COMPLETE, this));
            return;
        }
        scheduleTick();
        dispatch(new InfoProgressUpdate(this, position, duration));
    }

    /** Posts the next tick in 500 ms, or at the end of the media when that comes sooner. */
    private void scheduleTick() {
        handler.removeCallbacks(tick);
        long delay = PROGRESS_INTERVAL_MS;
        long duration = getDuration();
        if (duration > 0 && !buffering) {
            delay = Math.max(0, Math.min(delay, duration - position));
        }
        handler.postDelayed(tick, delay);
    }

    /** The position now: the stored one plus the time played since {@link #baseUptime}, up to the duration. */
    private long livePosition() {
        if (state != STARTED || buffering) {
            return position;
        }
        long now = position + (SystemClock.uptimeMillis() - baseUptime);
        long duration = getDuration();
        return duration > 0 ? Math.min(now, duration) : now;
    }

    private void dispatch(Event event) {
        dispatcher.dispatchEvent(event);
    }

    private static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
