/*
 * A Gson-serialized trace under the "custom_error" name that carries two tags and a cost in
 * milliseconds.
 */
package com.torbedor.sls

import com.google.gson.annotations.SerializedName
import com.torbedor.app.tech.trace.api.AbsTechTrace

data class CommonDurationTechTrace(
    @SerializedName("tag")
    val tag: String,
    @SerializedName("second_tag")
    val secondTag: String,
    @SerializedName("cost_ms")
    val cost: Int,
) : AbsTechTrace("custom_error")
