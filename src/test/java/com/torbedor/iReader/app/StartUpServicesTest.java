/*
 * Robolectric tests of the services the Application starts: foreground and background tracking
 * with its notice, the ratio request, trace reports to the log service, provider lookups with URL
 * parameters, signing and the APK channel, and crash forwarding. Work done on background threads
 * is awaited with waitFor, which both sleeps and advances the main looper. It finally asserts, so
 * a condition that never turns true fails the test. traced searches every log that AppServer
 * recorded for a piece of text.
 */
package com.torbedor.iReader.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.meituan.android.walle.ChannelReader;
import com.torbedor.app.host.api.IHost;
import com.torbedor.app.net.api.IHttp;
import com.torbedor.app.tech.trace.SlsTechTraceReporter;
import com.torbedor.iReader.Platform.msg.channel.ChannelManager;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.read.ui.BackgroundService;
import com.torbedor.router.api.Providers;
import com.torbedor.sls.CommonTechTrace;
import com.torbedor.stubserver.AppServer;
import com.zy.np.SignalController;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class StartUpServicesTest extends StandInTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Up to 500 rounds, each sleeping 10 ms for other threads and advancing the main looper by 10
     * ms for posted work. That is about five seconds before the final assertion fails.
     */
    private static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue(done.getAsBoolean());
    }

    private static boolean traced(String text) {
        for (String log : AppServer.slsLogs()) {
            if (log.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void goingToTheBackgroundTellsTheListenersAndShowsTheContinueNotice() throws Exception {
        // the tracker of this run's Application (a run of the tests holds several)
        java.lang.reflect.Field instance = AppForegroundTracker.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        // The field is static, so the receiver is null; the getInstance().init(app) that follows
        // binds the tracker to this test's Application.
        instance.set(null, null);
        AppForegroundTracker.getInstance().init(app);
        // The book named here is what the background notice shows; the chapter index is
        // zero-based, so 2 appears as chapter 3 in the notice text.
        Util.writeString(PATH.getColdOpenBookFilePath(), "{\"bookId\":12,\"bookName\":\"远山\",\"currentChapIndex\":2}");
        // Index 0 records a foreground callback and index 1 a background callback; an array lets
        // the anonymous listener write to them.
        boolean[] states = new boolean[2];
        AppForegroundTracker.getInstance().addListener(new AppStateListener() {
            public void onApplicationForeground() {
                states[0] = true;
            }

            public void onApplicationBackground() {
                states[1] = true;
            }
        });
        // setup() runs create, start and resume, which brings the app to the foreground and opens
        // the channel.
        ActivityController<ActivityBookShelf> shelf = Robolectric.buildActivity(ActivityBookShelf.class).setup();
        assertTrue(states[0]);
        assertTrue(ChannelManager.getInstance().isOpen());
        // Waiting 20 ms keeps the measured foreground time above zero for the check after going to
        // the background.
        Thread.sleep(20);
        // Pausing and stopping the only activity puts the app in the background, which closes the
        // channel and posts the continue-reading notice.
        shelf.pause().stop();
        assertTrue(states[1]);
        assertFalse(ChannelManager.getInstance().isOpen());
        assertTrue(AppForegroundTracker.getInstance().getAppForegroundUseTime() > 0);
        NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notice = shadowOf(notices).getNotification(BackgroundService.NOTIFICATION_ID);
        assertEquals("远山", shadowOf(notice).getContentTitle().toString());
        assertEquals("阅读至 第3章", shadowOf(notice).getContentText().toString());

        // Coming back to the foreground removes the notice again.
        shelf.start().resume();
        assertNull(shadowOf(notices).getNotification(BackgroundService.NOTIFICATION_ID));
    }

    @Test
    public void theStartUpsOwnRatioRequestReachesTheStandIn() throws Exception {
        // Application.onCreate asked the ratio config's server, the stand-in, which answered
        waitFor(() -> !com.tapsdk.tapad.core.AdConfigPrefs.needsUpdate(app));
    }

    @Test
    public void tracesReachTheLogServiceWithTheirPropertiesUnlessBlacklisted() throws Exception {
        // The blacklisted trace goes first, so by the time the later one is seen it has had at
        // least as long to arrive. Its absence is checked at the end.
        SlsTechTraceReporter.INSTANCE.report(new CommonTechTrace("blocked", "t", "never", 0, 1));
        SlsTechTraceReporter.INSTANCE.report(new CommonTechTrace("startup", "cold", "ok", 0, 1));
        waitFor(() -> traced("\"tag\":\"startup\""));
        String log = null;
        // Keeps the last recorded log that carries the startup tag.
        for (String sent : AppServer.slsLogs()) {
            log = sent.contains("\"tag\":\"startup\"") ? sent : log;
        }
        // A recorded log is a prefix, one space, then the JSON body, so parsing starts after the
        // first space.
        JSONObject trace = new JSONObject(log.substring(log.indexOf(' ') + 1));
        assertEquals("common_trace", trace.getString("event_type"));
        // app_platform is fixed, while channel_id must match the one the IHost provider reports.
        assertEquals("501656", trace.getString("app_platform"));
        assertEquals(Providers.INSTANCE.get(IHost.class).getChannelId(), trace.getString("channel_id"));
        assertTrue(trace.has("increment_id"));
        assertTrue(log.startsWith("zy-apm-log-test "));
        assertFalse(traced("\"tag\":\"blocked\""));
    }

    @Test
    public void providersGiveTheHostParamsSigningAndTheChannel() throws Exception {
        IHost host = Providers.INSTANCE.get(IHost.class);
        assertEquals("331097", host.getChannelId());
        IHttp http = (IHttp) Providers.INSTANCE.get("/main/net/http");
        String url = http.appendUrlParams("http://h.example/a?x=1", null);
        // The URL already has a query, so the parameters follow with &; p2 carries the channel id
        // and p33 the package name.
        assertTrue(url.startsWith("http://h.example/a?x=1&") && url.contains("p2=331097") && url.contains("p33=" + app.getPackageName()));
        // Signing is deterministic for the same input and changes when the input changes by one
        // character.
        assertEquals(http.sign("RSA-SHA256", "abc"), http.sign("RSA-SHA256", "abc"));
        assertFalse(http.sign("RSA-SHA256", "abc").equals(http.sign("RSA-SHA256", "abd")));
        assertEquals(1, ((JSONObject) http.parseObject("{\"a\":1}", JSONObject.class)).getInt("a"));

        // the channel written into an APK's signing block
        byte[] channel = "{\"channel\":\"501700\"}".getBytes(StandardCharsets.UTF_8);
        // The layout is the block's leading size (8), the pair's length and id (12), the value,
        // the trailing size and magic (24), and the end-of-central-directory record (22). With a
        // 20-byte channel value that totals 86 bytes.
        ByteBuffer apk = ByteBuffer.allocate(8 + 12 + channel.length + 24 + 22).order(ByteOrder.LITTLE_ENDIAN);
        // The block size leaves out the leading 8-byte size field: 12 + 20 + 24 = 56.
        long size = 12 + channel.length + 24;
        // Writes the leading size, the pair length (4 bytes of id plus the value), the id, the
        // value, the size again and the signing-block magic.
        apk.putLong(size).putLong(4 + channel.length).putInt(0x71777777).put(channel).putLong(size).put("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII));
        // The position is now 64, where the end record begins. Using it as the central directory
        // offset places the signing block directly before it.
        int centralDirectory = apk.position();
        // End-of-central-directory record: signature, four zero shorts for disk numbers and entry
        // counts, a directory size of 0, the offset, and a comment length of 0.
        apk.putInt(0x06054b50).putShort((short) 0).putShort((short) 0).putShort((short) 0).putShort((short) 0).putInt(0).putInt(centralDirectory).putShort((short) 0);
        File file = new File(app.getCacheDir(), "channel.apk");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(apk.array());
        }
        assertEquals("501700", ChannelReader.get(file).getChannel());
    }

    @Test
    public void crashesAndSignalsGoToTheCrashReporter() throws Exception {
        // Signal 11 is the first one the controller handles.
        assertEquals(11, SignalController.signals()[0]);
        // A native crash handed to the handler must reach the recorded logs with its message.
        SignalController.handler().handleCrash(app, 11, "SIGSEGV in libreader");
        waitFor(() -> traced("SIGSEGV in libreader"));

        // An exception that escapes a plain thread goes to the default uncaught-exception handler;
        // its message must also reach the logs.
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("worker gave up");
        });
        worker.start();
        worker.join();
        waitFor(() -> traced("worker gave up"));
        assertNotNull(app);
    }
}
