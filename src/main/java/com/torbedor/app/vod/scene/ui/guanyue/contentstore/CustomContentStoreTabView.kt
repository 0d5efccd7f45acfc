/*
 * Restyles the inherited store tab bar once, at construction: it sets the unselected and selected
 * text colours, the indicator colour and scrolling tabs.
 */
package com.torbedor.app.vod.scene.ui.guanyue.contentstore

import android.content.Context
import android.graphics.Color
import com.torbedor.app.contentstore.view.contentview.ContentStoreTabView

/**
 * The short-drama store's look: dark text, the selected tab in the drama red.
 */
class CustomContentStoreTabView(context: Context) : ContentStoreTabView(context) {
    init {
        tabLayout.setTabTextColors(Color.DKGRAY, Color.parseColor("#FC422C"))
        tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#FC422C"))
        // Scrollable mode keeps many tabs from being squeezed to fit the width.
        tabLayout.tabMode = com.google.android.material.tabs.TabLayout.MODE_SCROLLABLE
    }
}
