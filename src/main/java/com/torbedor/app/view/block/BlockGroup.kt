/*
 * Only records children. BlockManager attaches, builds and notifies them when it handles the
 * group.
 */
package com.torbedor.app.view.block

/**
 * A block whose view holds the views of its child blocks, which share its manager.
 */
open class BlockGroup : Block() {
    internal val children = mutableListOf<Block>()

    fun addBlock(block: Block): BlockGroup {
        children.add(block)
        return this
    }
}
