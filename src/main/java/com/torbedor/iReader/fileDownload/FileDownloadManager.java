/*
 * Keeps one FileDownloadInfor per file path in a concurrent map and runs each download on its own
 * thread. getProperty finds a record, and on first use makes one for any path of the form
 * .../skin/NAME.zip, reading any package already on disk. changeStatus flips a record between
 * running and paused and starts a thread. download streams the file with an HTTP Range from the
 * bytes already saved, and unzips a skin at the end. Every change goes out as an in-app broadcast
 * and, on the main thread, to the listeners.
 */
package com.torbedor.iReader.fileDownload;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.tools.FILE;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The skin downloads, by package path. A skin's package comes from the server's /skin/NAME.zip and is unpacked
 * next to it; a tap starts, pauses or resumes (from where it stopped) its download. Those listening hear each
 * change on the main thread.
 */
public class FileDownloadManager {
    public interface OnDownloadStatusListener {
        void onDownloadStatus(FileDownloadInfor infor);
    }

    private static final FileDownloadManager sInstance = new FileDownloadManager();
    /**
     * Keyed by DOWNLOAD_INFO.filePathName; records are never removed.
     */
    private final Map<String, FileDownloadInfor> mProperties = new ConcurrentHashMap<>();
    /**
     * Copy-on-write, so the main-thread loop in notifyStatus can iterate while listeners are added
     * or removed.
     */
    private final CopyOnWriteArrayList<OnDownloadStatusListener> mListeners = new CopyOnWriteArrayList<>();

    public static FileDownloadManager getInstance() {
        return sInstance;
    }

    public void addListener(OnDownloadStatusListener listener) {
        // A listener added twice is held only once.
        mListeners.addIfAbsent(listener);
    }

    public void removeListener(OnDownloadStatusListener listener) {
        mListeners.remove(listener);
    }

    /** Records a download (an app's) to be started by changeStatus. */
    public void addTask(FileDownloadInfor infor) {
        // putIfAbsent keeps any existing record for the path. A second add with a new object is
        // ignored and the first record's state wins.
        mProperties.putIfAbsent(infor.getFilePath(), infor);
    }

    /** The downloads of a type (6: apps). */
    public java.util.ArrayList<FileDownloadInfor> getFileProperties(int type) {
        java.util.ArrayList<FileDownloadInfor> list = new java.util.ArrayList<>();
        // Walks every record, so the list is a snapshot in map order, not in the order downloads
        // were added.
        for (FileDownloadInfor infor : mProperties.values()) {
            if (infor.mType == type) {
                list.add(infor);
            }
        }
        return list;
    }

    /** The record of the download at filePath: one added, or a skin package's; null for another path. */
    public FileDownloadInfor getProperty(String filePath) {
        if (filePath != null && mProperties.containsKey(filePath)) {
            return mProperties.get(filePath);
        }
        // Only a .zip directly inside a folder named skin, as getSkinDownloadPath builds it, gets
        // a record made on demand.
        if (filePath == null || !filePath.endsWith(".zip") || !new File(filePath).getParentFile().getName().equals("skin")) {
            return null;
        }
        // computeIfAbsent makes the record at most once per path, even when two threads ask at the
        // same moment.
        return mProperties.computeIfAbsent(filePath, path -> {
            // For example, /files/skin/night.zip gives the name night, fetched from
            // URL_BASE_PHP/skin/night.zip with the name URI-encoded.
            String name = new File(path).getName().replaceFirst("\\.zip$", "");
            FileDownloadInfor infor = new FileDownloadInfor(2, path, 2304, null, URL.URL_BASE_PHP + "/skin/" + android.net.Uri.encode(name) + ".zip",
                    name, "", "1.0", null, null, 0.0, name, false, null, APP.getString(R.string.theme_default_category), null);
            File file = new File(path);
            // A package already on disk counts as fully downloaded bytes. It is FINISH only when
            // the unpack folder holds zy.skin; otherwise it is PAUSE, so a tap resumes from the
            // file's length.
            if (file.exists()) {
                infor.mDownload_INFO.downloadSize = (int) file.length();
                infor.mDownload_INFO.fileTotalSize = (int) file.length();
                infor.mDownload_INFO.downloadStatus = FILE.isExist(FileDownloadConfig.getSkinUnzipDstPath(name) + File.separator + "zy.skin")
                        ? DOWNLOAD_INFO.STATUS_FINISH : DOWNLOAD_INFO.STATUS_PAUSE;
            }
            return infor;
        });
    }

    /** Starts or resumes the download at filePath, or pauses it while it runs. */
    public void changeStatus(String filePath) {
        // This also creates a skin's record on first use, so a tap on a skin never seen before
        // starts its download.
        FileDownloadInfor infor = getProperty(filePath);
        if (infor == null) {
            return;
        }
        DOWNLOAD_INFO info = infor.mDownload_INFO;
        // The status check and the switch to RUNNING happen under the info's lock. Of two quick
        // taps, the second therefore sees RUNNING and pauses instead of starting a second thread.
        synchronized (info) {
            if (info.downloadStatus == DOWNLOAD_INFO.STATUS_RUNNING) {
                // Pausing only flips the status. The running thread sees it before its next buffer
                // read and stops, keeping the bytes already written.
                info.downloadStatus = DOWNLOAD_INFO.STATUS_PAUSE;
                notifyStatus(infor);
                return;
            }
            // Only a paused download keeps its byte count for resuming; NONE, ERROR and FINISH
            // start again from 0.
            if (info.downloadStatus != DOWNLOAD_INFO.STATUS_PAUSE) {
                info.downloadSize = 0;
            }
            info.downloadStatus = DOWNLOAD_INFO.STATUS_RUNNING;
        }
        // Listeners hear RUNNING before the worker thread starts.
        notifyStatus(infor);
        new Thread(() -> download(infor)).start();
    }

    private void download(FileDownloadInfor infor) {
        DOWNLOAD_INFO info = infor.mDownload_INFO;
        File file = new File(info.filePathName);
        // Creates the target folder, such as files/skin, which FileDownloadConfig leaves to the
        // caller.
        file.getParentFile().mkdirs();
        try {
            HttpURLConnection connection = (HttpURLConnection) new java.net.URL(info.downloadUrl).openConnection();
            // Asks for the bytes after those already saved. With 0 saved this is bytes=0-, the
            // whole file.
            connection.setRequestProperty("Range", "bytes=" + info.downloadSize + "-");
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new java.io.IOException("HTTP " + code);
            }
            // A 200 means the server sent the whole file despite the range, so writing restarts at
            // 0. A 206 continues after the saved bytes.
            if (code == HttpURLConnection.HTTP_OK) {
                info.downloadSize = 0;
            }
            // The content length counts only the bytes still to come: 4000 saved plus 6000 left
            // makes a total of 10000.
            info.fileTotalSize = info.downloadSize + connection.getContentLength();
            try (InputStream in = connection.getInputStream(); RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                // Cuts the file to the saved count, dropping any tail beyond it, then writes from
                // that point.
                out.setLength(info.downloadSize);
                out.seek(info.downloadSize);
                byte[] buffer = new byte[8192];
                int read;
                // The status is checked before each read, so a pause takes effect within one 8 KB
                // buffer. Each buffer also notifies, which means one broadcast and one main-thread
                // post per 8 KB.
                while (info.downloadStatus == DOWNLOAD_INFO.STATUS_RUNNING && (read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    info.downloadSize += read;
                    info.mPercentage = info.getDownloadProgress();
                    notifyStatus(infor);
                }
            }
            // If the download was paused mid-stream, this returns without notifying, because
            // changeStatus already announced the pause; the partial file stays on disk.
            if (info.downloadStatus != DOWNLOAD_INFO.STATUS_RUNNING) {
                return;
            }
            // Only skins are unpacked, into the folder named by mShowName. An unzip failure falls
            // into the catch and marks the download ERROR.
            if (infor.mType == 2) {
                unzip(file, new File(FileDownloadConfig.getSkinUnzipDstPath(infor.mShowName)));
            }
            // The share is set to a full 1.0 even when the total was never known.
            info.mPercentage = 1.0;
            info.downloadStatus = DOWNLOAD_INFO.STATUS_FINISH;
        } catch (Exception e) {
            // Any failure, including an answer other than 200 or 206, ends as ERROR with the bytes
            // written so far left on disk. A later tap restarts from 0, since only PAUSE resumes.
            info.downloadStatus = DOWNLOAD_INFO.STATUS_ERROR;
        }
        notifyStatus(infor);
    }

    private static void unzip(File zip, File dir) throws java.io.IOException {
        dir.mkdirs();
        try (ZipInputStream in = new ZipInputStream(new java.io.FileInputStream(zip))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                // Only the last name part of each entry is kept. Entries in subfolders therefore
                // land flat in dir, and entries with the same name overwrite each other.
                File target = new File(dir, new File(entry.getName()).getName());
                if (entry.isDirectory()) {
                    continue;
                }
                try (OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                }
            }
        }
    }

    /**
     * ERROR is sent as the Cancel action and every other status as Change; Done is true only for
     * FINISH.
     */
    private void notifyStatus(FileDownloadInfor infor) {
        // the download broadcasts of the app: a change, or the end of a download that failed
        android.content.Intent change = new android.content.Intent(infor.mDownload_INFO.downloadStatus == DOWNLOAD_INFO.STATUS_ERROR
                ? "com.torbedor.iReader.download.Cancel" : "com.torbedor.iReader.download.Change");
        // Receivers match by the file's bare name, such as night.zip, and by package name, which
        // is empty for a skin.
        change.putExtra("FileName", new File(infor.getFilePath()).getName());
        change.putExtra("PackageName", infor.mFileInforExt == null ? "" : infor.mFileInforExt.getPackageName());
        change.putExtra("Done", infor.mDownload_INFO.downloadStatus == DOWNLOAD_INFO.STATUS_FINISH);
        com.torbedor.iReader.idea.ActionManager.sendBroadcast(change);
        // Listeners receive the same record object, whose fields the download thread may change
        // again before they read it.
        IreaderApplication.getInstance().getHandler().post(() -> {
            for (OnDownloadStatusListener listener : mListeners) {
                listener.onDownloadStatus(infor);
            }
        });
    }
}
