/*
 * Pre-renders videos near the playing position, one PreRenderController per video id, on a single
 * background thread, while a DefaultEngineFactory holds the engines themselves. startPreRender
 * filters sources by distance from the play index and queues the work. The queued task starts the
 * controller, registers it, then releases controllers and engines that have drifted out of range
 * of currentVid. Playback code fetches a finished engine with getPreRenderEngine, which records a
 * hit or miss in the strategy manager, or takes it over with removeRenderEngine. init must run
 * first so the index provider is set for pruning.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.preRender

import android.content.Context
import android.util.Log

import com.bytedance.playerkit.player.volcengine.preload.MyStrategyManager
import com.ss.ttvideoengine.TTVideoEngine
import com.ss.ttvideoengine.preRender.PreRenderController
import com.ss.ttvideoengine.preRender.PreRenderListener
import com.ss.ttvideoengine.source.Source
import com.ss.ttvideoengine.utils.Error

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import kotlin.math.abs

class PreRenderManager(private val manager: MyStrategyManager) {

    private var sControllers: ConcurrentHashMap<String, PreRenderController> = ConcurrentHashMap()

    /**
     * Radius of the start window: a source is pre-rendered only when its index is within this many
     * positions of the play index.
     */
    private var preRender = 2

    private var sEngineFactory: DefaultEngineFactory = DefaultEngineFactory()

    private var sContext: Context? = null

    var mExecutor: ScheduledExecutorService? = null

    /**
     * Written by callers and read inside queued tasks on the worker thread, hence volatile; an id
     * missing from the index maps falls back to index 0.
     */
    @Volatile
    var currentVid = ""

    var onCreateEngine: DefaultEngineFactory.EngineIndexProvider? = null

    fun clear() {
        manager.renderSuccess.clear()
        sEngineFactory.clear()
        for (preRenderController in sControllers.values) {
            preRenderController.stop()
        }
        sControllers.clear()
    }

    fun init(context: Context, onCreateEngine: DefaultEngineFactory.EngineIndexProvider) {
        sContext = context.applicationContext
        sEngineFactory.init(context, onCreateEngine)
        this.onCreateEngine = onCreateEngine
    }

    /**
     * The engine stays in the factory after this lookup; the hit or miss for vid overwrites any
     * earlier entry in renderSuccess.
     */
    fun getPreRenderEngine(vid: String): TTVideoEngine? {
        val engine = sEngineFactory.getEngine(vid)
        if (engine != null) {
            manager.renderSuccess.put(vid, true)
        } else {
            manager.renderSuccess.put(vid, false)
        }
        return engine
    }

    fun removeRenderEngine(vid: String): TTVideoEngine? {
        sControllers.remove(vid)?.apply {
            stop()
        }
        return sEngineFactory.removeEngine(vid)
    }

    @Synchronized
    fun runOnWorkThread(runnable: Runnable?) {
        // Synchronized so concurrent first calls create one executor; being single-threaded, it
        // runs queued tasks one at a time in submission order.
        if (mExecutor == null) {
            mExecutor = Executors.newSingleThreadScheduledExecutor()
        }
        mExecutor!!.execute(runnable)
    }

    fun startPreRender(source: Source) {
        if (manager.source == null) {
            return
        }
        val sourceIndex = manager.sourcesIndex[source.vid()] ?: 0
        val currentIndex = manager.playIndex
        // Example: playIndex 4 starts sources at indices 2 to 6, and a source at 7 is skipped. A
        // vid absent from sourcesIndex counts as index 0.
        if (abs(currentIndex - sourceIndex) <= preRender) {
            startPreRenderInner(source)
        }
    }


    fun startPreRenderInner(source: Source) {
        val vidIndex = manager.sourcesIndex[source.vid()] ?: 0
        val startIndex = manager.sourcesIndex[currentVid] ?: 0

        // Cheap check on the caller's thread so an id whose controller is already registered is
        // not queued again.
        if (sControllers.containsKey(source.vid())) {

            return
        }
        runOnWorkThread {
            // Tasks run in order, so a second request queued before the first registered its
            // controller finds it here.
            if (sControllers.containsKey(source.vid())) return@runOnWorkThread

            val sourceIndex = manager.sourcesIndex[source.vid()] ?: 0
            val currentIndex = manager.sourcesIndex[currentVid] ?: 0

            val controller = PreRenderController(sEngineFactory)

            controller.setListener(object : PreRenderListener {
                override fun onPreRenderError(
                    ttVideoEngine: TTVideoEngine?,
                    source: Source?,
                    errorType: Int,
                    error: Error?,
                ) {
                    Log.e("lumo", "首帧 onPreRenderError:${source?.vid()}")

                    // The failed engine is released at once and dropped from the factory, then
                    // stop unregisters and stops this id's controller so a later request can try
                    // it again.
                    if (ttVideoEngine != null) {
                        ttVideoEngine.release()
                        sEngineFactory.removeEngine(source?.vid())
                    }

                    stop(source)
                }

                override fun onPreRenderStart(
                    ttVideoEngine: TTVideoEngine?,
                    source: Source?,
                ) {
                    Log.e("lumo", "首帧 onPreRenderStart2:${source?.vid()}")
                }

                override fun onPreRenderSuccess(
                    ttVideoEngine: TTVideoEngine?,
                    source: Source?,
                ) {
                    Log.e("lumo", " 首帧 onPreRenderSuccess:${source?.vid()}")
                }
            })
            controller.setSource(source)
            controller.start()

            Log.e("lumo", "sControllers lumoadd :${source.vid()}")
            // The controller is registered only after start(); a request queued before this point
            // is dropped by the check at the top of its task.
            sControllers[source.vid()] = controller

            //释放位于当前视频之前超过1个位置的engine，以及位于其后超过3个位置的engine
            sEngineFactory.checkIndex(currentVid)
            for (entry in sControllers.entries) {
                val requestIndex = onCreateEngine?.getIndex(entry.key) ?: 0
                // The behind check uses the provider index of currentVid read when the task runs,
                // and so does the ahead check (currentIndex, from manager.sourcesIndex).
                if ((onCreateEngine?.getIndex(currentVid) ?: 0) > requestIndex + 1) {
                    removeRenderEngine(entry.key)?.releaseAsync()
                    Log.e("lumo", "sControllers lumoremove :${source.vid()}")
                    sControllers.remove(entry.key)?.stop()
                } else if (currentIndex < requestIndex) {
                    // Ahead check example: currentIndex 2 and requestIndex 6 differ by 4, so that
                    // controller and its engine are released; requestIndex 5 is kept.
                    if (abs(requestIndex - currentIndex) > 3) {
                        removeRenderEngine(entry.key)?.releaseAsync()
                        sControllers.remove(entry.key)?.stop()
                    }
                }
            }
        }

    }

    fun stop(source: Source?) {
        source?.vid()?.let { sControllers.remove(it) }?.stop()
    }

    fun updateSource() {

    }
}
