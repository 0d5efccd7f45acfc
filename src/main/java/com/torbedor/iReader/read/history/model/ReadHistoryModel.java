/*
 * Plain fields for one history row. The id is kept as a string, and getBookIdInt turns it into a
 * number, giving 0 when it is null or not a number.
 */
package com.torbedor.iReader.read.history.model;

/**
 * One entry of the reading and watching history.
 */
public class ReadHistoryModel {
    public String userId;
    public String bookId;
    public String bookName;
    public int chapIndex;
    public String readposition;
    public int mTotalChapterCount;
    public int type;
    public long updateTime;

    public int getBookIdInt() {
        try {
            return Integer.parseInt(bookId);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
