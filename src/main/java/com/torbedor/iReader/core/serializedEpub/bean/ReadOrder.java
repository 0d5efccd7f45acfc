/*
 * A plain data holder that pairs book and chapter ids with their fee answer.
 */
package com.torbedor.iReader.core.serializedEpub.bean;

/**
 * The order to read a chapter of a serialized book.
 */
public class ReadOrder {
    public int mBookId;
    public int mChapterId;
    public FeePreInfo mFeePreInfo;
}
