/**
 * STAND-IN for the player kit's PlayerEvent (the real SDK can't be had here): the event codes this stand-in
 * dispatches. The app compares event codes against these numbers written out, so they must not change.
 */
package com.bytedance.playerkit.player;

/**
 * The event codes the stand-in player sends to the playback listeners. Every event's owner is the player.
 */
public final class PlayerEvent {

    private PlayerEvent() {
    }

    /** Any state change; listeners then read isBuffering / isPreparing from the owner. */
    public static final int STATE_CHANGED = 1001;
    public static final int STATE_PREPARING = 1002;
    public static final int STATE_PREPARED = 1003;
    public static final int STATE_STOPPED = 1004;
    public static final int STATE_RELEASED = 1005;
    public static final int STATE_ERROR = 1006;

    /** Playback started or resumed. */
    public static final int ACTION_START = 2004;
    public static final int ACTION_PAUSE = 2005;
    public static final int ACTION_COMPLETE = 2008;
    public static final int ACTION_STOP = 2009;

    /** The first frame is shown (once per prepare). */
    public static final int INFO_RENDERING_START = 3004;
    public static final int INFO_VIDEO_SIZE_CHANGED = 3006;
    public static final int INFO_BUFFERING_START = 3007;
    public static final int INFO_BUFFERING_END = 3008;
    /** Payload: {@link com.bytedance.playerkit.player.event.InfoBufferingUpdate}. */
    public static final int INFO_BUFFERING_UPDATE = 3009;
    public static final int INFO_SEEKING_START = 3010;
    public static final int INFO_SEEK_COMPLETE = 3011;
    /** Payload: {@link com.bytedance.playerkit.player.event.InfoProgressUpdate}. */
    public static final int INFO_PROGRESS_UPDATE = 3012;

    public static final int ERROR = 10003;
}
