/*
 * Robolectric tests of the app's start: launching through AppLauncher must reach the bookshelf and
 * clear the cold-start flag, and shelf and dialog buttons must visibly draw their words. The
 * start-up trace must come out properly nested, and ApiMgr must serve what the app registered.
 * pixels renders a view into a bitmap and counts the matching pixels, and white uses it to detect
 * drawn words. traceLines picks out the ColdLaunchTrace lines from ShadowLog, which already holds
 * the lines the Application wrote while it was created for this test.
 */
package com.torbedor.iReader.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.chaozh.iReaderFree.R;

import com.dj.api.api.IMgr;
import com.dj.api.component.ui.ConstraintColor;
import com.torbedor.iReader.app.api.ApiMgr;
import com.torbedor.iReader.app.constraint.ConstraintColorImpl;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntPredicate;

import sudu.ttsdialog.TtsDialogManager;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends StandInTest {

    @Test
    public void launcherOpensTheBookshelf() throws Exception {
        // isColdStart is true before the first launch and is cleared by it, so this check must
        // come before AppLauncher.launch.
        assertTrue(IreaderApplication.isColdStart);
        Activity front = AppLauncher.launch();
        assertEquals(ActivityBookShelf.class, front.getClass());
        assertFalse(IreaderApplication.isColdStart);
        assertSame(IreaderApplication.getInstance(), front.getApplication());
    }

    /** How many pixels of the view, drawn over the colour under it, are of the kind asked. */
    public static int pixels(View view, int under, IntPredicate which) {
        // The bitmap takes the view's current size, so the view must already be laid out; a width
        // or height of zero makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // Transparent parts of the view keep this colour, so with black underneath only the paint
        // the view itself draws can pass a brightness test.
        bitmap.eraseColor(under);
        view.draw(new Canvas(bitmap));
        int count = 0;
        // Every pixel is tested once, so the count runs from 0 to width times height; a 48 by 48
        // view gives at most 2304.
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                count += which.test(bitmap.getPixel(x, y)) ? 1 : 0;
            }
        }
        return count;
    }

    private static int white(View view) {
        // A pixel counts when red, green and blue are all above 200, so over a black background
        // only near-white paint such as white text is counted.
        return pixels(view, Color.BLACK, c -> Color.red(c) > 200 && Color.green(c) > 200 && Color.blue(c) > 200);
    }

    /** A button whose placeholder is a plain shape shows its word on it. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theShelfButtonsAndTheListeningDialogsCloseShowTheirWords() throws Exception {
        Activity shelf = AppLauncher.launch();
        // More than 20 bright pixels is taken as the word being drawn on the button, rather than
        // only its plain shape.
        assertTrue(white(shelf.findViewById(R.id.Id_shelf_menu_search)) > 20);
        assertTrue(white(shelf.findViewById(R.id.Id_shelf_menu_more)) > 20);
        new TtsDialogManager().showDailyGiftDialog(shelf);
        // Showing the dialog relies on work queued on the main looper, so the looper is drained
        // before the latest dialog is fetched.
        ShadowLooper.idleMainLooper();
        assertTrue(white(ShadowDialog.getLatestDialog().findViewById(R.id.Id_dialog_close_iv)) > 20);
    }

    private static List<String> traceLines() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Matching by prefix also keeps the tags that extend TRACE_TAG.
            if (item.tag.startsWith(ColdLaunchTrace.TRACE_TAG)) {
                lines.add(item.msg);
            }
        }
        return lines;
    }

    @Test
    public void startupStepsAreTracedNested() {
        List<String> lines = traceLines();
        // Each open section adds two spaces of indent to the lines inside it, so a step run within
        // onCreate is logged with a two-space indent.
        assertEquals("Application.onCreate begin", lines.get(0));
        assertEquals("  WebUtils.handleMultiProcess begin", lines.get(1));
        assertTrue(lines.get(2).startsWith("  WebUtils.handleMultiProcess end"));
        // the start-up services, each a step of its own
        assertTrue(lines.contains("  CrashGuard begin") && lines.contains("  AppForegroundTracker.init begin")
                && lines.contains("  Sls.initTechTrace begin") && lines.contains("  Providers.register begin"));
        // The second-to-last line is checked because at least one more trace line follows the end
        // of onCreate.
        assertTrue(lines.get(lines.size() - 2).startsWith("Application.onCreate end"));
        // an end() with no open section logs nothing
        ColdLaunchTrace.getThreadLocal().get().end();
        assertEquals(lines, traceLines());
    }

    @Test
    public void apiMgrFindsWhatTheAppRegistered() {
        // ApiMgr returns itself for IMgr, the registered implementation for ConstraintColor, and
        // null for a type nobody registered.
        assertSame(ApiMgr.INSTANCE, ApiMgr.INSTANCE.get(IMgr.class));
        assertTrue(ApiMgr.INSTANCE.get(ConstraintColor.class) instanceof ConstraintColorImpl);
        assertEquals(null, ApiMgr.INSTANCE.get(Runnable.class));
    }
}
