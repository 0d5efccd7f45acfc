package com.dj.api.component.ui

import android.view.ViewGroup

/**
 * The full-page state of a screen with no content yet: loading, or an error the user taps to retry.
 */
interface EmptyUI {
    fun setLoadingTipText(text: String?)

    fun onLoading()

    fun onError()

    fun onErrorClick(click: (EmptyUI) -> Unit)

    interface Factory {
        fun create(parent: ViewGroup): EmptyUI
    }
}
