/*
 * Describes a view-state contract whose Factory builds one instance per parent ViewGroup.
 * onErrorClick hands back the instance itself, so a retry handler can switch it back to loading.
 */
package com.dj.api.component.ui

import android.view.ViewGroup

/**
 * The full-page state of a screen with no content yet: loading, or an error the user taps to retry.
 */
interface EmptyUI {
    fun setLoadingTipText(text: String?)

    fun onLoading()

    fun onError()

    /** Nothing to show: the screen is empty. */
    fun onNone()

    /** The content is shown: the page goes away. */
    fun hide()

    fun onErrorClick(click: (EmptyUI) -> Unit)

    interface Factory {
        fun create(parent: ViewGroup): EmptyUI
    }
}
