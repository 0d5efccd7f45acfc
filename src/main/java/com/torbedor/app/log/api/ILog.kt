/*
 * Lets shared modules log through whichever implementation the app supplies.
 */
package com.torbedor.app.log.api

/**
 * The log of the shared modules; level as android.util.Log's.
 */
interface ILog {
    val debug: Boolean
    fun log(level: Int, tag: String, msg: String, e: Throwable?)
}
