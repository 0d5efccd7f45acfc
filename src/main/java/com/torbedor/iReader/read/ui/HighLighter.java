/*
 * Keeps a copy of the book's bookmarks and, through the shared UICore, answers whether any of them
 * falls on the page shown.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.JNI.UICore;
import com.torbedor.iReader.read.Book.BookMark;

import java.util.ArrayList;
import java.util.List;

/**
 * The marks drawn over the page: it keeps the book's bookmarks and tells whether the page shown has one.
 */
public class HighLighter {
    private final UICore mCore;
    private List<BookMark> mBookMarks = new ArrayList<>();

    public HighLighter(UICore core) {
        mCore = core;
    }

    public List<BookMark> getBookMarks() {
        return mBookMarks;
    }

    public void setBookMarks(List<BookMark> marks) {
        // Copies the list, so later changes to the caller's list do not reach this one.
        mBookMarks = new ArrayList<>(marks);
    }

    public boolean currPageIsHasBookMark() {
        for (BookMark mark : mBookMarks) {
            // Asks the core about each mark in turn and stops at the first one on the page; with
            // no marks the answer is false.
            if (mCore.isPositionInCurPage(mark.mPosition)) {
                return true;
            }
        }
        return false;
    }
}
