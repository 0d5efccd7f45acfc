/*
 * Drives the new-user red packet through one app start. It resets the kept user status and the
 * dialog map of the manager returned by NewUserRedPacket.manager(), launches the app, waits for
 * the bookshelf dialog and claims the packet. It then checks that neither a second server claim
 * nor a recreated shelf brings anything new. Fresh NewUserManager instances are built along the
 * way to read back what was persisted rather than what the shared manager holds in memory.
 */
package sudu.newuser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.app.AppLauncher;
import com.torbedor.iReader.app.StandInTest;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class NewUserRedPacketTest extends StandInTest {
    /**
     * Polls at most 300 times. Each round sleeps 10 ms of real time so background work can move
     * on, then advances the main looper by 20 ms so posted UI work runs. The final assert fails
     * the test if the condition never held.
     */
    private static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void aNewUserSeesThePacketOnceAndTheServerGrantsItOnce() throws Exception {
        // a fresh install: nothing kept yet
        NewUserRedPacket.manager().setUserStatus(new com.torbedor.iReader.user.model.NewUserStatusBean());
        // Emptied so that the wait below only succeeds on a dialog put there by this launch.
        NewUserRedPacket.manager().dialogs.clear();
        android.app.Activity shelf = AppLauncher.launch();
        waitFor(() -> NewUserRedPacket.manager().dialogs.containsKey(NewUserRedPacket.PAGE_BOOKSHELF));
        ZYDialog dialog = NewUserRedPacket.manager().dialogs.get(NewUserRedPacket.PAGE_BOOKSHELF);
        assertTrue(dialog.isShowing());
        assertTrue(NewUserRedPacket.manager().isShownInBookShelf());
        assertEquals(1, NewUserRedPacket.manager().getUserStatus().getShowCount());
        // kept: a manager made at the next start knows it showed
        assertTrue(new NewUserManager().isShownInBookShelf());

        dialog.findViewById(R.id.new_user_claim).performClick();
        // The dismiss may come after the click returns, so the toast is read only once the dialog
        // is gone.
        waitFor(() -> !dialog.isShowing());
        assertEquals("已领取0.3元", ShadowToast.getTextOfLatestToast());
        assertFalse(NewUserRedPacket.manager().dialogs.containsKey(NewUserRedPacket.PAGE_BOOKSHELF));
        // Read through a new manager, so the reward status of 1 is the kept value after the claim,
        // not just the in-memory one.
        assertEquals(1, new NewUserManager().getUserStatus().getRewardStatus());
        // the server grants it once: a second claim is refused
        try (java.io.InputStream in = new java.net.URL(com.torbedor.iReader.app.URL.URL_BASE_PHP + "/newuser/claim?device="
                + com.torbedor.iReader.app.DeviceInfor.getAndroidId()).openStream()) {
            assertTrue(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8).contains("\"code\":1"));
        }

        // shown once: the next resume of the shelf shows nothing
        shelf.recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(NewUserRedPacket.manager().dialogs.containsKey(NewUserRedPacket.PAGE_BOOKSHELF));
    }
}
