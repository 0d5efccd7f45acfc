/*
 * Robolectric tests that drive the reply editor inside a launched app. setUp opens a topic page in
 * a WebFragment, and most tests reach the editor by calling the page's JavaScript bridge, then
 * click its buttons and check toasts, the URLs loaded into the web view and the replies recorded
 * by AppServer. The main looper is paused, so every step is advanced by hand with idle, and
 * waitFor alternates real sleeps with looper time so that background work can finish and post its
 * result back. The last tests call ZyEditorHelper directly: editor reuse by entrance, parsing of
 * emot tags, save-format scaling and keyboard height.
 */
package com.torbedor.iReader.ui.view.widget.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.AppLauncher;
import com.torbedor.iReader.app.StandInTest;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.online.ui.WebBridge;
import com.torbedor.iReader.plugin.dync.PluginNavigator;
import com.torbedor.iReader.ui.fragment.WebFragment;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.widget.editor.emot.EmotDrawable;
import com.torbedor.stubserver.AppServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class EditorTest extends StandInTest {
    /**
     * The launched activity; its cover fragment manager holds the screens the tests open.
     */
    private ActivityBase shelf;
    /**
     * The topic page opened in setUp; its mEditorView field is where the reply editor appears.
     */
    private WebFragment page;
    private WebView webView;

    @Before
    public void setUp() throws Exception {
        shelf = (ActivityBase) AppLauncher.launch();
        // Login and the asset flag are static state that outlives a test, so they are cleared
        // here. The paid-pack test depends on starting logged out, because its first click must
        // get the login toast.
        Account.getInstance().setUserName(null);
        Account.getInstance().setKtToken(null);
        EmotDataManager.isAssetUpdated = false;
        // open must report success. The showBox=1 parameter matters later: after a successful
        // reply the page is reloaded with a URL that no longer contains it.
        assertTrue(PluginNavigator.open(shelf, URL.URL_BASE_PHP + "/topic?id=5&showBox=1", null));
        // idle(0) runs only the tasks already due, which is enough for the opened fragment to
        // become the top one before it is read below.
        idle(0);
        page = (WebFragment) shelf.getCoverFragmentManager().getTopFragment();
        // The web view is taken as the first child of the fragment's root view.
        webView = (WebView) ((ViewGroup) page.getView()).getChildAt(0);
    }

    /**
     * Advances the paused main looper's clock by millis and runs every task due in that span. With
     * 0, only tasks already due are run.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Polls up to 300 times. Each round sleeps 10 ms of real time so background threads can
     * progress, then gives 20 ms of looper time so their posted results run, which is about 3 s of
     * wall time and 6 s of looper time in all. The final assert fails the test if the condition
     * never became true.
     */
    private static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * The shadow records the objects added through addJavascriptInterface; this returns the one
     * registered under WebBridge.NAME.
     */
    private static WebBridge bridge(WebView view) {
        return (WebBridge) shadowOf(view).getJavascriptInterface(WebBridge.NAME);
    }

    private ZyEditorView openReply() throws Exception {
        // The JSON is the message the page would send. The func entries name the JavaScript
        // callbacks that the editor later loads as javascript: URLs when the keyboard opens and
        // closes, and the tests check for them. After 150 ms of looper time, the editor is read
        // from the page's field.
        bridge(webView).call("{\"Action\":\"reply\",\"Data\":{\"topicId\":\"5\",\"parentId\":7,\"toUser\":\"小明\","
                + "\"func\":{\"keyboardOpen\":\"kbOpen\",\"keyboardClose\":\"kbClose\"}}}");
        idle(150);
        return page.mEditorView;
    }

    @Test
    public void aReplyFromTheWebPageIsPostedAndThePageReloads() throws Exception {
        ZyEditorView editor = openReply();
        assertEquals(View.VISIBLE, editor.getVisibility());
        // The hint is "回复：" followed by the toUser value from the bridge message.
        assertEquals("回复：小明", editor.getViewEditText().getHint().toString());
        // Opening the editor calls the kbOpen callback named in the message.
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("javascript:kbOpen("));

        // an empty reply is refused by the server
        editor.getViewEditText().setText("");
        ((ViewGroup) editor.getChildAt(1)).getChildAt(1).performClick();
        // The reply goes through the server, so the test polls until the failure toast arrives.
        // The failure is also persisted under the editor_submit_failed key.
        waitFor(() -> "发表失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(SPHelper.getInstance().getBoolean("editor_submit_failed", false));

        // an emoji picked goes out in its rich-text form
        editor.getViewEditText().setText("写得好");
        // The caret is placed after the three characters, so the emoji is inserted at the end of
        // the text.
        editor.getViewEditText().setSelection(3);
        // The emoji row is filled in the background and ends up with two buttons; the first is
        // clicked.
        waitFor(() -> ((ViewGroup) editor.getChildAt(0)).getChildCount() == 2);
        ((ViewGroup) editor.getChildAt(0)).getChildAt(0).performClick();
        ((ViewGroup) editor.getChildAt(1)).getChildAt(1).performClick();
        // Waiting for both the stored reply and the toast keeps the following reads from racing
        // the submit.
        waitFor(() -> !AppServer.replies().isEmpty() && "发表成功".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, String> reply = AppServer.replies().get(AppServer.replies().size() - 1);
        // The picked emoji is serialised as an emot tag after the text, in the same underscore
        // format that the helper tests parse.
        assertEquals("写得好<emot>经典_1_1_20_20</emot>", reply.get("content"));
        assertEquals("7", reply.get("parentId"));
        // Only the presence of the signature is checked.
        assertNotNull(reply.get("sign"));
        // After a successful post the editor hides itself, and the page is reloaded without
        // showBox=1.
        waitFor(() -> editor.getVisibility() == View.GONE);
        assertFalse(shadowOf(webView).getLastLoadedUrl().contains("showBox=1"));
        idle(150);
        // The keyboard-close callback is the last URL loaded, once another 150 ms has passed.
        assertEquals("javascript:kbClose()", shadowOf(webView).getLastLoadedUrl());
    }

    /** The paid pack's button (the row is laid out again when the packs are fetched). */
    private static View paidPack(ZyEditorView editor) {
        // Index 1 is the second pack button, after the free pack at index 0.
        return ((ViewGroup) editor.getChildAt(0)).getChildAt(1);
    }

    @Test
    public void aPaidPackNeedsLoginFreshAssetsAndAPaidAnswer() throws Exception {
        ZyEditorView editor = openReply();
        waitFor(() -> ((ViewGroup) editor.getChildAt(0)).getChildCount() == 2);
        // The second button is the paid pack, labelled with its name.
        assertEquals("萌兔", ((TextView) paidPack(editor)).getText().toString());

        // Each click on the paid pack is preceded by a second of looper time, so clicks are always
        // a second apart on the looper clock.
        idle(1000);
        paidPack(editor).performClick();
        // While logged out, the click only shows the login toast.
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

        Account.getInstance().setUserName("读者甲");
        Account.getInstance().setKtToken("kt1");
        idle(1000);
        paidPack(editor).performClick();
        // Once logged in, the first click triggers an asset refresh, and the test waits for the
        // flag that setUp cleared.
        waitFor(() -> EmotDataManager.isAssetUpdated);

        // Two rounds of payment: the first answer reports the pack as unpaid; then the server
        // grants it, and the second answer reports success.
        for (int paid = 0; paid < 2; paid++) {
            idle(1000);
            paidPack(editor).performClick();
            // The click starts the fee activity for a result, with the order URL for pack 2 in its
            // feeUrl extra.
            Intent fee = shadowOf(shelf).getNextStartedActivityForResult().intent;
            assertTrue(fee.getStringExtra("feeUrl").startsWith(URL.URL_BASE_PHP + "/emot/order?packId=2"));
            // The fee activity is taken from AppLauncher.settle, and its web view is the first
            // child of the content view.
            ActivityFee feePage = (ActivityFee) AppLauncher.settle(shelf, 0);
            WebView feeView = (WebView) ((ViewGroup) feePage.findViewById(android.R.id.content)).getChildAt(0);
            // the payment page hands the bridge the payment service's answer
            String answer;
            // The status is fetched from the stub server and handed to the bridge unchanged, as
            // the payment page would do.
            try (InputStream in = new java.net.URL(URL.URL_BASE_PHP + "/emot/order/status?packId=2").openStream()) {
                answer = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            bridge(feeView).call(answer);
            idle(0);
            // In both rounds the fee page finishes with RESULT_OK, so the outcome shown depends on
            // the answer and not on the result code.
            assertTrue(feePage.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(feePage).getResultCode());
            if (paid == 0) {
                assertEquals("未支付", ShadowToast.getTextOfLatestToast());
                // Index 1 of packInfos is the paid pack, which still needs buying after the unpaid
                // answer.
                assertTrue(ZyEditorHelper.isNeedBuy(EmotDataManager.packInfos.get(1)));
                // The grant makes the next status answer report the pack as paid.
                AppServer.grantEmotPack(2);
            } else {
                assertEquals("购买成功", ShadowToast.getTextOfLatestToast());
            }
        }
        idle(1000);
        paidPack(editor).performClick();
        Spanned text = editor.getViewEditText().getText();
        // Once bought, a click inserts exactly one emoji span, which the clip-text conversion
        // renders as the pack's name in brackets.
        assertEquals(1, text.getSpans(0, text.length(), EmotDrawable.class).length);
        assertEquals("[萌兔]", ZyEditorHelper.getClipTextFromSpanned(text));
    }

    @Test
    public void theTopicEditorOpensForAResult() throws Exception {
        // An editTopic message from the page opens the topic editor as a separate activity instead
        // of the inline editor.
        bridge(webView).call("{\"Action\":\"editTopic\",\"Data\":{\"circleId\":\"c1\",\"topicId\":\"t9\",\"content\":\"旧文\"}}");
        idle(0);
        ShadowActivity.IntentForResult started = shadowOf(shelf).getNextStartedActivityForResult();
        // The activity is started for a result with this request code, and the topic id from the
        // message is passed on as an extra.
        assertEquals(8456, started.requestCode);
        assertEquals("t9", started.intent.getStringExtra("topicId"));
    }

    @Test
    public void editorsAreAttachedToTheTopScreenAndReusedByEntrance() throws Exception {
        // The top fragment here is the topic page opened in setUp.
        BaseFragment<?> top = shelf.getCoverFragmentManager().getTopFragment();
        ZyEditorHelper.handleEditor(top, ZyEditorHelper.ENTRANCE_BOOK_COMMENT, "说点什么", "发表", 100, null, null);
        ZyEditorView bookComment = top.mEditorView;
        assertEquals(ZyEditorHelper.ENTRANCE_BOOK_COMMENT, bookComment.getEntrance());
        assertEquals("说点什么", bookComment.getViewEditText().getHint().toString());
        // A second call with the same entrance keeps the same view, even with a new hint and a
        // null button text.
        ZyEditorHelper.handleEditor(top, ZyEditorHelper.ENTRANCE_BOOK_COMMENT, "再说点", null, 100, null, null);
        assertTrue(top.mEditorView == bookComment);
        // A different entrance replaces the editor with a new view.
        ZyEditorHelper.handleEditor(top, ZyEditorHelper.ENTRANCE_DANMU, "弹幕", null, 100, null, null);
        assertTrue(top.mEditorView != bookComment);

        // The field is cleared so that handleNotFullScreen, which takes no fragment, must build a
        // new editor and attach it to the top screen.
        top.mEditorView = null;
        // The initial content mixes an emot tag with plain text. The listener's callbacks are left
        // empty because this test submits nothing.
        ZyEditorHelper.handleNotFullScreen("讨论", "发布", 50, false, "", "好书", "<emot>萌兔_2_1_20_20</emot>真好", new ZyEditorHelper.IInteractListener() {
            public void insertImg(ZyEditorView editorView) {
            }

            public void insertBook(ZyEditorView editorView, String data) {
            }

            public void submit(ZyEditorView editorView, String content) {
            }
        }, null);
        idle(0);
        assertEquals(ZyEditorHelper.ENTRANCE_NOT_FULLSCREEN, top.mEditorView.getEntrance());
        Spanned text = top.mEditorView.getViewEditText().getText();
        // The emot tag becomes a span shown as the bracketed pack name, followed by the plain text
        // unchanged.
        assertEquals("[萌兔]真好", ZyEditorHelper.getClipTextFromSpanned(text));
    }

    @Test
    public void richTextAndSizeHelpers() {
        // This variant leaves other markup as literal text and only unwraps the emot tag, keeping
        // its inner value.
        assertEquals("<b>x</b>a_1_2_3_4", ZyEditorHelper.fromHtmlOnlyHandleEmot("<b>x</b><emot>a_1_2_3_4</emot>"));
        Spanned html = ZyEditorHelper.fromHtml("<b>x</b><emot>a_1_2_30_40</emot>");
        EmotDrawable[] emots = html.getSpans(0, html.length(), EmotDrawable.class);
        // The fourth field of the tag (30) becomes the width of the drawable's bounds.
        assertEquals(30, emots[0].getDrawable().getBounds().width());
        boolean[] redrawn = {false};
        // The callback links the drawables in the text to the view, so invalidating a drawable
        // calls the view's invalidate.
        ZyEditorHelper.initEmotDrawableCallback(html, new View(shelf) {
            @Override
            public void invalidate() {
                redrawn[0] = true;
            }
        });
        emots[0].getDrawable().invalidateSelf();
        assertTrue(redrawn[0]);

        ZyEditorHelper.EmotSaveFormat format = ZyEditorHelper.getEmotSaveFormat("兔_2_5_20_16");
        // With true, the last two fields are scaled by 1.25: 20 becomes 25 and 16 becomes 20,
        // while the name and the two numbers before them stay the same.
        assertEquals("兔_2_5_25_20", ZyEditorHelper.getStrSaveFormat(format, true));
        // A field that is not numeric makes the parse return null.
        assertEquals(null, ZyEditorHelper.getEmotSaveFormat("兔_2_x_20_16"));

        // The keyboard height is stored, and the getter returns the stored value.
        ZyEditorHelper.setKeyboardHeight(600);
        assertEquals(600, ZyEditorHelper.getKeyboardHeight());
        // Only a non-negative navigation height is required.
        assertTrue(ZyEditorHelper.getNavigationHeight(shelf) >= 0);
    }
}
