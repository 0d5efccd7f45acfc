/*
 * Wraps a shelf record and the text engine for one open book. The reading place is written both to
 * the record and to the database, and the engine is moved only when it stands elsewhere. Bookmarks
 * are read, added and deleted through the database by the record's id, and the engine supplies the
 * current place and the page text.
 */
package com.torbedor.iReader.read.Book;

import com.torbedor.iReader.DB.BookItem;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.UICore;

import java.util.List;

/**
 * An open book: its shelf record, its place, and its bookmarks (kept in the database).
 */
public class Book {
    private final BookItem mItem;
    private final UICore mCore;

    public Book(BookItem item, UICore core) {
        mItem = item;
        mCore = core;
    }

    public BookItem getBookItem() {
        return mItem;
    }

    public int getBookType() {
        return mItem.mType;
    }

    /** A book of a file the user brought, not one of the store. */
    public boolean isLocalBook() {
        // Every type except TYPE_SERIALIZED_EPUB counts as local.
        return mItem.mType != BookItem.TYPE_SERIALIZED_EPUB;
    }

    /** Keeps the place, and moves the text engine there when it is elsewhere. */
    public void setPosition(String position) {
        mItem.mReadPosition = position;
        DBAdapter.getInstance().updateReadPosition(mItem.mID, position);
        // Comparing first skips a jump when the engine already reports this place; position must
        // not be null.
        if (!position.equals(mCore.getPosition())) {
            mCore.onGotoPosition(position);
        }
    }

    /** The night theme of this kind of book. */
    public String getNightModeFlag() {
        return mItem.mType == BookItem.TYPE_SERIALIZED_EPUB ? "epub_night" : "txt_night";
    }

    /** Whether a bookmark lies on the page shown (position null) or at position. */
    public boolean hasBookMark(String position, float x, float y) {
        for (BookMark mark : getBookMarks()) {
            // With no position, a mark counts when the engine says its place is on the current
            // page; otherwise the two places must match exactly.
            if (position == null ? mCore.isPositionInCurPage(mark.mPosition) : position.equals(mark.mPosition)) {
                return true;
            }
        }
        return false;
    }

    /** Marks the page shown (position null) or position; false when it cannot be kept. */
    public boolean addBookMark(String position, float x, float y) {
        String at = position != null ? position : mCore.getPosition();
        String text = mCore.getPageText();
        // The summary is at most the first 30 characters of the page text, trimmed afterwards; a
        // 100-character page keeps characters 0 to 29.
        String summary = text.length() > 30 ? text.substring(0, 30) : text;
        // Succeeds only when the place is known and the database insert returns a positive value.
        return at != null && DBAdapter.getInstance().insertBookMark(mItem.mID, at, summary.trim()) > 0;
    }

    public List<BookMark> getBookMarks() {
        return DBAdapter.getInstance().queryBookMarks(mItem.mID);
    }

    public boolean deleteBookMarks(List<BookMark> marks) {
        return DBAdapter.getInstance().deleteBookMarks(marks);
    }
}
