/*
 * Describes one downloadable file and owns its DOWNLOAD_INFO, whose filePathName is the key
 * FileDownloadManager stores it under. The long constructor keeps only the type, names, version,
 * category, address and path; the other arguments are taken but not stored.
 */
package com.torbedor.iReader.fileDownload;

import com.torbedor.iReader.core.download.DOWNLOAD_INFO;

/**
 * A downloadable file of the app (a skin): what it is called and where its download stands.
 */
public class FileDownloadInfor {
    /**
     * FileDownloadManager treats type 2 as a skin, which it unzips after download, and lists type
     * 6 as apps.
     */
    public int mType;
    public String mFileName;
    public String mVersion;
    public String mShowName;
    public String mCategory;
    public DOWNLOAD_INFO mDownload_INFO;
    /** An app's package and version, for an app download. */
    public FileInforExt mFileInforExt;
    /** Started by the app itself (not asked for by the user). */
    public boolean mAutoDownload;

    public String getFilePath() {
        // The path lives only inside the DOWNLOAD_INFO. It is both the key the manager files this
        // record under and the file the bytes are written to.
        return mDownload_INFO.filePathName;
    }

    /** The app a downloaded APK installs. */
    public static class FileInforExt {
        private final String mPackageName;
        private final int mVersionCode;

        public FileInforExt(String packageName, int versionCode) {
            mPackageName = packageName;
            mVersionCode = versionCode;
        }

        public String getPackageName() {
            return mPackageName;
        }

        public int getVersionCode() {
            return mVersionCode;
        }
    }

    public FileDownloadInfor(int type, String filePath, int resourceType, String iconUrl, String downloadUrl, String fileName,
                             String describe, String version, String author, String md5, double fileSize, String showName,
                             boolean recommended, String thumbnailUrl, String category, String extra) {
        mType = type;
        mFileName = fileName;
        mVersion = version;
        mShowName = showName;
        mCategory = category;
        // The new DOWNLOAD_INFO starts at STATUS_NONE with zero sizes, the int defaults.
        mDownload_INFO = new DOWNLOAD_INFO(downloadUrl, filePath);
    }
}
