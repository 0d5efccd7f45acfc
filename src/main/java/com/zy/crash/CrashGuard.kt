/*
 * Gives static entry points that hand crash protection to CrashProtector and native signal
 * handling to SignalController. install wraps an optional CrashCallback in a CrashExceptionHandler
 * that forwards each event to it, and registerSignals wraps an optional NativeCrashCallback in a
 * NativeSignalHandler.
 */
package com.zy.crash

import android.app.Application
import android.content.Context
import com.zy.cp.cpp.NativeCrashCallback
import com.zy.cp.cpp.NativeSignalHandler
import com.zy.np.SignalController
import crashcallback.CrashCallback
import crashhandler.CrashProtector
import crashhandler.CrashExceptionHandler

class CrashGuard {

    companion object {
        fun setup(context: Context, runtimeDebug: Boolean) {
            CrashProtector.setup(context, runtimeDebug)
        }
        fun install(context: Context, callback: CrashCallback?, runtimeDebug: Boolean) {
            CrashProtector.install(context, object : CrashExceptionHandler() {
                override fun shouldHandle(t: Throwable?): Boolean {
                    // Anything but true from the callback, including a missing callback, reports
                    // the throwable as not handled.
                    return callback?.shouldHandle(t) == true
                }

                override fun onCaughtException(t: Throwable?, code: Int) {
                    // This and the remaining overrides do nothing when callback is null.
                    callback?.onCaughtException(t, code)
                }

                override fun onEvent() {
                    callback?.onEvent()
                }

                override fun onException(t: Throwable?) {
                    callback?.onException(t)
                }

                override fun onUncaughtException(t: Thread?, e: Throwable?) {
                    callback?.onUncaughtException(t, e)
                }

            }, runtimeDebug)
        }

        fun registerSignals(signals: IntArray, application: Application, callback: NativeCrashCallback?) {
            SignalController.register(signals, application, NativeSignalHandler(callback))
        }
    }
}
