/*
 * Writes the range to a ".part" file on its own thread. Meanwhile read blocks on mLock until
 * mDownloaded covers the needed bytes or the download ends. configure and setRange must come
 * before start, because the thread reads their fields. On success with keep set, the part file is
 * renamed; on failure it is deleted and reads see end of stream.
 */
package download;

import com.torbedor.iReader.tools.LOG;
import com.torbedor.net.INetWork;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;

import util.ChunkReader;

/**
 * Downloads a byte range of a video into a chunk file on a worker thread, and serves reads of it meanwhile: a read
 * waits until its bytes are there. The file takes its name only once it is complete, so a chunk file that exists
 * is whole.
 */
public class ChunkDownloader implements ChunkReader {
    private final INetWork mNetwork;
    private final Object mLock = new Object();
    private String mUrl;
    private File mFile;
    private File mPartFile;
    private boolean mKeep;
    private int mStart;
    private int mEnd;
    private int mDownloaded;
    /**
     * Volatile for isDone callers outside the lock; inside the lock it also ends read's wait.
     */
    private volatile boolean mDone;

    public ChunkDownloader(INetWork network) {
        mNetwork = network;
    }

    /** The video's address and the chunk file; keep: whether the finished chunk stays as that file. */
    public void configure(String url, String path, boolean keep) {
        mUrl = url;
        mFile = new File(path);
        mPartFile = new File(path + ".part");
        mKeep = keep;
    }

    /** The bytes to download, both ends included. */
    public void setRange(int start, int end) {
        mStart = start;
        mEnd = end;
    }

    public void start() {
        new Thread(this::download, "chunk " + mFile.getName()).start();
    }

    public boolean isDone() {
        return mDone;
    }

    private void download() {
        boolean complete = false;
        try (RandomAccessFile out = new RandomAccessFile(mPartFile, "rw")) {
            HttpURLConnection connection = mNetwork.openConnection(mUrl);
            // HTTP ranges include both ends, so 0-1023 asks for 1024 bytes.
            connection.setRequestProperty("Range", "bytes=" + mStart + "-" + mEnd);
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_PARTIAL || code == HttpURLConnection.HTTP_OK) {
                try (InputStream in = connection.getInputStream()) {
                    // A 200 means the server ignored the range and sends the whole file, so the
                    // bytes before mStart are skipped.
                    if (code == HttpURLConnection.HTTP_OK) {
                        in.skip(mStart);
                    }
                    byte[] buffer = new byte[32 * 1024];
                    // Start 100 and end 199 give 100 bytes, and each read is capped so no more
                    // than that is written.
                    int want = mEnd - mStart + 1;
                    for (int n; mDownloaded < want && (n = in.read(buffer, 0, Math.min(buffer.length, want - mDownloaded))) > 0; ) {
                        out.write(buffer, 0, n);
                        // Counted only after the bytes are in the file, so a reader never sees a
                        // length it cannot read.
                        synchronized (mLock) {
                            mDownloaded += n;
                            mLock.notifyAll();
                        }
                    }
                }
                complete = true;
            }
            connection.disconnect();
        } catch (IOException e) {
            LOG.e(e);
        }
        synchronized (mLock) {
            // Renaming under the lock keeps a reader from opening the path mid-rename. If the
            // rename fails, reads go on from the part file.
            if (complete && mKeep && mPartFile.renameTo(mFile)) {
                mPartFile = mFile;
            } else if (!complete) {
                // With zero bytes counted, every waiting or later read returns -1.
                mDownloaded = 0;
                mPartFile.delete();
            }
            mDone = true;
            mLock.notifyAll();
        }
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        // under the lock, so the file is not renamed while it is read
        synchronized (mLock) {
            // Waits while the byte at offset is not yet written; the end of the download also
            // wakes it.
            while (mDownloaded <= offset && !mDone) {
                try {
                    mLock.wait();
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
            }
            // offset counts from the range start. With 1000 bytes downloaded, offset 900 and
            // length 4096 read at most 100 bytes.
            int available = mDownloaded - offset;
            if (available <= 0) {
                return -1;
            }
            try (RandomAccessFile in = new RandomAccessFile(mPartFile, "r")) {
                in.seek(offset);
                return in.read(buffer, 0, Math.min(length, available));
            }
        }
    }

    /** Nothing to release: the download goes on for the chunk's other readers. */
    @Override
    public void close() {
    }
}
