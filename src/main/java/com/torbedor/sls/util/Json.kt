/*
 * Helpers for filling JSON objects: blank values are dropped, spaces are removed, and an existing
 * key is never overwritten.
 */
package com.torbedor.sls.util

import com.torbedor.iReader.tools.LOG
import org.json.JSONObject

/**
 * Returns the string without spaces, or an empty string for null.
 */
fun String?.param(): String {
    // Removes every space, not only the outer ones: " a b " becomes "ab"; tabs stay.
    return this?.replace(" ", "") ?: ""
}

/**
 * The first value stored for a key wins, and a failing put is logged instead of thrown.
 */
fun JSONObject.putIfAbsent(key: String, value: Any?): JSONObject {
    if (has(key)) {
        return this
    }
    try {
        put(key, value)
    } catch (e: Throwable) {
        LOG.e(e)
    }
    return this
}

fun JSONObject.putIfNotEmpty(key: String, value: String?): JSONObject {
    if (value.param().isNotEmpty()) {
        // Null, empty or only spaces adds nothing, and spaces are stripped before storing.
        putIfAbsent(key, value.param())
    }
    return this
}
