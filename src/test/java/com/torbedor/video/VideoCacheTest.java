/*
 * Tests VideoCacheStream behind a local HttpServer that proxies video URLs served by AppServer.
 * The video is cached in 2 MiB chunks, and AppServer.videoGets counts origin requests, which shows
 * whether a range came from the origin or the cache. The content length is learned on the first
 * request, kept in memory and in a length file, and decides the 416 answers. The read-ahead count
 * is set to 0 or reset to 0 after use, so later requests fetch only the chunks they need.
 */
package com.torbedor.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torbedor.iReader.app.StandInTest;
import com.torbedor.iReader.app.URL;
import com.torbedor.net.INetWork;
import com.torbedor.net.httpserver.HttpServer;
import com.torbedor.stubserver.AppServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;

import util.CacheDirs;
import util.UrlHasher;

@RunWith(RobolectricTestRunner.class)
public class VideoCacheTest extends StandInTest {
    /**
     * 2 * 1024 * 1024 = 2,097,152 bytes per chunk.
     */
    private static final int CHUNK = 2 * 1024 * 1024;
    private String origin;
    private HttpServer local;

    @Before
    public void setUp() throws Exception {
        origin = AppServer.start() + "/video/101007.mp4";
        local = new HttpServer(new VideoCacheStream(INetWork.DEFAULT));
    }

    private static int length() {
        // 5,242,887 bytes, which is two full chunks plus a third of 1,048,583 bytes.
        return 5 * 1024 * 1024 + 7;
    }

    /**
     * The byte expected at offset i; the cast keeps only the low 8 bits of 31 * i + 101007.
     */
    private static byte expected(int i) {
        return (byte) (31 * i + 101007);
    }

    /** The status and body of a GET, with an optional Range header. */
    private static Object[] get(String url, String range) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new java.net.URL(url).openConnection();
        if (range != null) {
            connection.setRequestProperty("Range", range);
        }
        int code = connection.getResponseCode();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (code < 400) {
            try (InputStream in = connection.getInputStream()) {
                in.transferTo(body);
            }
        }
        return new Object[]{code, body.toByteArray()};
    }

    @Test
    public void aRangeComesFromTheOriginOnceThenFromTheCache() throws Exception {
        new VideoCacheStream(INetWork.DEFAULT).setAheadChunkCount(0);
        // The range runs from CHUNK - 10 to CHUNK + 9 inclusive, which is 20 bytes across the
        // boundary between chunks 0 and 1.
        Object[] first = get(local.localUrl(origin), "bytes=" + (CHUNK - 10) + "-" + (CHUNK + 9));
        assertEquals(206, first[0]);
        byte[] body = (byte[]) first[1];
        assertEquals(20, body.length);
        for (int i = 0; i < 20; i++) {
            assertEquals(expected(CHUNK - 10 + i), body[i]);
        }
        int gets = AppServer.videoGets();
        assertArrayEquals(body, (byte[]) get(local.localUrl(origin), "bytes=" + (CHUNK - 10) + "-" + (CHUNK + 9))[1]);
        // Repeating the same range adds no origin request, so both chunks came from the cache.
        assertEquals(gets, AppServer.videoGets());

        Object[] whole = get(local.localUrl(origin), null);
        assertEquals(200, whole[0]);
        assertEquals(length(), ((byte[]) whole[1]).length);
        assertEquals(expected(length() - 1), ((byte[]) whole[1])[length() - 1]);

        // A range starting at the content length is past the end, so it gets 416.
        assertEquals(416, get(local.localUrl(origin), "bytes=" + length() + "-")[0]);
        // An empty path parameter gets 404.
        assertEquals(404, get(local.localUrl(origin).replaceAll("path=.*", "path="), null)[0]);
    }

    @Test
    public void theLengthComesFromMemoryTheLengthFileOrAVideoHead() throws Exception {
        VideoCacheStream stream = new VideoCacheStream(INetWork.DEFAULT);
        // Before any request, the stream knows no length and returns 0.
        assertEquals(0, stream.readCachedLength(origin));
        assertEquals(206, get(new HttpServer(stream).localUrl(origin), "bytes=0-0")[0]);
        // A one-byte request is enough for the stream to learn the full length.
        assertEquals(length(), stream.readCachedLength(origin));
        // a new stream (empty memory) takes the length from the file: the length file is what it knows
        CacheDirs.getLengthFile(origin).delete();
        stream.saveContentLength(origin, 100);
        // The length saved as 100 is what the other server's stream uses, so a range starting at
        // 100 is past the end and gets 416.
        assertEquals(416, get(local.localUrl(origin), "bytes=100-")[0]);

        // not a video: no length, so an error
        String json = URL.URL_BASE_PHP;
        // A non-video URL yields no length, and the server answers 500.
        assertEquals(500, get(local.localUrl(json + "/store/nav"), "bytes=0-0")[0]);
    }

    /** No answer to the length request: after the 20 s wait the stream fails, and the server answers 500. */
    @Test
    public void aDeadOriginAnswersAnError() throws Exception {
        // The socket binds a free loopback port and is closed at once, leaving a port known to
        // have no listener.
        java.net.ServerSocket dead = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
        int port = dead.getLocalPort();
        dead.close();
        assertEquals(500, get(local.localUrl("http://127.0.0.1:" + port + "/video/1.mp4"), "bytes=0-9")[0]);
    }

    @Test
    public void theNextChunksAreReadAhead() throws Exception {
        VideoCacheStream stream = new VideoCacheStream(INetWork.DEFAULT);
        stream.setAheadChunkCount(2);
        String video = AppServer.start() + "/video/102003.mp4";
        // With read-ahead 2, a request within chunk 0 also caches chunks 1 and 2. Cache files are
        // named by the URL hash plus the chunk index.
        assertEquals(206, get(new HttpServer(stream).localUrl(video), "bytes=0-99")[0]);
        File dir = CacheDirs.getCacheDir();
        // Polls up to 1000 times with 10 ms sleeps, about 10 s in all.
        for (int i = 0; i < 1000 && !(new File(dir, UrlHasher.hash(video) + "_1").exists()
                && new File(dir, UrlHasher.hash(video) + "_2").exists()); i++) {
            Thread.sleep(10);
        }
        assertTrue(new File(dir, UrlHasher.hash(video) + "_1").exists());
        assertTrue(new File(dir, UrlHasher.hash(video) + "_2").exists());
        // The read-ahead stops at two chunks.
        assertFalse(new File(dir, UrlHasher.hash(video) + "_3").exists());
        stream.setAheadChunkCount(0);
    }
}
