/*
 * Holds what the reader needs to open one shelf row, filled from the booklist table by
 * DBAdapter.queryBookItem, which never sets mBookOverStatus, so it stays 0 there.
 */
package com.torbedor.iReader.DB;

/**
 * A book of the shelf, as the reader opens it.
 */
public class BookItem {
    /** Types of book: a local text file, a serialized book of the store (its chapters bought one by one). */
    public static final int TYPE_TXT = 1;
    public static final int TYPE_SERIALIZED_EPUB = 24;

    /** The shelf row. */
    public long mID;
    /**
     * mID is the booklist row id; mBookID is the bookid column, which dramas also use as their
     * key.
     */
    public int mBookID;
    public int mType;
    public String mName;
    public String mFile;
    public String mReadPosition;
    /** 1 when the book's chapters are bought automatically. */
    public int mAutoOrder;
    /** 0 while the book is still being written. */
    public int mBookOverStatus;
}
