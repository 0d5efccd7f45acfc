/*
 * Screen size in pixels from the context's display metrics; a null context gives 0.
 */
package com.torbedor.utils

import android.content.Context

object ScreenUtils {
    @JvmStatic
    fun getScreenHeight(context: Context?): Int = context?.resources?.displayMetrics?.heightPixels ?: 0

    @JvmStatic
    fun getScreenWidth(context: Context?): Int = context?.resources?.displayMetrics?.widthPixels ?: 0
}
