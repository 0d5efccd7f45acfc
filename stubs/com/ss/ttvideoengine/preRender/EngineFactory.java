/**
 * STAND-IN for the video engine's EngineFactory (the real SDK can't be had here): makes the engine a pre-render
 * uses.
 */
package com.ss.ttvideoengine.preRender;

import com.ss.ttvideoengine.TTVideoEngine;
import com.ss.ttvideoengine.source.Source;

/** Creates the engine for a source, or returns null when it can't. */
public interface EngineFactory {

    TTVideoEngine createEngine(Source source);
}
