/*
 * Blocks are attached when added, built into a parent by createView, and then driven by onResume
 * and onPause. All three walks go depth first, a group before its children. The data bus is two
 * string-keyed maps, one for stored values and one for observer lists. A put updates the store and
 * then calls that key's observers synchronously, on the caller's thread.
 */
package com.torbedor.app.view.block

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment

/**
 * Owns a tree of blocks and their data bus. [createView] builds every block's view into a parent; a block group's
 * children go into the group's view. Values put on the bus are kept (by type name or by key) and passed to the
 * observers of their key.
 */
class BlockManager private constructor(val context: Context, val fragment: Fragment?) {
    constructor(context: Context) : this(context, null)
    constructor(fragment: Fragment) : this(fragment.requireContext(), fragment)

    /** The view the blocks were built into. */
    var view: View? = null
        private set

    private val blocks = mutableListOf<Block>()
    private val data = HashMap<String, Any?>()
    private val observers = HashMap<String, MutableList<(Any?) -> Unit>>()

    fun addBlock(block: Block): BlockManager {
        blocks.add(block)
        // Attaching happens now and recurses, so a group's children must be added to it before the
        // group is added here. Children added later keep a null manager.
        attach(block)
        return this
    }

    private fun attach(block: Block) {
        block.attach(this)
        if (block is BlockGroup) {
            block.children.forEach { attach(it) }
        }
    }

    /** Builds the blocks' views into [parent] and returns it. */
    fun createView(parent: ViewGroup): View? {
        view = parent
        val inflater = LayoutInflater.from(context)
        blocks.forEach { create(it, parent, inflater) }
        return parent
    }

    /** Builds the blocks' views into a new full-size container ([ROOT_CONTAINER]) or into the layout [layoutId]. */
    fun createView(layoutId: Int): View? {
        val parent = if (layoutId == ROOT_CONTAINER) FrameLayout(context)
        else LayoutInflater.from(context).inflate(layoutId, null) as ViewGroup
        return createView(parent)
    }

    private fun create(block: Block, parent: ViewGroup, inflater: LayoutInflater) {
        val blockView = block.onCreateView(inflater, parent)
        block.view = blockView
        // A block that has already placed its view, for example by inflating with attachToRoot, is
        // not added a second time.
        if (blockView.parent == null) {
            parent.addView(blockView)
        }
        if (block is BlockGroup) {
            // A group's view must be a ViewGroup, or this cast throws. onViewCreated runs after
            // the children are built, so a group already sees its children's views.
            block.children.forEach { create(it, blockView as ViewGroup, inflater) }
        }
        block.onViewCreated()
    }

    fun onResume() {
        forEachBlock(blocks) { it.onResume() }
    }

    fun onPause() {
        forEachBlock(blocks) { it.onPause() }
    }

    private fun forEachBlock(list: List<Block>, action: (Block) -> Unit) {
        list.forEach {
            action(it)
            if (it is BlockGroup) forEachBlock(it.children, action)
        }
    }

    fun putData(value: Any) {
        // Keyed by runtime class name: putting a String stores it under "java.lang.String", which
        // getData(String::class.java) reads back. A subclass instance is not found by its
        // superclass.
        putData(value.javaClass.name, value)
    }

    fun putData(key: String, value: Any?) {
        data[key] = value
        // The observers are copied first, so one that registers another observer during its
        // callback does not break the loop. The new observer is called only from the next put.
        observers[key]?.toList()?.forEach { it(value) }
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> getData(cls: Class<T>): T? = data[cls.name] as T?

    @Suppress("UNCHECKED_CAST")
    fun <T> getData(key: String, cls: Class<T>): T? = data[key] as T?

    fun getData(key: String, defaultValue: Int): Int = data[key] as? Int ?: defaultValue

    /** Calls [onNext] with each value put under [key] from now on. */
    @Suppress("UNCHECKED_CAST")
    fun <T> getObservable(key: String, onNext: (T) -> Unit) {
        observe(key) { onNext(it as T) }
    }

    internal fun hasData(key: String) = data.containsKey(key)

    internal fun getRaw(key: String) = data[key]

    internal fun observe(key: String, observer: (Any?) -> Unit) {
        observers.getOrPut(key) { mutableListOf() }.add(observer)
    }

    companion object {
        /** The layout argument for "no layout": the blocks go into a plain full-size container. */
        const val ROOT_CONTAINER = -3
    }
}
