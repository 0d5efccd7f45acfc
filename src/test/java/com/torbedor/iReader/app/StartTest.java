package com.torbedor.iReader.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dj.api.api.IMgr;
import com.dj.api.component.ui.ConstraintColor;
import com.torbedor.iReader.app.api.ApiMgr;
import com.torbedor.iReader.app.constraint.ConstraintColorImpl;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends StandInTest {

    @Test
    public void launcherOpensTheBookshelf() throws Exception {
        assertTrue(IreaderApplication.isColdStart);
        Activity front = AppLauncher.launch();
        assertEquals(ActivityBookShelf.class, front.getClass());
        assertFalse(IreaderApplication.isColdStart);
        assertSame(IreaderApplication.getInstance(), front.getApplication());
    }

    private static List<String> traceLines() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.startsWith(ClodLaunchTrace.TRACE_TAG)) {
                lines.add(item.msg);
            }
        }
        return lines;
    }

    @Test
    public void startupStepsAreTracedNested() {
        List<String> lines = traceLines();
        assertEquals("Application.onCreate begin", lines.get(0));
        assertEquals("  WebUtils.handleMultiProcess begin", lines.get(1));
        assertTrue(lines.get(2).startsWith("  WebUtils.handleMultiProcess end"));
        // the start-up services, each a step of its own
        assertTrue(lines.contains("  CrashGuard begin") && lines.contains("  AppForegroundTracker.init begin")
                && lines.contains("  Sls.initTechTrace begin") && lines.contains("  Providers.register begin"));
        assertTrue(lines.get(lines.size() - 2).startsWith("Application.onCreate end"));
        // an end() with no open section logs nothing
        ClodLaunchTrace.getThreadLocal().get().end();
        assertEquals(lines, traceLines());
    }

    @Test
    public void apiMgrFindsWhatTheAppRegistered() {
        assertSame(ApiMgr.INSTANCE, ApiMgr.INSTANCE.get(IMgr.class));
        assertTrue(ApiMgr.INSTANCE.get(ConstraintColor.class) instanceof ConstraintColorImpl);
        assertEquals(null, ApiMgr.INSTANCE.get(Runnable.class));
    }
}
