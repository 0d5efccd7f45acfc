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
}
