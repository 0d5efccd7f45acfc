package com.torbedor.app.tech.trace.api

import com.google.gson.annotations.SerializedName

/**
 * A trace for the log service: its fields (as JSON) and its event type.
 */
open class AbsTechTrace(@SerializedName("event_type") val eventType: String)
