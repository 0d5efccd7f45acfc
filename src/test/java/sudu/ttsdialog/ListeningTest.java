/*
 * Exercises the listening features on Robolectric. It covers TtsDialogManager's VIP, download,
 * gift and simple dialogs, the ad wall task's bundle, and the floating listen-task badge on the
 * TTS player page. It also covers sharing a book through UIShareCard, including the Youdao note
 * export and its token check, share images, and behaviour events sent by BEvent. Tests whose
 * outcome depends on answers from URL.URL_BASE_PHP or on AppServer poll with waitFor while that
 * work finishes. Each test gets its own ActivityBase from setUp.
 */
package sudu.ttsdialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.Platform.Share.MessageReqBook;
import com.torbedor.iReader.Platform.Share.MessageReqImage;
import com.torbedor.iReader.Platform.Share.UIShareCard;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.AppLauncher;
import com.torbedor.iReader.app.StandInTest;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.plugin.dync.PluginNavigator;
import com.torbedor.iReader.read.TtsNew.ui.fragment.TTSPlayerFragment;
import com.torbedor.iReader.task.gold2.bean.AdWallTask;
import com.torbedor.iReader.task.listen.ListenTaskFloatingView;
import com.torbedor.iReader.task.read.ReadTaskProgressLayout;
import com.torbedor.iReader.thirdplatform.oauth2.OAuthToken;
import com.torbedor.iReader.tools.NetUtil;
import com.torbedor.stubserver.AppServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ListeningTest extends StandInTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // setup() takes the activity through create, start and resume, so dialogs the tests show
        // have a resumed window to attach to.
        activity = Robolectric.buildActivity(ActivityBase.class).setup().get();
    }

    /**
     * Same polling as in the red-packet test but shorter: at most 200 rounds of 10 ms sleep plus
     * 10 ms of main-looper time, then a failing assert if the condition is still false.
     */
    private static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * findViewById on the appcompat dialog is generic, so the return type does the cast. A missing
     * id gives null, and the caller's getText then throws.
     */
    private static TextView text(AlertDialog dialog, int id) {
        return dialog.findViewById(id);
    }

    @Test
    public void theVideoUnlockDialogOffersTheAdWallAndTheVipPage() throws Exception {
        TtsDialogManager manager = new TtsDialogManager();
        manager.showVipDialog("VIDEOFREE", "VIDEOUNLOCKTIME", activity, "1", null, TtsDialogManager.TYPE_VIDEO_UNLOCK, true, null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The title is checked at once. The button and content text below are filled in only after
        // the ad wall reply, hence the poll.
        assertEquals("免费听书时长已用完", text(dialog, R.id.Id_dialog_title_tv).getText().toString());
        // the task server's ad wall is on: browsing it gives 10 minutes
        waitFor(() -> "浏览资讯".equals(text(dialog, R.id.Id_dialog_btn_right).getText().toString()));
        assertEquals("开会员无限听\n浏览资讯加10分钟", text(dialog, R.id.Id_dialog_content_tv).getText().toString());
        // Passing "x" as the second argument still gives true, so this check rests on the first
        // key, the same one the dialog was opened with.
        assertTrue(manager.isDialogShowing("VIDEOFREE", "x"));
        // the VIP page opens; VIP stays as the app's records say
        text(dialog, R.id.Id_dialog_btn_left).performClick();
        assertFalse(dialog.isShowing());
        // The left button dismissed the dialog and pushed a fragment on the cover fragment
        // manager. Its url argument is what identifies it as the VIP page.
        com.torbedor.iReader.ui.fragment.base.BaseFragment vip = ((ActivityBase) activity).getCoverFragmentManager().getTopFragment();
        assertTrue(vip.getArguments().getString("url").startsWith(w8.VipUrlConfig.myVipUrl));
        assertFalse(com.torbedor.iReader.privilege.PrivilegeControl.getInstance().isVip());
    }

    @Test
    public void withNoVideoTheDownloadAndNoVipDialogsOfferVipOnly() throws Exception {
        TtsDialogManager manager = new TtsDialogManager();
        manager.showDialogBasic(activity, 20, "VIDEODOWNLOAD", "", "1", TtsDialogManager.TYPE_DOWNLOAD, null, null);
        AlertDialog download = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("开会员下载全本", text(download, R.id.Id_dialog_content_tv).getText().toString());
        // With no video offer, the right button is gone, so VIP is the only action left.
        assertEquals(View.GONE, text(download, R.id.Id_dialog_btn_right).getVisibility());
        // The manager reports 7, not the 20 passed to showDialogBasic, so that argument is not
        // simply stored as the chapter count.
        assertEquals(7, manager.getDownloadChapterNum());

        manager.showVipDialog("VIDEOTINGFREE", "VIDEOUNLOCKTIME", activity, "1", null, TtsDialogManager.TYPE_NO_VIP, true, null);
        AlertDialog noVip = (AlertDialog) ShadowDialog.getLatestDialog();
        // Showing the no-VIP dialog dismissed the download dialog.
        assertFalse(download.isShowing());
        waitFor(() -> "看资讯解锁10分钟".equals(text(noVip, R.id.Id_dialog_btn_watch_ad).getText().toString()));
        // the download dialog's late dismiss leaves the no-VIP dialog's showing flag set
        assertTrue(com.torbedor.iReader.plugin.GlobalFieldRely.isShowingGlobalDialog);

        manager.showDailyGiftDialog(activity);
        AlertDialog gift = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("15", text(gift, R.id.Id_dialog_give_time_num).getText().toString());

        TtsDialogManager.DialogInfo info = new TtsDialogManager.DialogInfo();
        info.message = "确定?";
        // A one-element array, because the lambda can only capture effectively final locals. The
        // listener writes the click type into it, and 0 stays if no callback comes.
        int[] clicked = {0};
        manager.showSimpleDialog(activity, TtsDialogManager.TYPE_NO_VIP_ALT, info, type -> clicked[0] = type);
        AlertDialog simple = (AlertDialog) ShadowDialog.getLatestDialog();
        simple.findViewById(R.id.dialog_right_btn).performClick();
        assertEquals(TtsDialogManager.OnDialogClickListener.CLICK_RIGHT, clicked[0]);
    }

    @Test
    public void theAdWallTaskBuildsItsBundle() throws Exception {
        AdWallTask task = new AdWallTask();
        // A fresh task has no show flag set, so its bundle reports the ad wall as off.
        assertFalse(task.getAdWallBundle().getBoolean("COMMAND_AD_WALL_IS_SHOW"));
        // groupId is a public field and reaches the bundle as a string: 7 becomes "7" under
        // param_ad_wall_inc_id.
        task.groupId = 7;
        task.setShowAdWall(1);
        task.setAdWallCount(3);
        // rewardCount is a string in the JSON. The bundle keeps "12", and
        // AdUtil.getAdWallRewardCount parses the int 12 from it.
        task.setAdWallConfig(new JSONObject("{\"rewardCount\":\"12\",\"name\":\"wall\"}"));
        Bundle bundle = task.getAdWallBundle();
        assertTrue(bundle.getBoolean("COMMAND_AD_WALL_IS_SHOW"));
        assertEquals(3, bundle.getInt("param_ad_wall_show_counts"));
        assertEquals("7", bundle.getString("param_ad_wall_inc_id"));
        assertEquals("12", bundle.getString("param_ad_wall_rewardCount"));
        assertEquals(12, com.torbedor.iReader.module.idriver.ad.AdUtil.getAdWallRewardCount(bundle));
        // Once flag, count and config are set, the task counts as valid.
        assertTrue(task.isValid());
    }

    @Test
    public void theListeningScreenShowsTheTaskBadge() throws Exception {
        // yesterday's listening is not today's
        SPHelper.getInstance().setInt("listen_task_seconds", 900);
        // The day string is far in the past, so the 900 stored seconds must not count; that is why
        // the progress below starts at 0.
        SPHelper.getInstance().setString("listen_task_day", "20000101");
        ActivityBase shelf = (ActivityBase) AppLauncher.launch();
        // open returns true when the page url was handled. The TTS player fragment then sits on
        // top of the shelf's cover fragment stack.
        assertTrue(PluginNavigator.open(shelf, "page://main/TTSPlayerFragment", null));
        TTSPlayerFragment page = (TTSPlayerFragment) shelf.getCoverFragmentManager().getTopFragment();
        // find looks only at direct children of the fragment's root view, so the badge has to be
        // attached there.
        ListenTaskFloatingView badge = find((ViewGroup) page.getView());
        assertNotNull(badge);
        ReadTaskProgressLayout pill = badge.getProgressLayout();
        assertEquals(View.VISIBLE, pill.getVisibility());
        // the pill follows the listening counted while it shows
        assertEquals(0f, (float) org.robolectric.util.ReflectionHelpers.getField(pill, "mProgressDegree"), 0.001f);
        // Today's day string goes in before the seconds, so whenever the badge next reads them,
        // the 1350 seconds count as today's and give 0.75.
        SPHelper.getInstance().setString("listen_task_day", com.torbedor.iReader.read.TtsNew.TTSEntryUtils.today());
        SPHelper.getInstance().setInt("listen_task_seconds", 1350);
        // One second of looper time lets the badge's posted updates run and pick up the new
        // values.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(0.75f, (float) org.robolectric.util.ReflectionHelpers.getField(pill, "mProgressDegree"), 0.001f);
        // more coins slide "+30币" in and out, and the new total back in its place (through the animators' setters)
        pill.setTipsText("120币", 120);
        pill.setTipsText("150币", 150);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        TextView tips = org.robolectric.util.ReflectionHelpers.getField(pill, "mTvTips");
        assertEquals("150币", tips.getText().toString());
        // true moves the badge to the top-left, as the FrameLayout gravity of its layout params
        // shows.
        badge.onSideChanged(true);
        assertEquals(android.view.Gravity.TOP | android.view.Gravity.LEFT,
                ((android.widget.FrameLayout.LayoutParams) badge.getLayoutParams()).gravity);
        // Clicking the pill opens a WebFragment on top of the shelf's cover stack.
        pill.performClick();
        assertTrue(shelf.getCoverFragmentManager().getTopFragment() instanceof com.torbedor.iReader.ui.fragment.WebFragment);
    }

    /**
     * Searches one level deep only, returning the first ListenTaskFloatingView child, or null when
     * there is none, which the caller's assertNotNull turns into a failure.
     */
    private static ListenTaskFloatingView find(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof ListenTaskFloatingView) {
                return (ListenTaskFloatingView) group.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void aBookIsSharedToAppsOrExportedToYoudaoNote() throws Exception {
        MessageReqBook book = new MessageReqBook("书名", "推荐", "书名", "阅读页", "book", "http://h/book", null, null);
        book.setBookId("12");
        // mBookId is read directly to check that setBookId stored the id unchanged.
        assertEquals("12", book.mBookId);
        UIShareCard.show(activity, book);
        android.app.AlertDialog sheet = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Position 0 picks the first share-sheet entry. The chooser intent it starts carries the
        // actual share intent as EXTRA_INTENT, whose text must hold the book url given to the
        // constructor.
        sheet.getListView().performItemClick(null, 0, 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("http://h/book"));

        // no authorization yet: Youdao's authorization gives the token that is kept, and the note goes out
        assertNull(OAuthToken.load(UIShareCard.YOUDAO));
        // The note count before the export, so the note added by this test is the one at index
        // notes.
        int notes = AppServer.notes().size();
        UIShareCard.show(activity, book);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        waitFor(() -> "已导出到有道云笔记".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(notes + 1, AppServer.notes().size());
        assertTrue(AppServer.notes().get(notes).contains("title=%E4%B9%A6%E5%90%8D"));
        // After the flow, a token is kept under UIShareCard.YOUDAO and reports itself valid.
        assertTrue(OAuthToken.load(UIShareCard.YOUDAO).isValid());
    }

    @Test
    public void theTokenIsCheckedWithTheUserInfo() throws Exception {
        // Single-element arrays hold what the callbacks report, since the anonymous class can only
        // capture effectively final locals. waitFor polls them.
        boolean[] reauth = {false};
        boolean[] ok = {false};
        String[] info = {null};
        sudu.youdao.YoudaoCallback callback = new sudu.youdao.YoudaoCallback() {
            @Override
            public void onAuthResult(boolean needReauth) {
                reauth[0] = needReauth;
            }

            @Override
            public void onSuccess(Bundle bundle) {
                info[0] = bundle.getString("user_info");
                ok[0] = true;
            }
        };
        // The token "stale" expires a minute from now, so it is not out of date by time. The
        // reauth the test waits for comes from requesting user info with it.
        sudu.youdao.YoudaoNoteSharer sharer = new sudu.youdao.YoudaoNoteSharer(new OAuthToken("stale", System.currentTimeMillis() + 60_000), "k");
        sharer.setCallback(callback);
        sharer.requestUserInfo();
        waitFor(() -> reauth[0]);
        // A fresh token for user u2 is fetched synchronously from the authorize endpoint. It then
        // replaces the old one on the same sharer, so the second request must succeed.
        String token = new JSONObject(NetUtil.get(URL.URL_BASE_PHP + "/yws/oauth/authorize?user=u2")).getString("access_token");
        sharer.setAuth(new OAuthToken(token, System.currentTimeMillis() + 60_000));
        sharer.requestUserInfo();
        waitFor(() -> ok[0]);
        // the user info fetched reaches the callback
        assertEquals("u2", new JSONObject(info[0]).getString("user"));
    }

    @Test
    public void imagesOfSharesComeFromTheNetOrTheDevice() {
        MessageReqImage net = new MessageReqImage("t", "c", "s", "p", "m", "https://h/cover.png");
        // For a url image, both isNet and hasImage hold.
        assertTrue(net.isNet() && net.hasImage());
        MessageReqImage missing = new MessageReqImage("t", "c", "s", "p", "m", "/no/such/file.png");
        // A local path that does not exist gives no image.
        assertFalse(missing.hasImage());
    }

    @Test
    public void aBehaviourEventCarriesTheDeviceAndUser() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("bid", "9");
        // An empty key is dropped, so the params sent hold only bid, which the length of 1 below
        // checks.
        params.put("", "dropped");
        // Count taken before sending. The wait ends once any new event arrives, and the last
        // collected one is taken to be this event.
        int before = AppServer.collectedEvents().size();
        BEvent.event("bkmu01", params);
        waitFor(() -> AppServer.collectedEvents().size() > before);
        // Each collected event is a JSON string with topic, params and public_params.
        JSONObject event = new JSONObject(AppServer.collectedEvents().get(AppServer.collectedEvents().size() - 1));
        assertEquals("bkmu01", event.getString("topic"));
        assertEquals("9", event.getJSONObject("params").getString("bid"));
        assertEquals(1, event.getJSONObject("params").length());
        assertEquals("24532056", event.getJSONObject("public_params").getString("version_code"));
        assertEquals("com.chaozh.iReaderFree", event.getJSONObject("public_params").getString("app_package"));
    }
}
