/*
 * Pairs a list of items with a page number and a has-more flag, which Gson reads from "page" and
 * "has_more". defaultPageInfo() and the constructor defaults give page 1 with nothing more to
 * load.
 */
package com.torbedor.app.contentstore.model.remote

import com.google.gson.annotations.SerializedName

/**
 * A page of a paged answer of the server: its items and where it stands.
 */
open class ResponsePage<T>(val items: List<T>, val info: PageInfo) {
    data class PageInfo(
        @SerializedName("page") val page: Int = 1,
        @SerializedName("has_more") val hasMore: Boolean = false
    )

    companion object {
        @JvmStatic
        fun defaultPageInfo(): PageInfo = PageInfo()
    }
}
