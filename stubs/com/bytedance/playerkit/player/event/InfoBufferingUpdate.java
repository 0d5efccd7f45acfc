/**
 * STAND-IN for the player kit's InfoBufferingUpdate (the real SDK can't be had here): the buffering-update event
 * and its percentage.
 */
package com.bytedance.playerkit.player.event;

import com.bytedance.playerkit.player.PlayerEvent;
import com.bytedance.playerkit.utils.event.Event;

/** Event {@link PlayerEvent#INFO_BUFFERING_UPDATE} (3009): how much of the media is buffered, 0..100. */
public class InfoBufferingUpdate extends Event {

    public final int percent;

    public InfoBufferingUpdate(Object owner, int percent) {
        super(PlayerEvent.INFO_BUFFERING_UPDATE, owner);
        this.percent = percent;
    }
}
