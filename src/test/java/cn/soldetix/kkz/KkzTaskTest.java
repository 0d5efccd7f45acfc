package cn.soldetix.kkz;

import com.torbedor.iReader.app.StandInTest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.torbedor.iReader.app.AppLauncher;
import com.torbedor.iReader.module.idriver.ad.AdUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class KkzTaskTest extends StandInTest {
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static void tap(WebView page) {
        long now = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 300, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 300, 0));
    }

    @Test
    public void theAdWallTaskCountsOnlyWithTapsAndRewardsWhenTheServerSaysDone() throws Exception {
        Activity shelf = AppLauncher.launch();
        Bundle wall = new Bundle();
        wall.putString("param_ad_wall_incrId", "order-" + System.nanoTime());
        wall.putString("param_ad_wall_name", "读文章领时长");
        wall.putString("param_ad_wall_rewardCount", "10");
        Bundle[] reply = new Bundle[1];
        AdUtil.startAdWall("VIDEOUNLOCKTIME_GGQ", wall, (result, objects) -> reply[0] = result);
        KkzTaskWebActivity task = (KkzTaskWebActivity) AppLauncher.settle(shelf, 0);
        KkzStageProgressBar progress = task.findViewById(com.chaozh.iReaderFree.R.id.progress_bar);
        WebView page = task.findViewById(com.chaozh.iReaderFree.R.id.webView);
        TextView countDown = task.findViewById(com.chaozh.iReaderFree.R.id.count_down);
        waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("/kkz/article"));

        // the clock stops at the tap due at second 2, however long the user waits
        idle(6000);
        assertEquals(2, progress.getCurrentSeconds());
        tap(page);
        idle(4000);
        assertEquals(6, progress.getCurrentSeconds());
        tap(page);
        idle(5000);
        assertTrue(countDown.getText().toString().startsWith("任务已完成"));
        // the clock has stopped for good
        int end = progress.getCurrentSeconds();
        idle(3000);
        assertEquals(end, progress.getCurrentSeconds());

        // closing the page asks the server: both stages were read with their taps, so the wall's reward is due
        task.finish();
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(task, "onDestroy");
        waitFor(() -> reply[0] != null);
        assertTrue(reply[0].getBoolean("listen_ad_wall_gain_ad_wall_reward_command"));
    }
}
