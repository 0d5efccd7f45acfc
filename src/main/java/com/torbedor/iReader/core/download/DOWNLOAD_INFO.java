/*
 * A mutable record of one download, which the downloading thread writes and readers poll. The
 * static helpers turn byte counts into a 0-to-1 share or a percent label.
 */
package com.torbedor.iReader.core.download;

/**
 * Where a download stands: its address, its file, how much of how much has come, and its status.
 */
public class DOWNLOAD_INFO {
    public static final int STATUS_NONE = 0;
    public static final int STATUS_PAUSE = 1;
    public static final int STATUS_ERROR = 2;
    public static final int STATUS_RUNNING = 3;
    public static final int STATUS_FINISH = 4;

    public String downloadUrl;
    public String filePathName;
    public int downloadStatus;
    public int fileTotalSize;
    public int downloadSize;
    /** The share done, 0 to 1, as last counted. */
    public double mPercentage;

    public DOWNLOAD_INFO(String downloadUrl, String filePathName) {
        this.downloadUrl = downloadUrl;
        this.filePathName = filePathName;
    }

    public double getDownloadProgress() {
        return createDownloadProgress(fileTotalSize, downloadSize);
    }

    /** Back to not downloaded. */
    public void reset() {
        // mPercentage is left untouched, so it keeps its last value until a download counts again.
        downloadStatus = STATUS_NONE;
        fileTotalSize = 0;
        downloadSize = 0;
    }

    /** The share done, 0 to 1 (0 while the total is unknown). */
    public static double createDownloadProgress(int total, int done) {
        // Done bytes past the total are capped, so 300 of 200 gives 1.0, while 90 of 200 gives
        // 0.45.
        return total <= 0 ? 0.0 : Math.min(1.0, (double) done / total);
    }

    /** The share done as a percentage, e.g. "45%"; empty while the total is unknown. */
    public static String createProgressText(int total, int done) {
        // The share is truncated, not rounded: 199 of 200 is 0.995, shown as "99%".
        return total <= 0 ? "" : (int) (createDownloadProgress(total, done) * 100) + "%";
    }
}
