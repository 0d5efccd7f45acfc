/*
 * Receives a native crash signal number, or an ANR, with a mark string.
 */
package com.zy.cp.cpp

import android.content.Context

interface NativeCrashCallback {
    fun handleCrash(context: Context, signo: Int, crashMark: String)
    fun handleAnr(context: Context, anrMark: String)
}
