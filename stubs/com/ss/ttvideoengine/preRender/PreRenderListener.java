/**
 * STAND-IN for the video engine's PreRenderListener (the real SDK can't be had here): the outcome of a pre-render.
 */
package com.ss.ttvideoengine.preRender;

import com.ss.ttvideoengine.TTVideoEngine;
import com.ss.ttvideoengine.source.Source;
import com.ss.ttvideoengine.utils.Error;

/** Told when a pre-render starts, when its first frame is ready, or that it failed (engine null when none was made). */
public interface PreRenderListener {

    void onPreRenderStart(TTVideoEngine engine, Source source);

    void onPreRenderSuccess(TTVideoEngine engine, Source source);

    void onPreRenderError(TTVideoEngine engine, Source source, int errorType, Error error);
}
