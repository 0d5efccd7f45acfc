/*
 * Both addresses append a fixed path to URL.URL_BASE_PHP, which is read at each call.
 */
package com.torbedor.app.tech.trace

import com.torbedor.iReader.app.URL

/**
 * The addresses of the trace module's configuration, on the app's server.
 */
object ServerUrls {
    fun blackListUrl(): String = URL.URL_BASE_PHP + "/sls/blacklist"

    fun slsConfigUrl(): String = URL.URL_BASE_PHP + "/sls/config"
}
