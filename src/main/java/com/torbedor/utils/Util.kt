/*
 * Checks connectivity through ConnectivityManager and converts dp to pixels with the application
 * context.
 */
package com.torbedor.utils

import android.content.Context
import android.net.ConnectivityManager
import com.torbedor.iReader.app.APP
import com.torbedor.imageloader.util.dip2px

object Util {
    @JvmStatic
    fun isNetWorkAvailable(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network the value is null, which is not equal to true, so the result is
        // false.
        return manager.activeNetworkInfo?.isConnected == true
    }

    @JvmStatic
    fun dipToPixel2(dip: Int): Int = dip.dip2px(APP.getAppContext())
}
