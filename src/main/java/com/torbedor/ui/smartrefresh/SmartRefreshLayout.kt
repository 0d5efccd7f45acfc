/*
 * Subclasses the library's layout to expose its protected mEnableRefresh flag and to offer
 * LayoutParams under this package.
 */
package com.torbedor.ui.smartrefresh

import android.content.Context

/**
 * The app's pull-to-refresh and load-more layout, on the SmartRefreshLayout library.
 */
class SmartRefreshLayout(context: Context) : com.scwang.smart.refresh.layout.SmartRefreshLayout(context) {
    class LayoutParams(width: Int, height: Int) : com.scwang.smart.refresh.layout.SmartRefreshLayout.LayoutParams(width, height)

    /** Whether pulling down refreshes (set with setEnableRefresh). */
    val isEnableRefresh: Boolean
        get() = mEnableRefresh
}
