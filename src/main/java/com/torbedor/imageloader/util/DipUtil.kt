package com.torbedor.imageloader.util

import android.content.Context

/** Density-independent pixels to pixels. */
fun Int.dip2px(context: Context): Int = (this * context.resources.displayMetrics.density + 0.5f).toInt()
