/**
 * STAND-IN for the player kit's PlaybackController (the real SDK can't be had here): binds a VideoView to a
 * stand-in player (no decoding, no network) and sends the player's events to its playback listeners.
 */
package com.bytedance.playerkit.player.playback;

import com.bytedance.playerkit.player.Player;
import com.bytedance.playerkit.player.source.MediaSource;
import com.bytedance.playerkit.utils.event.Dispatcher;

/**
 * Drives playback for one VideoView at a time: {@code bind(videoView); videoView.bindDataSource(source);
 * startPlayback()}. Every event of the player goes to the listeners added with
 * {@link #addPlaybackListener(Dispatcher.EventListener)}. Call it on the main thread.
 */
public class PlaybackController {

    private final Dispatcher dispatcher = new Dispatcher();
    private VideoView videoView;
    private StandInPlayer player;

    public PlaybackController() {
    }

    /**
     * Binds this controller to the view, unbinding it from its previous view first (and the view from its previous
     * controller), then tells the view, which tells its listeners.
     */
    public void bind(VideoView view) {
        if (view == null || view == videoView) {
            return;
        }
        unbind();
        PlaybackController previous = view.controller();
        if (previous != null && previous != this) {
            previous.unbind();
        }
        videoView = view;
        view.onBind(this);
    }

    /** Unbinds from the current view, if any. The player is left as it is. */
    public void unbind() {
        VideoView view = videoView;
        if (view == null) {
            return;
        }
        videoView = null;
        view.onUnbind(this);
    }

    public VideoView videoView() {
        return videoView;
    }

    /** The current player, or null before startPlayback and after stopPlayback. */
    public Player player() {
        return player;
    }

    public void addPlaybackListener(Dispatcher.EventListener listener) {
        dispatcher.addEventListener(listener);
    }

    public void removePlaybackListener(Dispatcher.EventListener listener) {
        dispatcher.removeEventListener(listener);
    }

    /**
     * Plays the bound view's data source: reuses the current player when it holds the same source (resuming it when
     * paused or completed), otherwise stops and releases it and starts a new stand-in player. Does nothing without a
     * bound view or data source.
     */
    public void startPlayback() {
        VideoView view = videoView;
        MediaSource source = view == null ? null : view.getDataSource();
        if (source == null) {
            return;
        }
        if (player != null && !player.isReleased() && player.holds(source)) {
            player.start();
            return;
        }
        stopPlayback();
        player = new StandInPlayer(source, dispatcher);
        player.start();
    }

    /** Stops and releases the player (events 1004, then 1005) and forgets it. */
    public void stopPlayback() {
        StandInPlayer current = player;
        if (current == null) {
            return;
        }
        player = null;
        current.stop();
        current.release();
    }
}
