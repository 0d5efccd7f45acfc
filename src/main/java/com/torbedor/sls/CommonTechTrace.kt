/*
 * Carries a general trace event under the type string "common_trace", with JSON field names set by
 * @SerializedName; code and count default to 0.
 */
package com.torbedor.sls

import com.google.gson.annotations.SerializedName

data class CommonTechTrace(
    @SerializedName("tag") val tag: String,
    @SerializedName("second_tag") val secondTag: String,
    @SerializedName("msg") val msg: String,
    @SerializedName("code") val code: Int = 0,
    @SerializedName("count") val count: Int = 0,
) : com.torbedor.app.tech.trace.api.AbsTechTrace("common_trace") {


    override fun toString(): String {
        // The text starts with CustomCommonTechTrace, not the class name.
        return "CustomCommonTechTrace(tag=$tag, secondTag=$secondTag, msg=$msg, code=$code, count=$count)"
    }
}
