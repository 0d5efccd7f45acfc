/*
 * Times nested startup sections per thread. begin pushes a pooled section onto a linked stack and
 * opens a system trace section. end pops it, closes the trace section and logs the elapsed time.
 * Log lines are indented by nesting depth and tagged with the shared prefix and the thread name,
 * so one thread's sections can be filtered.
 */
package com.torbedor.iReader.app

import android.os.SystemClock
import android.os.Trace
import com.torbedor.iReader.tools.LOG
import kotlin.jvm.JvmStatic

class ColdLaunchTrace {

    companion object {
        //区分冷启动耗时统计打印，过滤log时用这个字符串做前缀
        const val TRACE_PREFIX = "dj_"
        const val TRACE_TAG = "${TRACE_PREFIX}Trace"

        /**
         * Each thread lazily gets its own instance, so begin/end nesting is tracked per thread
         * without locking.
         */
        private val local = lazy {
            object : ThreadLocal<ColdLaunchTrace>() {
                override fun initialValue(): ColdLaunchTrace {
                    return ColdLaunchTrace()
                }
            }
        }

        @JvmStatic
        val threadLocal: ThreadLocal<ColdLaunchTrace>
            get() = local.value
    }

    private var current: TraceSection? = null
    /**
     * Captured when the instance is created, which is the first threadLocal.get() on that thread.
     */
    private val threadName = Thread.currentThread().name

    /**
     * Must be paired with end() on the same thread; depth is parent depth + 1, so each open
     * section indents one level further.
     */
    fun begin(sectionName: String) {
        Trace.beginSection(TRACE_TAG + sectionName)
        // uptimeMillis ignores wall-clock changes, so the elapsed time stays right if the clock is
        // set during startup, though it stops counting in deep sleep.
        val section = TraceSection.obtain().apply {
            setName(sectionName)
            startTime = SystemClock.uptimeMillis()
        }
        val parent = current
        section.parent = parent
        if (parent == null) {
            section.depth = 0
        } else {
            section.depth = parent.depth + 1
        }
        // Nesting example: begin("a") gives depth 0 and begin("b") gives depth 1. end then logs b
        // at one indent and makes a current again.
        current = section
        LOG.D("${TRACE_TAG} ${threadName}", "${TraceIndent.indent(section.depth)}${sectionName} begin")
    }

    fun printSeparator() {
        LOG.D("${TRACE_TAG} ${threadName}", "-------------------------------------")
    }

    /**
     * With no open section this does nothing, not even Trace.endSection(). The parent is restored
     * before the section is recycled.
     */
    fun end() {
        current?.let {
            Trace.endSection()
            LOG.E("${TRACE_TAG} ${threadName}", "${TraceIndent.indent(it.depth)}${it.name} end 耗时：${SystemClock.uptimeMillis()-it.startTime}ms")
            current = it.parent
            it.recycle()
        }
    }
}
