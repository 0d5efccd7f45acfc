/*
 * An end-to-end test of the ad wall's reading task. It opens the task page from the listening
 * dialog and drives time with the main looper and touches with synthetic taps. It checks that the
 * clock needs taps to run and stops once the task is done, and that closing the page adds the
 * wall's minutes and uses up one visit. It also checks that a task reopened after one stage
 * resumes with the next stage.
 */
package cn.soldetix.kkz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.AppLauncher;
import com.torbedor.iReader.app.StandInTest;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.module.idriver.ad.AdUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import cn.soldetix.sdk.ConfigModel;
import cn.soldetix.sdk.HttpUtils;
import sudu.ttsdialog.TtsDialogManager;

@RunWith(RobolectricTestRunner.class)
public class KkzTaskTest extends StandInTest {
    /**
     * Advances the main looper's clock by millis and runs every task due in that span. No real
     * time passes.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Up to 300 rounds of a 10 ms sleep plus running the main looper's ready tasks, then asserts
     * done.
     */
    private static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * One tap: DOWN then UP at the same point (100, 300), 50 ms apart.
     */
    private static void tap(WebView page) {
        long now = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 300, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 300, 0));
    }

    @Test
    public void theAdWallTaskCountsOnlyWithTapsAndAddsTheMinutesWhenTheServerSaysDone() throws Exception {
        Activity shelf = AppLauncher.launch();
        // The wall's state before the task, kept to compare the visit count and order id
        // afterwards.
        Bundle before = wall();
        // Reset to 0, so the later 600 can only come from this task's reward.
        SPHelper.getInstance().setInt("tts_free_seconds", 0);
        // the listening dialog's ad wall ("browse news for 10 minutes") opens the wall's task
        new TtsDialogManager().showVipDialog("VIDEOFREE", "VIDEOUNLOCKTIME", shelf, "1", null, TtsDialogManager.TYPE_VIDEO_UNLOCK, true, null);
        TextView browse = ShadowDialog.getLatestDialog().findViewById(com.chaozh.iReaderFree.R.id.Id_dialog_btn_right);
        // The button's label may be set late, so it is polled before clicking.
        waitFor(() -> "浏览资讯".equals(browse.getText().toString()));
        browse.performClick();
        // The cast fails unless the click opened the task page.
        KkzTaskWebActivity task = (KkzTaskWebActivity) AppLauncher.settle(shelf, 0);
        assertEquals("浏览资讯", ((TextView) task.findViewById(com.chaozh.iReaderFree.R.id.title)).getText().toString());
        KkzStageProgressBar progress = task.findViewById(com.chaozh.iReaderFree.R.id.progress_bar);
        WebView page = task.findViewById(com.chaozh.iReaderFree.R.id.webView);
        TextView countDown = task.findViewById(com.chaozh.iReaderFree.R.id.count_down);
        // Waits for the WebView to load any URL, then checks that the URL is an article.
        waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("/kkz/article"));

        // the clock stops at the tap due at second 2, however long the user waits
        idle(6000);
        assertEquals(2, progress.getCurrentSeconds());
        tap(page);
        idle(4000);
        // After the tap the clock runs again: the 2 seconds before plus 4 idle seconds gives 6.
        assertEquals(6, progress.getCurrentSeconds());
        tap(page);
        // Another tap and 5 more idle seconds must finish the task.
        idle(5000);
        assertTrue(countDown.getText().toString().startsWith("任务已完成"));
        // the clock has stopped for good
        int end = progress.getCurrentSeconds();
        idle(3000);
        assertEquals(end, progress.getCurrentSeconds());

        // closing the page asks the server: both stages were read with their taps, so the wall's minutes are added
        task.finish();
        // onDestroy is called by reflection after finish, which drives the close path that asks
        // the server.
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(task, "onDestroy");
        // Polled because the server is asked in the background. 600 seconds is ten minutes.
        waitFor(() -> SPHelper.getInstance().getInt("tts_free_seconds", 0) == 600);
        // the next visit is a new order, with one visit fewer left today
        Bundle after = wall();
        assertEquals(before.getInt("param_ad_wall_show_counts") - 1, after.getInt("param_ad_wall_show_counts"));
        assertNotEquals(before.getString("param_ad_wall_incrId"), after.getString("param_ad_wall_incrId"));

        // a task reopened after its first stage was read goes on with the second stage
        String order = "kkz" + System.nanoTime();
        boolean[] told = new boolean[1];
        // The order id carries nanoTime, so each run reports progress for an order the server has
        // not seen before.
        new KkzTaskApi().reportProgress("c", "u", order, 1, 0, 4, new HttpUtils.RequestCallback() {
            @Override
            public void onSuccess(String body) {
                told[0] = true;
            }
        });
        // Waits for the success callback, so the progress is recorded before the page opens.
        waitFor(() -> told[0]);
        KkzTaskWebActivity.start(shelf, new ConfigModel(order, URL.URL_BASE_PHP + "/kkz/article?orderId=" + order, true, "t", false, "c", "u"));
        TextView hint = AppLauncher.settle(shelf, 0).findViewById(com.chaozh.iReaderFree.R.id.count_down);
        // Polls the count-down hint of the resumed stage by its leading text.
        waitFor(() -> hint.getText().toString().startsWith("4秒后可获得"));
    }

    /**
     * Asks AdUtil for the ad wall bundle of slot VIDEOUNLOCKTIME_GGQ. The callback fills a
     * one-element array, which is polled until set.
     */
    private static Bundle wall() throws Exception {
        Bundle[] wall = new Bundle[1];
        AdUtil.judgeShowAdWall("VIDEOUNLOCKTIME_GGQ", (bundle, objects) -> wall[0] = bundle);
        waitFor(() -> wall[0] != null);
        return wall[0];
    }
}
