/*
 * Extension converters that turn a ShortPlayItem into a bookshelf entry and into a reading-history
 * model. Both records are typed as drama and stamped with the current time in milliseconds. The
 * history model also carries the logged-in user name, and its numeric id and read position are
 * stored as strings.
 */
package com.torbedor.iReader.bookshelf.coldread

import com.torbedor.app.vod.scene.data.ShortPlayDetailResponsePage.ShortPlayItem
import com.torbedor.iReader.bookshelf.item.BookshelfItem
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.read.history.model.ReadHistoryModel

fun ShortPlayItem.toBookshelfItem(): BookshelfItem {
    return BookshelfItem.Builder()
        .bookId(id())
        .bookName(name())
        .chapterCount(chapterCount())
        .chapIndex(chapIndex())
        .updateTime(System.currentTimeMillis())
        .type(BookshelfItem.TYPE_DRAMA)
        .build()
}

fun ShortPlayItem.toReadHistoryModel(): ReadHistoryModel {
    return ReadHistoryModel().apply {
        userId = PluginRely.getUserName()
        bookId = id().toString()
        bookName = name()
        // Qualified so the value comes from the item, not from the model whose chapIndex is being
        // assigned.
        chapIndex = this@toReadHistoryModel.chapIndex()
        // Stored as text, for example a position of 42 becomes "42".
        readposition = readPosition().toString()
        mTotalChapterCount = chapterCount()
        type = BookshelfItem.TYPE_DRAMA
        updateTime = System.currentTimeMillis()
    }
}
