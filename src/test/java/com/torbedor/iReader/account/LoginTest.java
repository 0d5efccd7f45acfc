/*
 * Drives the login cover fragment through Robolectric against the server that StandInTest starts.
 * Each test launches the app, clears the account's user name and token, opens login and keeps the
 * top cover fragment. The tests click views by id, read toast text through ShadowToast, and
 * advance the main looper with idle and waitFor, because login requests finish off the main
 * thread. They cover the agreement gate, when submit is enabled, failed and successful password
 * logins, the envelope layout, one-time reporting of page entry, and the retention sheet on back.
 */
package com.torbedor.iReader.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.account.Login.model.LoginTypeHelper;
import com.torbedor.iReader.account.Login.ui.LoginFragment;
import com.torbedor.iReader.account.Login.ui.RetentionDialog;
import com.torbedor.iReader.app.AppLauncher;
import com.torbedor.iReader.app.StandInTest;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.online.ui.WebUtil;
import com.torbedor.stubserver.AppServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends StandInTest {
    private ActivityBase shelf;
    private LoginFragment login;

    @Before
    public void setUp() throws Exception {
        // launch builds every Activity started from the launcher entry until the main looper is
        // idle, so shelf is the Activity left in front.
        shelf = (ActivityBase) AppLauncher.launch();
        // Both are cleared so each test starts logged out, whatever an earlier test left in the
        // Account instance.
        Account.getInstance().setUserName(null);
        Account.getInstance().setKtToken(null);
        AccountHelper.startLogin(shelf);
        // Runs what is already due on the main looper, so the login fragment is on top before it
        // is read.
        idle(0);
        login = (LoginFragment) shelf.getCoverFragmentManager().getTopFragment();
    }

    private static void idle(long millis) {
        // Robolectric's paused looper runs only when told to; idleFor moves its clock forward by
        // millis and runs every task due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void waitFor(BooleanSupplier done) throws Exception {
        // Polls up to 300 rounds, each sleeping 10 ms of real time for background threads and
        // advancing the looper 20 ms, so about 3 s at most.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle(20);
        }
        // Checking again after the loop makes a timeout fail the test instead of falling through.
        assertTrue(done.getAsBoolean());
    }

    private View find(int id) {
        return login.getView().findViewById(id);
    }

    /**
     * Each login input is a container whose first child is the EditText; the casts throw if that
     * layout changes.
     */
    private static EditText field(View deleteEditText) {
        return (EditText) ((ViewGroup) deleteEditText).getChildAt(0);
    }

    @Test
    public void aPasswordLoginSetsTheAccountAndReturns() throws Exception {
        // Until the agreement box is ticked, phone login only shows the toast asking the user to
        // read and agree to the user agreement and privacy policy.
        find(R.id.Id_login_phone_btn_txt).performClick();
        assertEquals("请先阅读并同意用户协议和隐私政策", ShadowToast.getTextOfLatestToast());
        find(R.id.Id_user_allow_check).performClick();
        find(R.id.Id_login_phone_btn_txt).performClick();

        View submit = find(R.id.account_block_phonenum_login_submit);
        assertFalse(submit.isEnabled());
        field(find(R.id.account_block_phonenum_login_name)).setText("13800000000");
        field(find(R.id.account_block_phonenum_login_password)).setText("12345");
        // at least six characters in each field
        assertFalse(submit.isEnabled());
        // With 12345 submit stayed disabled, so six characters is the first length at which it
        // turns on.
        field(find(R.id.account_block_phonenum_login_password)).setText("654321");
        assertTrue(submit.isEnabled());
        submit.performClick();
        // A wrong password ends in the wrong-account-or-password toast and leaves login on top.
        waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shelf.getCoverFragmentManager().getTopFragment() == login);

        // 123456 is accepted: success sets the user name, puts the new token into web addresses
        // through checkUrl, records the TorbedorId login type and closes the page.
        field(find(R.id.account_block_phonenum_login_password)).setText("123456");
        submit.performClick();
        waitFor(() -> "登录成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("13800000000", Account.getInstance().getUserName());
        assertTrue(WebUtil.INSTANCE.checkUrl("https://h.example/a").contains("kt=" + Account.getInstance().getKtToken()));
        assertEquals(LoginType.TorbedorId, LoginTypeHelper.getLastLoginType());
        assertTrue(shelf.getCoverFragmentManager().getTopFragment() != login);
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void theEnvelopeVariantsCloseButtonShowsOnTheWhitePage() throws Exception {
        // Id_login_group2 may become visible only after background work, so the test polls for it.
        waitFor(() -> find(R.id.Id_login_group2).getVisibility() == View.VISIBLE);
        // StartTest.pixels is given the close button, white and a test for non-white colours; more
        // than 20 such pixels counts as the button being visible, which needs NATIVE graphics to
        // draw for real.
        assertTrue(com.torbedor.iReader.app.StartTest.pixels(find(R.id.default_login_wx_close_btn), Color.WHITE, c -> c != Color.WHITE) > 20);
    }

    @Test
    public void weChatNeedsTheAgreementAndEndsWhereTheAppIsMissing() throws Exception {
        waitFor(() -> find(R.id.Id_login_group2).getVisibility() == View.VISIBLE);
        assertEquals("5.5", ((TextView) find(R.id.login_envelope_coin_count)).getText().toString());
        assertEquals("登录领5.5元现金红包", ((TextView) find(R.id.Id_login_tip_txt)).getText().toString());

        find(R.id.default_weixin_login_button).performClick();
        assertEquals("请先阅读并同意用户协议和隐私政策", ShadowToast.getTextOfLatestToast());
        find(R.id.Id_user_allow_check).performClick();
        // Once the agreement is ticked, the click gets past the gate and stops only because
        // Robolectric has no weixin app installed.
        find(R.id.default_weixin_login_button).performClick();
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());

        // the page's entry is reported, once
        waitFor(() -> count("login_page_enter") > 0);
        // The sleeps give the event upload, which runs off the main thread, time to reach
        // AppServer, so that a second onResume can be seen to add no report.
        Thread.sleep(300);
        int reported = count("login_page_enter");
        login.onResume();
        Thread.sleep(300);
        idle(100);
        assertEquals(reported, count("login_page_enter"));
    }

    /**
     * Counts collected request bodies that mention the event, so a body that carries it twice
     * still counts once.
     */
    private static int count(String event) {
        int n = 0;
        for (String body : AppServer.collectedEvents()) {
            n += body.contains(event) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void backShowsTheRetentionSheetWhoseCancelLeaves() throws Exception {
        waitFor(() -> find(R.id.Id_login_group2).getVisibility() == View.VISIBLE);
        // Back on the shown envelope page opens the retention sheet under its tag instead of
        // leaving login.
        shelf.onBackPressed();
        idle(0);
        RetentionDialog sheet = (RetentionDialog) shelf.getSupportFragmentManager().findFragmentByTag("登录挽留弹窗");
        assertNotNull(sheet);
        assertTrue(sheet instanceof RetentionDialog.WithAmount);
        // While the sheet shows, the page's close button is disabled.
        assertFalse(find(R.id.default_login_wx_close_btn).isEnabled());
        // back again while it shows leaves nothing
        shelf.onBackPressed();
        assertTrue(shelf.getCoverFragmentManager().getTopFragment() == login);

        // Only the sheet's cancel closes the login page, which then leaves the top of the cover
        // stack.
        sheet.getView().findViewById(R.id.retention_cancel).performClick();
        idle(0);
        assertTrue(shelf.getCoverFragmentManager().getTopFragment() != login);
    }
}
