package model

import com.google.gson.annotations.SerializedName

/** An entry of the store's navigation: one page of the store. */
data class ContentItem(
    @SerializedName("id") val id: String = "",
    @SerializedName("name") val name: String = ""
)
