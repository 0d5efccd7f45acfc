/**
 * STAND-IN for the video engine's Source (the real SDK can't be had here): something with a vid.
 */
package com.ss.ttvideoengine.source;

/** A playable source, named by its vid. */
public interface Source {

    String vid();
}
