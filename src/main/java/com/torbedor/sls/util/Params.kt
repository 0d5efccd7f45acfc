/*
 * The session id is a random UUID drawn once, when the object first loads, so it holds for one
 * process run.
 */
package com.torbedor.sls.util

/**
 * The telemetry's fixed params: this run's session, the project and the library that sends.
 */
object Params {
    val session_id: String = java.util.UUID.randomUUID().toString()
    val project: String = "ireader"
    val lib: String = "Android"
}
