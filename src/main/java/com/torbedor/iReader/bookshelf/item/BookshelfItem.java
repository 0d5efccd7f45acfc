/*
 * A plain mutable record of a shelf row, with a fluent Builder. Its fields are public and stay
 * zero or null when not set.
 */
package com.torbedor.iReader.bookshelf.item;

/**
 * A book or short drama as a row of the shelf table. Dramas have type {@link #TYPE_DRAMA}.
 */
public class BookshelfItem {
    /**
     * mType holds this value to mark a drama.
     */
    public static final int TYPE_DRAMA = 31;

    public int mBookID;
    public String mName;
    public int mChapterCount;
    public int mChapIndex;
    public long mUpdateTime;
    public int mType;
    /** The book's file, for a book on this device. */
    public String mFile;

    /**
     * Every setter writes into one item, and build returns that same object. Setting a value after
     * build therefore changes the item already handed out, so a builder must not be reused.
     */
    public static class Builder {
        private final BookshelfItem mItem = new BookshelfItem();

        public Builder bookId(int bookId) {
            mItem.mBookID = bookId;
            return this;
        }

        public Builder bookName(String name) {
            mItem.mName = name;
            return this;
        }

        public Builder chapterCount(int chapterCount) {
            mItem.mChapterCount = chapterCount;
            return this;
        }

        public Builder chapIndex(int chapIndex) {
            mItem.mChapIndex = chapIndex;
            return this;
        }

        public Builder updateTime(long updateTime) {
            mItem.mUpdateTime = updateTime;
            return this;
        }

        public Builder file(String file) {
            mItem.mFile = file;
            return this;
        }

        public Builder type(int type) {
            mItem.mType = type;
            return this;
        }

        public BookshelfItem build() {
            return mItem;
        }
    }
}
