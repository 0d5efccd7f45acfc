/*
 * Forces a redraw with no click pending each time the block resumes; subclasses draw from the
 * account state in freshView.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block

import com.torbedor.app.view.block.Block

/**
 * A block whose view depends on the user's account: it is drawn again whenever its page shows.
 */
abstract class LoginBlock : Block() {
    /** Redraws from the account's state; clickActionPending tells that a click waits for a login. */
    abstract fun freshView(clickActionPending: Boolean)

    override fun onResume() {
        super.onResume()
        freshView(false)
    }
}
