/*
 * Gives each block a lifecycle of building its view and then being notified, plus access to shared
 * data, all through the manager that attach sets. Before attach, context is null and every data
 * call does nothing or returns null. BlockObservable leaves registration to the manager and can
 * replay the current value.
 */
package com.torbedor.app.view.block

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * A piece of a screen: it builds one view and talks to the other blocks of its [BlockManager] through the
 * manager's data bus, where values are put by type or by key and observed by key.
 */
open class Block {
    protected var mBlockManager: BlockManager? = null

    var view: View? = null
        internal set

    val context: Context?
        get() = mBlockManager?.context

    internal fun attach(manager: BlockManager) {
        mBlockManager = manager
    }

    /**
     * The default is an empty view, using the parent's context when there is a parent.
     */
    open fun onCreateView(inflater: LayoutInflater?, parent: ViewGroup?): View {
        return View(parent?.context ?: context)
    }

    open fun onViewCreated() {}

    open fun onResume() {}

    open fun onPause() {}

    fun <T> getData(cls: Class<T>): T? = mBlockManager?.getData(cls)

    fun <T> getData(key: String, cls: Class<T>): T? = mBlockManager?.getData(key, cls)

    fun putData(value: Any) {
        mBlockManager?.putData(value)
    }

    fun putData(key: String, value: Any?) {
        mBlockManager?.putData(key, value)
    }

    /** The values put under [key] from now on. */
    fun <T> getObservable(key: String, cls: Class<T>): BlockObservable<T> = BlockObservable(mBlockManager, key, false)

    /** The value under [key] now, if there is one, then the values put from now on. */
    fun <T> getObservableWithStart(key: String, cls: Class<T>): BlockObservable<T> =
        BlockObservable(mBlockManager, key, true)
}

/**
 * Values put under one key of a block manager's data bus.
 */
class BlockObservable<T>(private val manager: BlockManager?, private val key: String, private val withStart: Boolean) {
    @Suppress("UNCHECKED_CAST")
    fun subscribe(onNext: (T) -> Unit) {
        // A block not yet attached passes a null manager here, so subscribing does nothing.
        manager ?: return
        manager.observe(key) { onNext(it as T) }
        // The observer is registered before the replay, so a value put in between is not missed. A
        // stored null still counts as present.
        if (withStart && manager.hasData(key)) {
            onNext(manager.getRaw(key) as T)
        }
    }
}
