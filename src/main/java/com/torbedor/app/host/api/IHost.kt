/*
 * Gives shared modules the app's identity, build values and URL parameters through the provider
 * registry instead of a direct dependency on the app. host() throws IllegalStateException when
 * nothing is registered, so it may only be called after registration.
 */
package com.torbedor.app.host.api

import android.content.Context
import com.torbedor.router.api.Providers

/**
 * The app as the shared modules see it: its name, context, channel, versions and common URL params.
 */
interface IHost {
    val isDebug: Boolean
    val appName: String
    val appNameSample: String
    val applicationContext: Context
    val channelId: String
    val DG: Int
    fun updateUrlParams(params: MutableMap<String, String>)
    val innerVersion: Int
    val versionCode: Int
    val versionName: String
}

/** The host the app registered. */
fun host(): IHost = Providers.get(IHost::class.java) ?: throw IllegalStateException("no host provider registered")
