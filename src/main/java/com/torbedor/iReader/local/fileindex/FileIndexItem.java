/*
 * A serializable record of one file in a transfer; the sizes are long, so files over 2 GB count
 * correctly.
 */
package com.torbedor.iReader.local.fileindex;

import java.io.Serializable;

/**
 * A file of the transfer list: its name and path, how much of it was sent, and its state.
 */
public class FileIndexItem implements Serializable {
    /**
     * The codes are not consecutive: 1 and 2 are not defined here, so compare with the constants,
     * not by range.
     */
    public static final int STATUS_WAIT = 0;
    public static final int STATUS_SENDING = 3;
    public static final int STATUS_FAIL = 4;
    public static final int STATUS_SUCCESS = 5;

    public String mFileName;
    public String mFilePath;
    public long mUploadSize;
    public long mTotalSize;
    public int mUploadStatus;

    /**
     * A new item starts at STATUS_WAIT with nothing sent, since both fields default to 0.
     */
    public FileIndexItem(String filePath, String fileName, long totalSize) {
        mFilePath = filePath;
        mFileName = fileName;
        mTotalSize = totalSize;
    }
}
