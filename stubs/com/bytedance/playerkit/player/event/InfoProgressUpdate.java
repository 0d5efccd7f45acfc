/**
 * STAND-IN for the player kit's InfoProgressUpdate (the real SDK can't be had here): the progress event and its
 * position and duration.
 */
package com.bytedance.playerkit.player.event;

import com.bytedance.playerkit.player.PlayerEvent;
import com.bytedance.playerkit.utils.event.Event;

/** Event {@link PlayerEvent#INFO_PROGRESS_UPDATE} (3012): the playback position and duration, in ms. */
public class InfoProgressUpdate extends Event {

    public final long currentPosition;
    public final long duration;

    public InfoProgressUpdate(Object owner, long currentPosition, long duration) {
        super(PlayerEvent.INFO_PROGRESS_UPDATE, owner);
        this.currentPosition = currentPosition;
        this.duration = duration;
    }
}
