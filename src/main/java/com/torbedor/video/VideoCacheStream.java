/*
 * Serves a remote video to a local HTTP client from 2 MiB cache files, downloading missing parts
 * on demand. writeStream takes the remote url from the request's path query parameter. serveStream
 * then learns the video length from memory, a saved length file or a HEAD request, and writes
 * either the whole body or one byte range. The write loops move through the output in 32 KiB reads
 * and switch readers at each chunk boundary through openChunk. openChunk returns a file reader for
 * a cached chunk or the downloader of a shared CacheManager entry, and queues downloads of the
 * next aheadChunkCount chunks. Chunk entries are checked and created under a lock on the class
 * object.
 */
package com.torbedor.video;

import android.net.Uri;
import android.text.TextUtils;

import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.INetWork;
import com.torbedor.net.OnHttpEventListener;
import com.torbedor.net.httpserver.HttpConnection;
import com.torbedor.net.httpserver.IHttpStream;

import download.ChunkDownloader;
import http.HttpHeadChannel;
import cache.CacheEntry;
import cache.CacheManager;
import util.CacheDirs;
import util.ChunkReader;
import util.DebugLog;
import util.FileUtil;
import util.UrlHasher;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Map;

/*
 * VideoCacheStream
 * Serves a remote video through the local http server:
 * 1. the video is cached on disk in chunk files keyed by the url hash and chunk index
 * 2. a missing chunk is downloaded on demand
 * 3. the following chunks are downloaded ahead while a chunk is served
 *
 */
public class VideoCacheStream implements IHttpStream
{
    /**
     * Upper bound on waiting for the HEAD response in getContentLength; once it passes, the method
     * fails unless a length has arrived.
     */
    private final static int WAIT_TIMEOUT_MS = 20000;
        
    /**
     * 2 × 1024 × 1024 = 2,097,152 bytes; each cache file holds one chunk, and a byte position maps
     * to chunk pos / CHUNK_SIZE.
     */
    private final static int CHUNK_SIZE = 2 * 1024 * 1024;
    /**
     * Static, so a value set through any instance applies to all of them; until it is set it is 0
     * and cacheAhead does nothing.
     */
    private static int aheadChunkCount;
    
    private INetWork network;
    /**
     * Per-instance lengths by url, filled by the HEAD listener in getContentLength.
     */
    private Map<String, Integer> contentLengths;
    
    public VideoCacheStream(INetWork network)
    {
        this.network = network;
        this.contentLengths = new HashMap<String, Integer>();
    }
    
    
    /**
     * For i from 1 to aheadChunkCount, starts a download of the chunk at offset + i × CHUNK_SIZE
     * unless that position lies past the length, the file exists or an entry is already
     * registered. Example: offset 1,000,000, count 2, length 5,000,000 checks 3,097,152 (chunk 1),
     * then 5,194,304, which returns.
     */
    private void cacheAhead(String url, int offset, int length) throws IOException
    {
        for (int i = 1; i < aheadChunkCount + 1; i++) 
        {
            DebugLog.log("LOG", "cache next chip");
            int pos = offset + CHUNK_SIZE * i;
            // Positions only grow with i, so the first one past the end ends the whole loop.
            if (pos >= length) return;

            String cachePath= chunkPath(url, pos);
            if (FileUtil.exists(cachePath) == false)
            {
                // The lookup and the put run under the same class lock as in openChunk, so another
                // thread's check and put cannot interleave with them.
                synchronized(VideoCacheStream.class)
                {
                    if (CacheManager.getInstance().get(cachePath) == null)
                    {
                        CacheEntry entry = startChunkDownload(url, cachePath, pos);
                        CacheManager.getInstance().put(entry);
                    }
                }
            }
        }
    }
    
    /**
     * Aligns pos down to its chunk start and requests that chunk's inclusive byte range; pos
     * 5,000,000 gives chunk 2 and range 4,194,304–6,291,455. The downloader is already started
     * when returned, so callers only register it.
     */
    private CacheEntry startChunkDownload(String url, String cachePath, int pos)
    {
        int start = chunkIndex(pos) * CHUNK_SIZE;
        int end = start + CHUNK_SIZE - 1;
        
        ChunkDownloader downloader = new ChunkDownloader(network);
        downloader.configure(url, cachePath, true);
        downloader.setRange(start, end);
        downloader.start();
        
        // wrap the running downloader in a cache entry
        return new CacheEntry(cachePath, downloader);
    }
    
    
    // content length of the video, taken from memory, from disk or from a HEAD request
    private int getContentLength(final String url) throws IOException
    {
        // Memory is checked first; a length read from disk below is returned without being put in
        // the map, so it is read from the file again on later calls.
        if (contentLengths.containsKey(url)) 
            return contentLengths.get(url);
        
        // check the length saved on disk
        int length = readCachedLength(url);
        // Zero covers a missing file, unreadable content and a saved 0, and all of these fall
        // through to the HEAD request.
        if (length > 0) 
        {
            return length;
        }
        
        // get remote length

        final Object lock = new Object();
        AbsHttpChannel headChannel = new HttpHeadChannel(network);
        headChannel.setOnHttpEventListener(new OnHttpEventListener()
        {
            @Override
            public void onHttpEvent(AbsHttpChannel httpChannel, int event, Object param)
            {
                // Only the headers event is handled, and redirect responses neither store nor
                // notify, so the waiter keeps waiting for a later response or the timeout.
                if (event == AbsHttpChannel.EVENT_HEADERS)
                {
                    @SuppressWarnings("unchecked")
                    HashMap<String, String> map = (HashMap<String, String>) param;
                    synchronized (lock)
                    {
                        if (httpChannel.isLocationStatus() == false)
                        {
                            String type = map.get("content-type");
                            String length = map.get("content-length");
                            // The length is kept only when both headers are present and the type
                            // contains "video"; otherwise the waiter is woken with nothing stored
                            // and the caller throws.
                            if (TextUtils.isEmpty(length) == false && TextUtils.isEmpty(type) == false)
                            {
                                if (type.contains("video"))
                                {
                                    // A length that fails to parse is dropped without notice,
                                    // leaving the url out of the map.
                                    try 
                                    {
                                        // cache to value
                                        int len = Integer.parseInt(length);
                                        contentLengths.put(url, len);
                                        
                                        // save to disk
                                        saveContentLength(url, len);
                                    } 
                                    catch (Exception e) 
                                    {
                                    }
                                }
                            }
                            // Wakes the waiter after every non-redirect response, whether a length
                            // was stored or not.
                            lock.notifyAll();
                        }
                    }
                }
            }
        });
        // wait for response; the request starts under the lock, so the answer's notify cannot come
        // before the wait
        synchronized(lock)
        {
            headChannel.getUrlHead(url);
            try {
                // wait releases the lock so the listener can take it; an interrupt or the 20 s
                // timeout falls through to the check below.
                lock.wait(WAIT_TIMEOUT_MS);
            } catch (InterruptedException e) {
                
            }
        }

        // should now be in contentLength map if we succeeded. Otherwise just
        // fail...
        if (contentLengths.containsKey(url) == false || contentLengths.get(url) == 0) 
        {
            // Also fails when the server reported a length of 0.
            throw new IOException();
        }
        
        return contentLengths.get(url);
    }
    
    
    /**
     * Returns a reader over the chunk that holds pos: a CacheFileChunk when the file exists, else
     * the downloader of a registered unfinished entry, or a newly started one when there is no
     * entry or its downloader is done. Read-ahead is queued in both branches.
     */
    private ChunkReader openChunk(String url, int pos, int fileLength) throws IOException
    {
        String cachePath = chunkPath(url, pos);
        if (FileUtil.exists(cachePath)) 
        {
            cacheAhead(url, pos, fileLength);
            return new CacheFileChunk(cachePath);
        }
        
        CacheEntry entry;
        synchronized(VideoCacheStream.class)
        {
            entry = CacheManager.getInstance().get(cachePath);
            // A finished downloader whose file is not on disk is replaced by a fresh download of
            // the same chunk.
            if (entry == null || entry.getDownloader().isDone())
            {
                entry = startChunkDownload(url, cachePath, pos);
                CacheManager.getInstance().put(entry);
            }
        }

        cacheAhead(url, pos, fileLength);
        return entry.getDownloader();
    }

    
    /**
     * Builds "<hash>_<index>" inside the cache directory, so positions 0–2,097,151 share index 0
     * and 2,097,152 starts index 1; throws when no cache directory is available.
     */
    private String chunkPath(String url, int pos) throws IOException 
    {
        File path = CacheDirs.getCacheDir();
        if (path != null) 
        {
            int chunkIdx = chunkIndex(pos);
            String cacheKey = UrlHasher.hash(url) + "_" + chunkIdx;
            
            // that is a File that to be downloaded
            File file = new File(path, cacheKey);
            return file.getAbsolutePath();
        }
        
        throw new IOException();
    }
    
    private int chunkIndex(int pos)
    {
        // Java integer division truncates toward zero, so a begin of -1 from writeStream maps to
        // chunk 0.
        return pos / CHUNK_SIZE;
    }
    
    /**
     * Sends the whole video when begin is -1, else the range from begin to end (to the end of the
     * video when end is -1).
     */
    private boolean serveStream(String url, String cachePath, OutputStream os, int begin, int end) throws IOException
    {
        int offset;
        boolean nullRange = begin == -1;
        offset = begin == -1 ? 0 : begin;
        
        // Throws before any response bytes are written when no length can be found.
        int fileLength = getContentLength(url);

        if (nullRange)
            writeWhole(url, os, fileLength);
        else
            writeRange(url, os, fileLength, offset, end);
        
        // Always true; failures inside the write loops end the copy without changing the result.
        return true;
    }
    
    
    private void writeWhole(String url, OutputStream os, int fileLength) throws IOException
    {
        // Sends a 200 with the full length, then copies the body until offset reaches fileLength.
        HttpConnection.sendOkResponse(os, fileLength, "video/mpeg4");

        ChunkReader chunkReader = null;
        byte[] buffer = new byte[32 * 1024];
        // current starts at -1 so the first pass always opens a reader.
        int current = -1;
        int offset = 0;
        int readLength = 0;
        while (offset < fileLength)
        {
            try 
            {
                // open the chunk when it changes or the last read failed
                int pos = current;
                current = chunkIndex(offset);
                // A -1 read reopens the same chunk, which can pick up a replacement downloader
                // through openChunk.
                if (pos != current || readLength == -1) 
                {
                    if (chunkReader != null)
                        chunkReader.close();
                    chunkReader = openChunk(url, offset, fileLength);
                }
                
                // off is the position inside the chunk; len is capped by the buffer and the chunk
                // end, e.g. offset 2,090,000 gives remaining 7,152, so that read stops exactly at
                // chunk 1.
                int off = offset % CHUNK_SIZE;
                int remaining = CHUNK_SIZE - off;
                int len = remaining > 32 * 1024 ? 32 * 1024 : remaining;
                if (chunkReader != null)
                {
                    readLength = chunkReader.read(buffer, off, len);
                    if (readLength > 0) 
                    { 
                        os.write(buffer, 0, readLength);
                        offset += readLength;
                    }
                }
            } 
            catch (Exception e)
            {
                // Any exception, including a failed write to the client, closes the reader and
                // ends the copy.
                if (chunkReader != null)
                    chunkReader.close();
                break;
            }
        }
        if (chunkReader != null)
            chunkReader.close();
        
        // Closes the client stream, so one call serves one response.
        os.close();
    }
    
    
    private void writeRange(String url, OutputStream os, int fileLength, int offset, int end) throws IOException
    {
        // fileLength 10,000,000 and offset 4,000,000 send a 6,000,000-byte body for range
        // 4,000,000–9,999,999; an end (inclusive) within the file ends the range there.
        int last = end >= offset && end < fileLength ? end : fileLength - 1;
        // The response header carries the body length together with offset, last and the total
        // length.
        HttpConnection.sendOkResponse(os, last + 1 - offset, "video/mpeg4", offset, last, fileLength);

        ChunkReader chunkReader = null;
        byte[] buffer = new byte[32 * 1024];
        int current = -1;
        int readLength = 0;
        
        
        // last is inclusive, so the loop runs while offset <= last.
        while (offset <= last)
        {
            try 
            {
                // open the chunk when it changes or the last read failed
                int pos = current;
                current = chunkIndex(offset);
                if (pos != current || readLength == -1) 
                {    
                    if (chunkReader != null)
                        chunkReader.close();
                    chunkReader = openChunk(url, offset, fileLength);
                }
               
                int off = offset % CHUNK_SIZE;
                int remaining = CHUNK_SIZE - off;
                int len = remaining > 32 * 1024 ? 32 * 1024 : remaining;
                // Stops the final read at last: with last 9,999,999 and offset 9,990,000 the read
                // is 10,000 bytes, not 32,768.
                len = Math.min(len, last + 1 - offset);
                if (chunkReader != null)
                {
                    readLength = chunkReader.read(buffer, off, len);
                    if (readLength > 0)
                    {
                        os.write(buffer, 0, readLength);
                        offset += readLength;
                    }
                }
            } 
            catch (Exception e)
            {
                if (chunkReader != null)
                    chunkReader.close();
                break;
            }
        }
        if (chunkReader != null)
            chunkReader.close();
        
        os.close();
    }
    
    
    /**
     * Reads the first line of the url's length file as an int; returns 0 when the file is missing,
     * empty or not a number.
     */
    public int readCachedLength(String url)
    {
        int len = 0;
        File meta = CacheDirs.getLengthFile(url);
        if (meta != null && meta.exists())
        {
            BufferedReader br = null;
            try 
            {
                br = new BufferedReader(new FileReader(meta));
                String line = br.readLine();
                len = Integer.parseInt(line);
            } 
            catch (Exception e) 
            {
                
            }
            finally 
            {
                if (br != null) 
                {
                    try { br.close(); }
                    catch (IOException e) { e.printStackTrace(); }
                }
            }
        }
        
        return len;
    }
    
    /**
     * Sets the static count read by every instance's cacheAhead.
     */
    public void setAheadChunkCount(int count)
    {
        aheadChunkCount = count;
    }
    
    
    /**
     * Overwrites the url's length file with the length in decimal; any error is swallowed, leaving
     * no saved length.
     */
    public void saveContentLength(String url, int length)
    {
        BufferedWriter bw = null;
        try
        {
            File meta = CacheDirs.getLengthFile(url);
            bw = new BufferedWriter(new FileWriter(meta));
            bw.write(String.valueOf(length));
        }
        catch (Exception e)
        {
        
        }
        finally
        {
        
            if (bw != null)
            {
                try
                {
                    bw.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
    
    
    // IHttpStream
    
    @Override
    public boolean writeStream(OutputStream os, String uri, int begin, int end) throws IOException
    {
        // The remote url comes from the path query parameter; an absent or empty value gets a 404
        // and false.
        Uri url = Uri.parse(uri);

        String path = url.getQueryParameter("path");
        if (path == null || path.equals("")) 
        {
            HttpConnection.send404Response(os, uri);
            return false;
        }
        
        // chunkPath throws when no cache directory exists, so the request fails before any
        // response is sent.
        String cachePath = chunkPath(path, begin);
        return serveStream(path, cachePath, os, begin, end);
    }
    
    @Override
    public boolean acceptRange()
    {
        // Tells the server that range requests are supported; writeRange serves them.
        return true;
    }

    @Override
    public boolean isOpen()
    {
        // Always reports the stream as open.
        return true;
    }
    
    
    // Local Chunk
    /**
     * Reads a chunk that is already cached on disk.
     */
    class CacheFileChunk implements ChunkReader
    {
        /**
         * Stays null when the file could not be opened; read then throws, and the write loop
         * closes the reader and stops.
         */
        private FileChannel channel;
        
        public CacheFileChunk(String path)
        {
            try {
                // Mode "rw" would create a missing file, but openChunk only builds this reader
                // after checking that the file exists.
                this.channel =  new RandomAccessFile(path, "rw").getChannel();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        
        
        @Override
        public void close()
        {
            try {
                if (channel != null)
                    channel.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        
        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException
        {
            if (channel == null) throw new IOException();
            
            // Seeks to the chunk offset before every read, so reads need not follow one another.
            channel.position(offset);
            ByteBuffer byteBuffer = ByteBuffer.wrap(buffer, 0, length);
            // Fills from the buffer start, up to length bytes, and returns -1 at end of file.
            return channel.read(byteBuffer);
        }
    }
}
