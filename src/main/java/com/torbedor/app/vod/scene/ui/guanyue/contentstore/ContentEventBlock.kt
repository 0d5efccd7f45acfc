/*
 * Subscribes to the page's expose and click events on the block bus. Each event becomes an
 * analytics event built from the play and the tab strings given at construction.
 */
package com.torbedor.app.vod.scene.ui.guanyue.contentstore

import com.torbedor.app.contentstore.model.remote.ContentStore
import com.torbedor.app.view.block.Block
import com.torbedor.iReader.adThird.AdEventReporter
import com.torbedor.sls.util.putIfAbsent
import org.json.JSONObject

/**
 * Reports the plays shown ("content_expose") and tapped ("content_click") on a store page, with the tab they are on.
 */
class ContentEventBlock(
    private val viewModel: ContentTabViewModel,
    private val barTab: String,
    private val topTab: String,
    private val topTabId: String
) : Block() {
    override fun onViewCreated() {
        super.onViewCreated()
        // The block keys are content_expose and content_click, while the events reported are named
        // duanju_expose and duanju_click.
        getObservable("content_expose", ContentStore.ShortPlay::class.java).subscribe { report("duanju_expose", it) }
        getObservable("content_click", ContentStore.ShortPlay::class.java).subscribe { report("duanju_click", it) }
    }

    private fun report(event: String, play: ContentStore.ShortPlay) {
        val json = JSONObject()
        // Every key is written once onto a fresh object, so the putIfAbsent calls all set their
        // values.
        json.putIfAbsent("duanju_id", play.id.toString())
        json.putIfAbsent("duanju_name", play.shortPlayName)
        json.putIfAbsent("top_tab", topTab)
        json.putIfAbsent("top_tab_id", topTabId)
        json.putIfAbsent("bar_tab", barTab)
        AdEventReporter.reportEvent(event, json)
    }
}
