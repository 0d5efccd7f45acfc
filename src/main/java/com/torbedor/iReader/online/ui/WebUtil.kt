/*
 * Appends the account's kt token as a query parameter to http and https URLs that lack one, and
 * returns every other input unchanged.
 */
package com.torbedor.iReader.online.ui

import android.net.Uri
import android.text.TextUtils
import com.torbedor.iReader.account.Account

object WebUtil {
    fun checkUrl(url: String?): String? {
        // Null and empty input are returned as they were given.
        if (url == null || TextUtils.isEmpty(url)) {
            return url
        }
        return if (url.startsWith("https://") || url.startsWith("http://")) {
            val uri = Uri.parse(url)
            val queryParameter = uri.getQueryParameter("kt")
            val token = Account.getInstance().getKtToken()
            // append the account's kt only when the url carries none
            if (TextUtils.isEmpty(queryParameter) && !TextUtils.isEmpty(token)) {
                // For example, a URL whose query is a=1 ends up with a=1&kt= followed by the
                // encoded token.
                uri.buildUpon().appendQueryParameter("kt", token).build().toString()
            } else {
                uri.toString()
            }
        } else {
            url
        }
    }
}
