/*
 * Shows toasts with the application context from APP, so callers need no context of their own and
 * no activity is held.
 */
package com.torbedor.utils

import android.view.Gravity
import android.widget.Toast
import com.torbedor.iReader.app.APP

object ToastUtil {
    /** Shows a short toast in the middle of the screen. */
    @JvmStatic
    fun centerShow(text: String) {
        Toast.makeText(APP.getAppContext(), text, Toast.LENGTH_SHORT).apply {
            setGravity(Gravity.CENTER, 0, 0)
        }.show()
    }
}
