/**
 * STAND-IN for the player kit's TrackSelector (the real SDK can't be had here): picks the url to play.
 */
package com.bytedance.playerkit.player.source;

/** Chooses which url of a media source to play for a given track type. */
public interface TrackSelector {

    String selectUrl(MediaSource source, int type);
}
