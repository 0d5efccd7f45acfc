/**
 * STAND-IN for the video engine's PreRenderController (the real SDK can't be had here): asks the factory for an
 * engine and reports at once, as there is no decoder to wait for.
 */
package com.ss.ttvideoengine.preRender;

import com.ss.ttvideoengine.TTVideoEngine;
import com.ss.ttvideoengine.source.Source;
import com.ss.ttvideoengine.utils.Error;

/**
 * Pre-renders one source. {@link #start()} asks the factory for an engine on the calling thread: no engine reports
 * {@code onPreRenderError(null, source, 1, error)}; otherwise it reports onPreRenderStart then, the first frame
 * being ready at once here, onPreRenderSuccess. Once {@link #stop()} is called nothing more is reported. A start
 * without a source does nothing; a controller starts only once.
 */
public class PreRenderController {

    /** The error type reported when the factory gives no engine. */
    private static final int ERROR_NO_ENGINE = 1;

    private final EngineFactory factory;
    private volatile PreRenderListener listener;
    private volatile Source source;
    private volatile boolean started;
    private volatile boolean stopped;

    public PreRenderController(EngineFactory factory) {
        this.factory = factory;
    }

    public void setListener(PreRenderListener listener) {
        this.listener = listener;
    }

    public void setSource(Source source) {
        this.source = source;
    }

    public void start() {
        Source src = source;
        if (stopped || started || src == null) {
            return;
        }
        started = true;
        TTVideoEngine engine = factory == null ? null : factory.createEngine(src);
        if (stopped) {
            return;
        }
        PreRenderListener listener = this.listener;
        if (engine == null) {
            if (listener != null) {
                listener.onPreRenderError(null, src, ERROR_NO_ENGINE, new Error(ERROR_NO_ENGINE, "no engine for vid " + src.vid()));
            }
            return;
        }
        if (listener != null) {
            listener.onPreRenderStart(engine, src);
        }
        if (!stopped && listener != null) {
            listener.onPreRenderSuccess(engine, src);
        }
    }

    /** Stops the pre-render; nothing is reported afterwards. The engine is not released. */
    public void stop() {
        stopped = true;
    }
}
