/*
 * Keeps one process-wide concurrent map of providers by their @Route path. register reads the
 * annotation by reflection, and lookups go by path or by any provider that is an instance of the
 * type.
 */
package com.torbedor.router.api

import com.torbedor.router.annotation.Route

/**
 * A service the app's modules find through the router, by its path or by the interface it serves.
 */
interface IProvider

/**
 * The providers the app registered at start: each under its @Route path.
 */
object Providers {
    private val byPath = java.util.concurrent.ConcurrentHashMap<String, IProvider>()

    fun register(provider: IProvider) {
        val route = provider.javaClass.getAnnotation(Route::class.java) ?: throw IllegalArgumentException("no @Route on ${provider.javaClass}")
        // A second provider with the same path replaces the first.
        byPath[route.path] = provider
    }

    fun get(path: String): IProvider? = byPath[path]

    /** The provider that serves the interface (the first registered). */
    fun <T> get(type: Class<T>): T? = byPath.values.firstOrNull { type.isInstance(it) }?.let { type.cast(it) }
}
