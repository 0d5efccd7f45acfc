package com.torbedor.app.net

/** The params as a query, in their order, values URL-encoded ("" for none). */
fun convertMapToParams(params: Map<String, String>?): String =
    params?.entries?.joinToString("&") { "${it.key}=${java.net.URLEncoder.encode(it.value, "UTF-8")}" } ?: ""

/** The address with the query params added ("?" or "&" as needed). */
fun String.appendParams(params: String?): String =
    if (params.isNullOrEmpty()) this else this + (if (contains("?")) "&" else "?") + params
