/*
 * Implements SignalHandler by checking whether ActivityManager lists this process as not
 * responding, and by passing crash and ANR reports on to the given NativeCrashCallback. The
 * callback may be null at construction, but both handle methods require it to be non-null and
 * throw otherwise.
 */
package com.zy.cp.cpp

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process
import androidx.annotation.RequiresApi
import com.zy.np.SignalHandler

class NativeSignalHandler(private val mCallback: NativeCrashCallback?) : SignalHandler {

    /**
     * Returns true when the current process is reported as not responding.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    override fun checkIsAnr(application: Application?): Boolean {
        try {
            // A null application or base context makes this cast throw, and the catch below turns
            // that into a false result.
            val systemService =
                application?.baseContext?.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

            val processesInErrorStates: List<ActivityManager.ProcessErrorStateInfo>? =
                systemService.processesInErrorState

            val myPid = Process.myPid()

            if (processesInErrorStates != null) {
                for (errorState in processesInErrorStates) {
                    // Only this pid in the NOT_RESPONDING state counts; other error conditions, or
                    // other processes, leave the result false.
                    if (errorState.pid == myPid && errorState.condition == ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING) {
                        return true
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    override fun handleAnr(context: Context, logcat: String) {
        mCallback!!.handleAnr(context, logcat)
    }

    override fun handleCrash(context: Context, signo: Int, logcat: String) {
        mCallback!!.handleCrash(context, signo, logcat)
    }

    companion object {
        const val TAG = "hycoon_signal"
    }
}
