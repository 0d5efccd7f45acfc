/*
 * Thin wrappers over android.util.Log, made static for Java callers. i logs under the fixed tag
 * "LOG", while the capitalized methods take a tag.
 */
package com.torbedor.utils

import android.util.Log

object LOG {
    @JvmStatic
    fun i(msg: String) {
        Log.i("LOG", msg)
    }

    @JvmStatic
    fun E(tag: String, msg: String) {
        Log.e(tag, msg)
    }

    @JvmStatic
    fun D(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    @JvmStatic
    fun I(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    @JvmStatic
    fun W(tag: String, msg: String) {
        Log.w(tag, msg)
    }

    @JvmStatic
    fun V(tag: String, msg: String) {
        Log.v(tag, msg)
    }
}
