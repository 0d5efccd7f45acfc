/*
 * Plain fields for one bookmark, in the form Book's bookmark list returns them.
 */
package com.torbedor.iReader.read.Book;

/**
 * A bookmark: its place in the book, a few words of the text there, and when it was made.
 */
public class BookMark {
    public long mId;
    public String mPosition;
    public String mSummary;
    public long mTime;
}
