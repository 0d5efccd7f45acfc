/*
 * Converts dp to pixels with the system density and needs no context; every overload ends in the
 * Float one.
 */
package com.torbedor.utils.extension

import android.content.res.Resources

/** Density-independent pixels to pixels. */
fun getDp(dp: Float): Float = dp * Resources.getSystem().displayMetrics.density

fun getDp(dp: Int): Float = getDp(dp.toFloat())

/**
 * In bytecode this and getDp(Int) both take one int, so the JVM name keeps them apart.
 */
@JvmName("intToDp")
fun Int.getDp(): Float = getDp(this.toFloat())

@JvmName("floatToDp")
fun Float.getDp(): Float = getDp(this)

fun Int.dpToPx(): Float = getDp(this.toFloat())
