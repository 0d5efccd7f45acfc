/**
 * STAND-IN for the player kit's VideoView (the real SDK can't be had here): a plain FrameLayout that holds the
 * media source and the bound PlaybackController, and tells its listeners about binds and clicks. It shows nothing.
 */
package com.bytedance.playerkit.player.playback;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

import com.bytedance.playerkit.player.Player;
import com.bytedance.playerkit.player.source.MediaSource;

import java.util.ArrayList;
import java.util.List;

/**
 * The view a video plays in. Holds the data source and the controller bound through
 * {@link PlaybackController#bind(VideoView)}; a click on it calls each listener's onVideoViewClick. The display
 * settings are only stored.
 */
public class VideoView extends FrameLayout {

    /** Told when a controller is bound to or unbound from the view, and when the view is clicked. */
    public interface VideoViewListener {
        void onVideoViewBindController(PlaybackController controller);

        void onVideoViewUnbindController(PlaybackController controller);

        void onVideoViewClick(VideoView videoView);
    }

    private final List<VideoViewListener> listeners = new ArrayList<>();
    private PlaybackController controller;
    private MediaSource dataSource;
    private int displayMode;
    private int displayViewType;
    private int playScene;

    public VideoView(Context context) {
        super(context);
        setClickable(true);
        // no decoder: the video shows as a black picture
        setBackgroundColor(Color.BLACK);
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    public void selectDisplayView(int displayViewType) {
        this.displayViewType = displayViewType;
    }

    public void setPlayScene(int playScene) {
        this.playScene = playScene;
    }

    public void addVideoViewListener(VideoViewListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeVideoViewListener(VideoViewListener listener) {
        listeners.remove(listener);
    }

    /** Sets the media the controller plays on its next {@link PlaybackController#startPlayback()}. */
    public void bindDataSource(MediaSource source) {
        this.dataSource = source;
    }

    public MediaSource getDataSource() {
        return dataSource;
    }

    /** The bound controller, or null. */
    public PlaybackController controller() {
        return controller;
    }

    /** The bound controller's player, or null. */
    public Player player() {
        return controller == null ? null : controller.player();
    }

    @Override
    public boolean performClick() {
        super.performClick();
        for (VideoViewListener listener : new ArrayList<>(listeners)) {
            listener.onVideoViewClick(this);
        }
        return true;
    }

    /** Called by the controller once it is bound to this view. */
    void onBind(PlaybackController controller) {
        this.controller = controller;
        for (VideoViewListener listener : new ArrayList<>(listeners)) {
            listener.onVideoViewBindController(controller);
        }
    }

    /** Called by the controller once it is unbound from this view. */
    void onUnbind(PlaybackController controller) {
        if (this.controller == controller) {
            this.controller = null;
        }
        for (VideoViewListener listener : new ArrayList<>(listeners)) {
            listener.onVideoViewUnbindController(controller);
        }
    }
}
