/*
 * Carries an error trace under the type string "custom_error"; errMsg and errCode are written to
 * JSON as msg and code.
 */
package com.torbedor.sls

import com.google.gson.annotations.SerializedName

data class ErrorTechTrace(
    @SerializedName("tag") val tag: String,
    @SerializedName("second_tag") val secondTag: String,
    @SerializedName("msg") val errMsg: String,
    @SerializedName("code") val errCode: Int
) : com.torbedor.app.tech.trace.api.AbsTechTrace("custom_error") {
    override fun toString(): String {
        return "CustomErrorTechTrace(tag=$tag, secondTag=$secondTag, errMsg=$errMsg, errCode=$errCode)"
    }

}
