/**
 * STAND-IN for the player kit's Player (the real SDK can't be had here): the part of the player interface the
 * app calls.
 */
package com.bytedance.playerkit.player;

/**
 * A media player's state, position and controls. The stand-in implementation keeps state and position only; it
 * decodes nothing. Positions and durations are in milliseconds.
 */
public interface Player {

    boolean isPaused();

    boolean isBuffering();

    boolean isPreparing();

    /** Prepared and not released, stopped or failed. */
    boolean isInPlaybackState();

    boolean isCompleted();

    /** Whether playback starts by itself once prepared. */
    boolean isStartWhenPrepared();

    void start();

    void pause();

    void seekTo(long position);

    long getCurrentPosition();

    long getDuration();

    int getBufferedPercentage();
}
