package com.torbedor.iReader.fileDownload;

import com.torbedor.iReader.core.download.DOWNLOAD_INFO;

/**
 * A downloadable file of the app (a skin): what it is called and where its download stands.
 */
public class FileDownloadInfor {
    public int mType;
    public String mFileName;
    public String mVersion;
    public String mShowName;
    public String mCategory;
    public DOWNLOAD_INFO mDownload_INFO;

    public FileDownloadInfor(int type, String filePath, int resourceType, String iconUrl, String downloadUrl, String fileName,
                             String describe, String version, String author, String md5, double fileSize, String showName,
                             boolean recommended, String thumbnailUrl, String category, String extra) {
        mType = type;
        mFileName = fileName;
        mVersion = version;
        mShowName = showName;
        mCategory = category;
        mDownload_INFO = new DOWNLOAD_INFO(downloadUrl, filePath);
    }
}
