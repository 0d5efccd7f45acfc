/*
 * A thin wrapper over FileDownloadManager for app downloads. Both methods look up the manager's
 * record for the file path and call changeStatus only when its toggle would move the wanted way.
 * The Activity argument is not used.
 */
package com.torbedor.iReader.fileDownload.apk;

import android.app.Activity;

import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.fileDownload.FileDownloadInfor;
import com.torbedor.iReader.fileDownload.FileDownloadManager;

/**
 * An app's download through the file download manager: started or resumed, or paused.
 */
public class ApkDownloadHelper {
    public static void download(Activity activity, FileDownloadInfor infor) {
        FileDownloadManager manager = FileDownloadManager.getInstance();
        manager.addTask(infor);
        // held may be an older object for the same path, since addTask keeps the first record; its
        // status is the one checked.
        FileDownloadInfor held = manager.getProperty(infor.getFilePath());
        // changeStatus toggles, so it is called only from NONE, PAUSE or ERROR; calling it while
        // RUNNING would pause the download.
        if (held.mDownload_INFO.downloadStatus != DOWNLOAD_INFO.STATUS_RUNNING && held.mDownload_INFO.downloadStatus != DOWNLOAD_INFO.STATUS_FINISH) {
            manager.changeStatus(infor.getFilePath());
        }
    }

    public static void pause(Activity activity, FileDownloadInfor infor) {
        FileDownloadInfor held = FileDownloadManager.getInstance().getProperty(infor.getFilePath());
        // A path with no record, or a download that is not running, is left alone; a toggle there
        // would start it instead.
        if (held != null && held.mDownload_INFO.downloadStatus == DOWNLOAD_INFO.STATUS_RUNNING) {
            FileDownloadManager.getInstance().changeStatus(infor.getFilePath());
        }
    }
}
