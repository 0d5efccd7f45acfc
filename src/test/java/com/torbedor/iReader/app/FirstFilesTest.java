/*
 * Small checks on helpers that need an Android context. Every shade of ConstraintColorImpl must
 * equal its base colour, and WebUtils must recreate a held webview data lock when handling
 * multiple processes. WebUtil.checkUrl must append the account token only where it applies, and
 * CountFormatter must switch to units of ten thousand above 10000.
 */
package com.torbedor.iReader.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.torbedor.app.contentstore.utils.CountFormatter;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.constraint.ConstraintColorImpl;
import com.torbedor.iReader.online.ui.WebUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;

@RunWith(RobolectricTestRunner.class)
public class FirstFilesTest extends StandInTest {

    @Test
    public void everyShadeFollowsTheColour() {
        // Only getColor is overridden, so each shade getter must take its value from it unchanged.
        ConstraintColorImpl color = new ConstraintColorImpl() {
            @Override
            public int getColor() {
                return 0xff112233;
            }
        };
        int[] shades = {color.getStrong(), color.getSoft(), color.getWeak(), color.getTranspose(),
                color.getTransposeStrong(), color.getTransposeSoft(), color.getTransposeWeak()};
        for (int shade : shades) {
            assertEquals(0xff112233, shade);
        }
    }

    @Test
    public void aLockHeldElsewhereIsRecreated() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File lock = new File(context.getDataDir(), "app_webview/webview_data.lock");
        lock.getParentFile().mkdirs();
        // The old content makes replacement detectable: afterwards the file must exist with length
        // 0.
        try (FileOutputStream out = new FileOutputStream(lock)) {
            out.write("stale".getBytes());
        }
        // The lock is held on the file's channel for the whole call, so handleMultiProcess meets a
        // lock that is already taken.
        try (RandomAccessFile held = new RandomAccessFile(lock, "rw"); FileLock ignored = held.getChannel().lock()) {
            WebUtils.INSTANCE.handleMultiProcess(context, context.getPackageName());
        }
        assertTrue(lock.exists());
        assertEquals(0, lock.length());
    }

    @Test
    public void theAccountTokenIsAddedToWebAddresses() {
        // While no token is set, the address comes back unchanged.
        assertEquals("https://h.example/p?a=1", WebUtil.INSTANCE.checkUrl("https://h.example/p?a=1"));
        Account.getInstance().setKtToken("t0k");
        assertEquals("https://h.example/p?a=1&kt=t0k", WebUtil.INSTANCE.checkUrl("https://h.example/p?a=1"));
        // An address that already has kt keeps its own value, and a file address gets no token.
        assertEquals("http://h.example/p?kt=own", WebUtil.INSTANCE.checkUrl("http://h.example/p?kt=own"));
        assertEquals("file:///p", WebUtil.INSTANCE.checkUrl("file:///p"));
    }

    @Test
    public void countsAboveTenThousandAreCutToTenThousands() {
        // null formats as 0 and 10000 stays whole; above that the count is divided by 10000 and
        // cut to one decimal, not rounded, so 19999 gives 1.9999, shown as 1.9.
        assertEquals("0", CountFormatter.INSTANCE.format(null));
        assertEquals("10000", CountFormatter.INSTANCE.format(10000));
        assertEquals("1.0万", CountFormatter.INSTANCE.format(10001));
        assertEquals("1.9万", CountFormatter.INSTANCE.format(19999));
    }
}
