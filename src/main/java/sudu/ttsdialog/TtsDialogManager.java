/*
 * Builds and shows the listening-time dialogs: expired-time unlock, download, daily-limit, a
 * simple two-button dialog and a daily gift dialog. The four public wrappers funnel into
 * showDialogFull, which stores the reward and tactic positions, book id and reply callback on the
 * instance, builds the view for the type, replaces any showing dialog and raises the global dialog
 * flag. The unlock, download and daily-limit views read that stored state on click, to start a
 * video through the ad proxy or open the VIP page. Ad-wall replies rewrite the unlock and
 * daily-limit buttons later. A static handler drives the download countdown.
 */
package sudu.ttsdialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.appcompat.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.kangaroo.shengdu.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.View.box.NightShadowLinearLayout;
import com.torbedor.iReader.ad.video.TtsVideoManager;
import com.torbedor.iReader.adThird.EventTracker;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.module.idriver.ad.ADEvent;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.privilege.PrivilegeControl;
import com.torbedor.iReader.privilege.PrivilegeTimer;
import com.torbedor.iReader.read.TtsNew.TTSEntryUtils;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.iReader.voice.media.VoicePlayer;
import com.torbedor.iReader.voice.util.AudioRecoverUtils;

import org.json.JSONObject;

public class TtsDialogManager {
    /**
     * These are the types for showDialogFull. Only TYPE_VIDEO_UNLOCK, TYPE_DOWNLOAD and
     * TYPE_NO_VIP have a view builder there, and any other value makes the call return without
     * showing anything. TYPE_NO_VIP_ALT is the one type that showSimpleDialog accepts.
     */
    public static final int TYPE_CONFIRM = 1;
    public static final int TYPE_CANCEL = 2;
    public static final int TYPE_VIDEO_UNLOCK = 3;
    public static final int TYPE_DOWNLOAD = 4;
    public static final int TYPE_NO_VIP_ALT = 5;
    public static final int TYPE_NO_VIP = 6;
    public static final int TYPE_TTS_GIFT = 7;
    public static final int TYPE_ALERT = 1;

    /**
     * Set by each showDialogFull call and passed to showVideo by the video buttons, so they always
     * belong to the latest call.
     */
    private com.torbedor.iReader.module.idriver.Callback callback;
    private String bookId;

    /**
     * Offered chapter count for the download dialog; both the setter and the getter lift anything
     * below 7 to 7.
     */
    private int downloadChapterNum;
    /**
     * Positions from the latest showDialogFull call. They are package-visible because the ad-wall
     * tasks read them to check video availability; the click handlers and isDialogShowing read
     * them too.
     */
    String rewardPosition;
    String tacticPosition;
    private boolean showTtsTip;
    /**
     * Popup names sent by trackTtsWindow as the position of window tracking events.
     */
    public static final String POPUP_NAME_1 = "时长用尽弹窗";
    public static final String POPUP_NAME_2 = "每日赠送时长弹窗";
    public static final String POPUP_NAME_3 = "时长用尽仅VIP引导弹窗";
    /**
     * Name used by every tracking event of the daily-limit dialog. createNoVipView sets
     * POPUP_NAME_1 and TtsVipTask may switch it to POPUP_NAME_3; each event reads it when sent.
     */
    String popupName = "";
    /**
     * 广告墙的所需参数
     */
    Bundle adWallBundle;


    /**
     * The single dialog this manager tracks. The show methods overwrite it and dismissDialog nulls
     * it. The dismiss listeners compare against it to tell whether a newer dialog is showing.
     */
    private AlertDialog dialog;

    /**
     * Countdown handler shared by all instances. It is created with the no-argument constructor
     * during static initialization, so it runs on the looper of the thread that first initializes
     * the class. Each 920047 message carries the seconds left in arg1, the chapter count in arg2
     * and the button in obj.
     */
    private static Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 920047) {
                TextView tv = (TextView) msg.obj;
                // A message without a button ends the countdown.
                if (tv == null) {
                    return;
                }
                int secondsLeft = msg.arg1;
                // A tick carrying 5 shows 4 and reposts 4, while one carrying 1 reaches 0 and
                // re-enables the button. So with a start of 5 the label reads 5, 4, 3, 2, 1 and
                // then the video label.
                secondsLeft -= 1;
                int chapterNum = msg.arg2;
                if (secondsLeft > 0) {
                    updateVideoButton(false, tv, secondsLeft);
                    // A fresh message is obtained because the handled one is recycled once
                    // handleMessage returns.
                    msg = Message.obtain();
                    msg.what = 920047;
                    msg.arg1 = secondsLeft;
                    msg.arg2 = chapterNum;
                    msg.obj = tv;
                    messageHandler.sendMessageDelayed(msg, 1000);
                } else {
                    // With enabled true, updateVideoButton ignores the number, so passing
                    // chapterNum here only fills the slot. Pending ticks are removed so that no
                    // stray message re-disables the button.
                    updateVideoButton(true, tv, chapterNum);
                    messageHandler.removeMessages(920047);
                }
            }
        }
    };
    /**
     * Feeds the left-button tip of the unlock and download dialogs. bindPrivilegeText replaces it,
     * and the showDialogFull dismiss listener cancels it once no tracked dialog shows.
     */
    private PrivilegeTimer privilegeTimer;

    public boolean isShowTtsTip() {
        return showTtsTip;
    }

    public void setShowTtsTip(boolean showTtsTip) {
        this.showTtsTip = showTtsTip;
    }

    /**
     * Reports which control was tapped. It is called by the close buttons of the unlock and
     * daily-limit views, by the close and right buttons of the download view, and by both buttons
     * of the simple dialog.
     */
    public interface OnDialogClickListener {
        int CLICK_LEFT = 1;
        int CLICK_RIGHT = 2;
        int CLICK_CLOSE = 3;

        /**
         * @param type See {@link #CLICK_LEFT} {@link #CLICK_RIGHT} {@link #CLICK_CLOSE}
         */
        void onClick(int type);
    }

    /**
     * Lifts a stored value below 7 to 7 before returning it, e.g. a stored 3 becomes 7 and 7 is
     * returned.
     */
    public int getDownloadChapterNum() {
        if (downloadChapterNum < 7) {
            downloadChapterNum = 7;
        }
        return downloadChapterNum;
    }

    /**
     * Asks the ad proxy for a reward video's display text through a get_video_data transaction.
     * Returns an empty string when no proxy exists or the reply is null; otherwise it returns
     * whatever the reply holds under param_get_text.
     */
    public String getVideoText(String rewardPositionString, String tacticPositionString) {
        String content = "";
        AdProxy adProxy;
        if ((adProxy = (AdProxy) ProxyFactory.createProxy(AdProxy.class)) != null) {
            Bundle param = new Bundle();
            param.putString("transact_command", "get_video_data");
            param.putString("reward_video_position", rewardPositionString);
            param.putString("param_video_tactic_pos", tacticPositionString);
            param.putString("param_video", "param_get_text");
            // Fee unit from getType: 100 for the two named positions, 20 for any others.
            param.putInt("param_fee_unit", TtsDialogManager.getType(rewardPositionString));
            // A null callback is passed, so the text is read only from the returned Bundle.
            Bundle result = adProxy.transact(param, null);
            if (result != null) {
                content = result.getString("param_get_text");
            }
        }
        return content;
    }

    /**
     * Same floor as the getter, e.g. a 0 read from a Bundle without the key is stored as 7.
     */
    public void setDownloadChapterNum(int chapterNum) {
        downloadChapterNum = chapterNum;
        if (downloadChapterNum < 7) {
            downloadChapterNum = 7;
        }
    }

    /**
     * True only while the tracked dialog shows and the reward or the tactic matches the one it was
     * opened with. Any exception, such as one from a null reward, gives false.
     */
    public boolean isDialogShowing(String reward, String tactic) {
        boolean result = false;
        try {
            result = dialog != null
                    && dialog.isShowing()
                    && (reward.equals(rewardPosition) || tactic.equals(tacticPosition));
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * The finally block nulls the field even when dismiss throws, so later show calls and dismiss
     * listeners see no tracked dialog.
     */
    private void dismissDialog() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
        } finally {
            dialog = null;
        }
    }

    /**
     * Forwards with fee unit 0 and no dismiss listener; type picks the view, and the title hint
     * stays off.
     */
    public void showVipDialog(String reward, String tactic, final Activity activity, final String bookId,
                              com.torbedor.iReader.module.idriver.Callback callback, int type, boolean needOpenTTSOnBuyOk,
                              OnDialogClickListener clickCallback) {
        showTtsDialog(0, needOpenTTSOnBuyOk, reward, tactic, activity, bookId, callback, type, null, clickCallback);
    }

    /**
     * Like showVipDialog, but passes showTtsTip through; only the daily-limit view uses it, to
     * replace its title.
     */
    public void showVipDialogFull(String reward, String tactic, final Activity activity, final String bookId,
                                  com.torbedor.iReader.module.idriver.Callback callback, int type, boolean needOpenTTSOnBuyOk,
                                  OnDialogClickListener clickCallback, boolean showTtsTip) {
        showDialogFull(0, needOpenTTSOnBuyOk, reward, tactic, activity, bookId, callback, type, null, clickCallback, showTtsTip);
    }


    /**
     * Forwards with no dismiss listener and with TTS reopening after purchase turned off.
     */
    public void showDialogBasic(Activity activity, int feeUnit, String reward, String tactic, final String bookId,
                                int type, OnDialogClickListener clickCallback,
                                com.torbedor.iReader.module.idriver.Callback callback) {
        showTtsDialog(feeUnit, false, reward, tactic, activity, bookId, callback, type, null, clickCallback);
    }

    /**
     * Forwards with no click listener, so outcomes reach the caller only through the callback and
     * dismissListener.
     */
    public void showDialog(int feeUnit, String reward, String tactic, Activity activity, String bookId,
                           com.torbedor.iReader.module.idriver.Callback callback, int type, DialogInterface.OnDismissListener dismissListener) {
        showTtsDialog(feeUnit, false, reward, tactic, activity, bookId, callback, type, dismissListener, null);
    }

    public void showDialogFull(int feeUnit, boolean needOpenTTSOnBuyOk, String reward, String tactic, Activity activity, String bookId,
                               com.torbedor.iReader.module.idriver.Callback callback, int type,
                               DialogInterface.OnDismissListener dismissListener, OnDialogClickListener clickCallback, boolean showTtsTip) {
        // Stored first because the view builders, their click handlers and the ad-wall tasks read
        // these fields instead of taking them as arguments.
        rewardPosition = reward;
        tacticPosition = tactic;
        this.bookId = bookId;
        this.callback = callback;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert_ReadPage);

        // The view is built before the current dialog is touched, so a type with no builder
        // returns here and leaves that dialog showing.
        View dialogView = createDialogView(activity, type, needOpenTTSOnBuyOk, clickCallback, TtsVideoManager.getVideoConfig(reward, tactic, feeUnit), showTtsTip);
        if (dialogView == null) {
            return;
        }
        builder.setView(dialogView);
        // dismissDialog nulls the field, and create then refills it with the new dialog.
        if (null != dialog && dialog.isShowing()) {
            dismissDialog();
        }
        dialog = builder.create();

        // Stops countdown ticks, which would otherwise keep reposting for a button of a dismissed
        // view. Also clears the global flag, forwards the dismiss and cancels the privilege timer.
        // A dialog replaced by a newer one is told of its dismiss after the newer one shows, so
        // while this manager's current dialog shows it only forwards the dismiss and leaves the
        // ticks, flag and timer to that dialog.
        dialog.setOnDismissListener(dialog -> {
            boolean noneShowing = this.dialog == null || !this.dialog.isShowing();
            if (noneShowing) {
                TtsDialogManager.messageHandler.removeMessages(920047);
                GlobalFieldRely.isShowingGlobalDialog = false;
            }
            if (dismissListener != null) {
                dismissListener.onDismiss(dialog);
            }

            if (noneShowing && privilegeTimer != null) {
                privilegeTimer.cancel();
                privilegeTimer = null;
            }
        });
        // Time-limit dialogs ignore outside touches, and the key listener consumes the back key by
        // returning true, so only a button closes them. Both exposure events are sent before show.
        if (type == TYPE_VIDEO_UNLOCK || type == TYPE_NO_VIP) {
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                    return keyCode == KeyEvent.KEYCODE_BACK;
                }
            });
            trackTtsTimeoutShow();
            trackUnlockWindow("popup_Window", null);
        } else {
            // Other types close on an outside touch and send no exposure events here.
            dialog.setCanceledOnTouchOutside(true);
        }
        dialog.show();
        // Only these two types use the base layout that holds this tip. The tip starts invisible
        // and appears when the privilege timer delivers non-empty text.
        if (type == TYPE_VIDEO_UNLOCK || type == TYPE_DOWNLOAD) {
            TextView tip = dialogView.findViewById(R.id.Id_dialog_btn_left_tip);
            tip.setVisibility(View.INVISIBLE);
            float dp = Util.dipToPixel2(11);
            tip.setBackground(Util.getShapeRoundBg(dp, dp, dp, 0, 0xFFFF900D));
            bindPrivilegeText(tip);
        }
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Width is 80% of the display, e.g. 864 px on a 1080 px wide screen; the cast drops any
        // fraction.
        lp.width = (int) (DeviceInfor.DisplayWidth() * 0.8f);
        dialog.getWindow().setAttributes(lp);
        // Raised only after show returns; the dismiss listener lowers it once no tracked dialog
        // shows.
        GlobalFieldRely.isShowingGlobalDialog = true;
    }

    /**
     * Forwards with the title hint off.
     */
    private void showTtsDialog(int feeUnit, boolean needOpenTTSOnBuyOk, String reward, String tactic, Activity activity, String bookId,
                               com.torbedor.iReader.module.idriver.Callback callback, int type,
                               DialogInterface.OnDismissListener dismissListener, OnDialogClickListener clickCallback) {
        showDialogFull(feeUnit, needOpenTTSOnBuyOk, reward, tactic, activity, bookId, callback, type,
                dismissListener, clickCallback, false);
    }

    /**
     * Maps a type to its builder; any other type gives null.
     */
    private View createDialogView(final Activity activity, int type, final boolean needOpenTTSOnBuyOk,
                                  final OnDialogClickListener clickCallback, Bundle bundle, boolean showTtsTip) {
        View dialogView = null;
        if (type == TYPE_VIDEO_UNLOCK) {
            dialogView = createVipExpireView(activity, needOpenTTSOnBuyOk, clickCallback, bundle);
        } else if (type == TYPE_DOWNLOAD) {
            dialogView = createDownloadView(activity, clickCallback, bundle);
        } else if (type == TYPE_NO_VIP) {
            dialogView = createNoVipView(activity, needOpenTTSOnBuyOk, clickCallback, bundle, showTtsTip);
        }
        return dialogView;
    }

    /**
     * Window event without a content field.
     */
    public static void trackPopupEvent(String eventName, String position) {
        trackTtsWindow(eventName, position, "");
    }

    /**
     * Unlock-window event with the current sound type as position_id. The button key is added only
     * when non-empty, and any JSON or tracking failure is swallowed.
     */
    private void trackUnlockWindow(String eventName, String button) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("block", "Window");
            jsonObject.put("position", "时长解锁弹框");
            jsonObject.put("position_id", AudioRecoverUtils.getCurSoundTypeStr());
            jsonObject.put("content", "听书业务");
            if (!TextUtils.isEmpty(button)) {
                jsonObject.put("button", button);
            }
            EventTracker.track(eventName, jsonObject);
        } catch (Exception e) {
        }
    }


    /**
     * Static so the ad-wall tasks can report without an instance. Book and chapter ids come from
     * the player's current chapter when it fits the TTS entry, and from the entry otherwise.
     */
    public static void trackTtsWindow(String eventName, String position, String content) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("position", position);

            //优先使用播放器当前章节
            ChapterBean chapterBean = VoicePlayer.getInstance().getCurrentChapter();
            int boundBookId = TTSEntryUtils.getOnlyTTSBookId();
            String bookId;
            String cid;
            // With a negative bound id, any playing chapter is used; with zero or more, the
            // chapter must belong to that book. E.g. bound 12 with a chapter of book 34 reports
            // book 12 and the entry's chapter id. With no chapter and a bound -1, the event
            // reports book -1.
            if (chapterBean != null && (boundBookId < 0 || TextUtils.equals(String.valueOf(boundBookId), chapterBean.getBookId()))) {
                bookId = chapterBean.getBookId();
                cid = chapterBean.getChapterId();
            } else {//否则使用TTS入口的书籍与章节
                bookId = String.valueOf(boundBookId);
                cid = TTSEntryUtils.getChapterId();
            }
            jsonObject.put("book_id", bookId);
            jsonObject.put("cid", cid);

            // Content is added only when non-empty, so trackPopupEvent's empty string leaves it
            // out.
            if (!TextUtils.isEmpty(content)) {
                jsonObject.put("content", content);
            }
            EventTracker.track(eventName, jsonObject);
        } catch (Exception e) {
        }
    }

    private View createVipExpireView(final Activity activity, final boolean needOpenTTSOnBuyOk, final OnDialogClickListener clickCallback, Bundle bundle) {
        final View dialogView = createBaseDialogView(activity);
        if (dialogView == null) {
            return null;
        }
        final ImageView closeBtn = dialogView.findViewById(R.id.Id_dialog_close_iv);
        Util.setNightModeImageResource(closeBtn, PluginRely.getEnableNight());

        final TextView title = dialogView.findViewById(R.id.Id_dialog_title_tv);
        final TextView content = dialogView.findViewById(R.id.Id_dialog_content_tv);
        final TextView rightBtn = dialogView.findViewById(R.id.Id_dialog_btn_right);
        final TextView leftBtn = dialogView.findViewById(R.id.Id_dialog_btn_left);

        leftBtn.setText("开会员");
        rightBtn.setText("看视频");
        // isVipOverServer is consulted only while the TTS entry and its manager exist; otherwise
        // the other title is used.
        boolean isVipOverServer = false;
        if (TTSEntryUtils.getInstance() != null && TTSEntryUtils.getInstance().mTtsManager != null) {
            isVipOverServer = PrivilegeControl.getInstance().isVipOverServer();
        }
        // Supplies the video unlock minutes that TtsAdWallTask shows when the wall is unavailable.
        // The dialog first shows the default labels, and the reply rewrites them.
        Bundle videoConfig = TtsVideoManager.getTtsVideoConfig();
        title.setText(isVipOverServer ? R.string.dialog_title_vip_over_server : R.string.dialog_title_vip_over);

        // 先弹出会员引导弹框，再请求广告墙是否开启
        AdUtil.judgeShowAdWall("VIDEOUNLOCKTIME_GGQ",
                new TtsAdWallCallback(this, leftBtn, rightBtn, content, videoConfig));


        // One listener serves all three controls and branches on identity. adWallBundle is read at
        // click time, so the right button follows the latest reply stored on this manager.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (closeBtn == v) {
                    dismissDialog();
                    if (clickCallback != null) {
                        clickCallback.onClick(OnDialogClickListener.CLICK_CLOSE);
                    }
                } else {
                    if (rightBtn == v) {
                        // Wall path: the reply callback refreshes privileges on the UI thread only
                        // when the wall grants its reward; a null reply or no reward changes
                        // nothing.
                        if (adWallBundle != null) {
                            AdUtil.startAdWall("VIDEOUNLOCKTIME_GGQ", adWallBundle,
                                    new com.torbedor.iReader.module.idriver.Callback() {
                                        @Override
                                        public void onReply(Bundle newBundle, Object... objects) {
                                            if (newBundle == null) {
                                                return;
                                            }
                                            // getBoolean defaults to false, so a reply without the
                                            // key grants nothing.
                                            boolean isCanGainReward = newBundle.getBoolean("listen_ad_wall_gain_ad_wall_reward_command");
                                            if (!isCanGainReward) {
                                                return;
                                            }
                                            PluginRely.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    PrivilegeControl.getInstance().refreshPrivilege();
                                                }
                                            });
                                        }
                                    });
                            trackTtsTimeoutClick("浏览资讯");
                            dismissDialog();
                        } else {
                            // Video path: the dialog is dismissed, then the video is requested
                            // with the positions, book id and callback that showDialogFull stored.
                            dismissDialog();
                            showVideo(rewardPosition, tacticPosition, bookId, callback);
                            trackUnlockWindow("click_Window", "看视频解锁时长");
                            trackTtsTimeoutClick("看视频解锁时长");
                            dismissDialog();
                        }
                    } else if (leftBtn == v) {
                        Bundle dataBundle = new Bundle();
                        dataBundle.putString("event_source_detail", "book_tts_expire");
                        dataBundle.putBoolean("need_auto_tts", needOpenTTSOnBuyOk);
                        // needOpenTTSOnBuyOk picks the third argument, -1 when true and 8468 when
                        // false. The flag also travels in the Bundle as need_auto_tts.
                        PrivilegeControl.getInstance().openVipPage(0, false, needOpenTTSOnBuyOk ? -1 : 8468, dataBundle);
                        trackUnlockWindow("click_Window", "开通会员");
                        trackTtsTimeoutClick("开通会员");
                        dismissDialog();
                    }
                }
                // Runs for every tap, after the chosen branch.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };
        closeBtn.setOnClickListener(clickListener);
        leftBtn.setOnClickListener(clickListener);
        rightBtn.setOnClickListener(clickListener);

        return dialogView;
    }

    /**
     * Only TYPE_NO_VIP_ALT has a layout; any other type returns null and showSimpleDialog shows
     * nothing. dialogInfo must not be null, since its message is read without a check.
     */
    private View createSimpleDialogView(final Activity activity, int type, DialogInfo dialogInfo, final OnDialogClickListener clickCallback) {
        View dialogView = null;
        if (type == TYPE_NO_VIP_ALT) {
            dialogView = View.inflate(activity, R.layout.no_title_no_x_dialog, null);
        }
        if (dialogView == null) {
            return null;
        }
        final TextView content = dialogView.findViewById(R.id.dialog_content);

        final View rightBtn = dialogView.findViewById(R.id.dialog_right_btn);
        final View leftBtn = dialogView.findViewById(R.id.dialog_left_btn);

        content.setText(dialogInfo.message);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Each button dismisses before reporting, so the listener runs with no tracked
                // dialog.
                if (rightBtn == v) {
                    dismissDialog();
                    if (clickCallback != null) {
                        clickCallback.onClick(OnDialogClickListener.CLICK_RIGHT);
                    }
                } else {
                    if (leftBtn == v) {
                        dismissDialog();
                        if (clickCallback != null) {
                            clickCallback.onClick(OnDialogClickListener.CLICK_LEFT);
                        }
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };
        rightBtn.setOnClickListener(clickListener);
        leftBtn.setOnClickListener(clickListener);

        return dialogView;
    }

    /**
     * Download view on the same base layout as the unlock view, with fixed labels and no ad-wall
     * check. Its video button may start disabled by a countdown.
     */
    private View createDownloadView(final Activity activity, final OnDialogClickListener clickCallback, Bundle bundle) {
        final View dialogView = createBaseDialogView(activity);
        if (dialogView == null) {
            return null;
        }
        final ImageView closeBtn = dialogView.findViewById(R.id.Id_dialog_close_iv);
        Util.setNightModeImageResource(closeBtn, PluginRely.getEnableNight());

        final TextView title = dialogView.findViewById(R.id.Id_dialog_title_tv);
        title.setText("下载说明");

        final TextView content = dialogView.findViewById(R.id.Id_dialog_content_tv);

        final TextView leftBtn = dialogView.findViewById(R.id.Id_dialog_btn_left);
        final TextView rightBtn = dialogView.findViewById(R.id.Id_dialog_btn_right);
        leftBtn.setText("开会员");
        rightBtn.setText("看视频");
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (closeBtn == v) {
                    dismissDialog();
                    if (clickCallback != null) {
                        clickCallback.onClick(OnDialogClickListener.CLICK_CLOSE);
                    }
                } else {
                    // The right button reports CLICK_RIGHT before the video starts and the dialog
                    // closes, unlike the close button, which dismisses first.
                    if (rightBtn == v) {
                        if (clickCallback != null) {
                            clickCallback.onClick(OnDialogClickListener.CLICK_RIGHT);
                        }
                        showVideo(rewardPosition, tacticPosition, bookId, callback);
                        dismissDialog();
                    } else if (leftBtn == v) {
                        Bundle dataBundle = new Bundle();
                        dataBundle.putString("event_source_detail", "book_download");
                        PrivilegeControl.getInstance().openVipPage(0, false, -1, dataBundle);
                        dismissDialog();
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };
        closeBtn.setOnClickListener(clickListener);
        rightBtn.setOnClickListener(clickListener);
        leftBtn.setOnClickListener(clickListener);

        // With a video available, both buttons show and the config Bundle is read. Otherwise the
        // VIP button is widened with 30dp margins, the video button is hidden and the Bundle is
        // not read.
        if (isVideoAvailable(rewardPosition, tacticPosition)) {
            ADEvent.adEvent2VideoEntrance(tacticPosition);
            rightBtn.setVisibility(View.VISIBLE);
            leftBtn.setVisibility(View.VISIBLE);
            leftBtn.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0x0D333333));
            setMargins(leftBtn, 0, 0);
            // The setter floors the count at 7 before it is formatted into the content.
            setDownloadChapterNum(bundle.getInt("param_get_down_chap_num"));

            content.setText(String.format(APP.getString(R.string.dialog_content_cache), downloadChapterNum));
            // Interval in minutes, floored at 1 so that a missing or zero value still means a
            // one-minute wait.
            int intervalMinutes = bundle.getInt("param_get_watch_interval");
            if (intervalMinutes <= 0) {
                intervalMinutes = 1;
            }
            // Seconds until the next watch. E.g. a 2-minute interval with the last watch 45 s ago
            // gives (120000 - 45000) / 1000 = 75.
            int secondsLeft = (int) ((intervalMinutes * 1000 * 60 - (System.currentTimeMillis() - APP.mWatchVIDEODownLoadTime)) / 1000);
            // A 0 timestamp or an elapsed interval enables the button at once. Otherwise the
            // button shows the seconds left, and the handler takes over one second later.
            if (APP.mWatchVIDEODownLoadTime != 0 && secondsLeft > 0) {
                updateVideoButton(false, rightBtn, secondsLeft);
                // Fields match what the handler reads: seconds in arg1, chapter count in arg2 and
                // the button in obj.
                Message msg = Message.obtain();
                msg.what = 920047;
                msg.arg1 = secondsLeft;
                msg.arg2 = downloadChapterNum;
                msg.obj = rightBtn;
                messageHandler.sendMessageDelayed(msg, 1000);
            } else {
                updateVideoButton(true, rightBtn, downloadChapterNum);
            }
        } else {
            leftBtn.setVisibility(View.VISIBLE);
            setMargins(leftBtn, Util.dipToPixel2(30), Util.dipToPixel2(30));
            leftBtn.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0xFFFFD76E));
            rightBtn.setVisibility(View.GONE);

            content.setText("开会员下载全本");
        }

        return dialogView;
    }

    /**
     * Gift view with a close control and an OK control, both of which only track and dismiss.
     */
    private View createGiftView(Activity activity) {
        final View dialogView = View.inflate(activity, R.layout.dialog_give_tts_daily_time, null);
        NightShadowLinearLayout shadowLinearLayout = dialogView.findViewById(R.id.Id_dialog_content_root);
        shadowLinearLayout.setCorners(Util.dipToPixel4(12.0F), 15);
        shadowLinearLayout.setBackgroundResource(R.drawable.bg_dialog_layout_corners_12dp);
        final ImageView closeBtn = dialogView.findViewById(R.id.Id_dialog_close_iv);
        Util.setNightModeImageResource(closeBtn, PluginRely.getEnableNight());

        final TextView giftNum = dialogView.findViewById(R.id.Id_dialog_give_time_num);
        final TextView okText = dialogView.findViewById(R.id.dialog_ok_btn);
        okText.setText("开心收下");

        Bundle bundle = TtsVideoManager.getTtsVideoConfig();
        // Gift minutes from the global video config, 0 when the key is missing.
        int giftTime = bundle.getInt("param_tts_video_single_day_gift_time", 0);
        giftNum.setText(String.valueOf(giftTime));

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The two controls differ only in the tracked button text: a fixed close label or
                // the OK label.
                if (closeBtn == v) {
                    trackTtsWindow("click_Window", POPUP_NAME_2, "关闭");
                    dismissDialog();
                } else if (okText == v) {
                    trackTtsWindow("click_Window", POPUP_NAME_2, okText.getText().toString());
                    dismissDialog();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };
        closeBtn.setOnClickListener(clickListener);
        okText.setOnClickListener(clickListener);
        // The content event is sent while the view is built, before the dialog shows.
        trackTtsWindow("get_window_content", POPUP_NAME_2, okText.getText().toString());
        return dialogView;
    }

    /**
     * Daily-limit view: fixed default labels and colors are set here, and TtsVipTask replaces them
     * once the ad-wall reply arrives.
     */
    private View createNoVipView(Activity activity, boolean needOpenTTSOnBuyOk, OnDialogClickListener clickCallback, Bundle bundle, boolean showTtsTip) {
        final View dialogView = View.inflate(activity, R.layout.dialog_no_vip_layout_6, null);
        NightShadowLinearLayout shadowLinearLayout = dialogView.findViewById(R.id.Id_dialog_content_root);
        shadowLinearLayout.setCorners(Util.dipToPixel4(12.0F), 15);
        shadowLinearLayout.setBackgroundResource(R.drawable.bg_dialog_layout_corners_12dp);

        final ImageView closeBtn = dialogView.findViewById(R.id.Id_dialog_close_iv);
        Util.setNightModeImageResource(closeBtn, PluginRely.getEnableNight());

        final TextView title = dialogView.findViewById(R.id.Id_dialog_title_tv);
        final TextView content = dialogView.findViewById(R.id.Id_dialog_content_tv);
        final TextView buyVipBtn = dialogView.findViewById(R.id.Id_dialog_btn_buy_vip);
        final TextView watchVideoBtn = dialogView.findViewById(R.id.Id_dialog_btn_watch_ad);


        buyVipBtn.setText("开会员解锁无限时长");
        watchVideoBtn.setText("看广告加时长");
        buyVipBtn.setTextColor(0xFF222222);
        watchVideoBtn.setTextColor(0xFFFFFFFF);
        Bundle videoConfig = TtsVideoManager.getTtsVideoConfig();
        title.setText("今日免费时长已用完");
        // Reset on each build so that a VIP-only name from an earlier dialog does not carry over;
        // TtsVipTask may switch it again.
        popupName = POPUP_NAME_1;


        // 先弹出会员引导弹框，再请求广告墙是否开启
        AdUtil.judgeShowAdWall("VIDEOUNLOCKTIME_GGQ",
                new TtsVipCallback(this, buyVipBtn, watchVideoBtn, title, content, videoConfig, showTtsTip));

        // Each branch tracks with popupName at click time, so events follow the layout that
        // TtsVipTask chose.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (closeBtn == v) {
                    trackTtsWindow("click_Window", popupName, "关闭");
                    dismissDialog();
                    if (clickCallback != null) {
                        clickCallback.onClick(OnDialogClickListener.CLICK_CLOSE);
                    }
                } else if (watchVideoBtn == v) {
                    trackTtsWindow("click_Window", popupName, watchVideoBtn.getText().toString());
                    // 有广告墙参数时打开广告墙，否则看视频
                    if (adWallBundle != null) {
                        // Reward handling matches the unlock view: privileges refresh on the UI
                        // thread only when the reply grants the reward.
                        AdUtil.startAdWall("VIDEOUNLOCKTIME_GGQ", adWallBundle,
                                new com.torbedor.iReader.module.idriver.Callback() {
                                    @Override
                                    public void onReply(Bundle newBundle, Object... objects) {
                                        if (newBundle == null) {
                                            return;
                                        }
                                        boolean isCanGainReward = newBundle.getBoolean("listen_ad_wall_gain_ad_wall_reward_command");
                                        if (!isCanGainReward) {
                                            return;
                                        }
                                        PluginRely.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                PrivilegeControl.getInstance().refreshPrivilege();
                                            }
                                        });
                                    }
                                });
                        trackTtsTimeoutClick("浏览资讯");
                        dismissDialog();
                    } else {
                        // Video path, as in the unlock view, using the positions, book id and
                        // callback stored by showDialogFull.
                        dismissDialog();
                        showVideo(rewardPosition, tacticPosition, bookId, callback);
                        trackUnlockWindow("click_Window", "看视频解锁时长");
                        trackTtsTimeoutClick("看视频解锁时长");
                        dismissDialog();
                    }
                } else if (buyVipBtn == v) {
                    trackTtsWindow("click_Window", popupName, buyVipBtn.getText().toString());
                    Bundle dataBundle = new Bundle();
                    dataBundle.putString("event_source_detail", "book_tts_expire");
                    dataBundle.putBoolean("need_auto_tts", needOpenTTSOnBuyOk);
                    // Same VIP-page call and need_auto_tts flag as the unlock view's left button.
                    PrivilegeControl.getInstance().openVipPage(0, false, needOpenTTSOnBuyOk ? -1 : 8468, dataBundle);
                    trackUnlockWindow("click_Window", "开通会员");
                    trackTtsTimeoutClick("开通会员");
                    dismissDialog();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };
        closeBtn.setOnClickListener(clickListener);
        buyVipBtn.setOnClickListener(clickListener);
        watchVideoBtn.setOnClickListener(clickListener);

        return dialogView;
    }

    /**
     * With an empty tactic, the fee unit is derived from reward alone.
     */
    public static boolean hasVideoUnlock(String reward) {
        return isVideoAvailable(reward, "");
    }

    /**
     * Does nothing when no ad proxy exists; otherwise the show_video transaction is handed the
     * caller's callback for its reply.
     */
    public void showVideo(String rewardPositionString, String tacticPositionString, String bookId,
                          com.torbedor.iReader.module.idriver.Callback callback) {
        AdProxy adProxy;
        if ((adProxy = (AdProxy) ProxyFactory.createProxy(AdProxy.class)) != null) {
            Bundle param = new Bundle();
            param.putString("transact_command", "show_video");
            param.putString("reward_video_position", rewardPositionString);
            param.putString("param_video_tactic_pos", tacticPositionString);
            param.putString("param_video_bookid", bookId);
            adProxy.transact(param, callback);
        }
    }

    /**
     * The fee unit comes from the tactic when it is non-empty, and from the reward otherwise. E.g.
     * an empty tactic with reward VIDEOTINGFREE gives 100, while any other non-empty tactic gives
     * 20 whatever the reward.
     */
    public static boolean isVideoAvailable(String rewardPositionString, String tacticPositionString) {
        return TtsVideoManager.isVideoAvailable(rewardPositionString, tacticPositionString, !TextUtils.isEmpty(tacticPositionString) ? getType(tacticPositionString) : getType(rewardPositionString));
    }

    /**
     * 100 for VIDEOVIPEXPIRE or VIDEOTINGFREE, and 20 for anything else, null included.
     */
    private static int getType(String reward) {
        return "VIDEOVIPEXPIRE".equals(reward) || "VIDEOTINGFREE".equals(reward) ? 100 : 20;
    }

    /**
     * Message text for the simple dialog.
     */
    public static class DialogInfo {
        public String message;
    }

    /**
     * Base layout for the unlock and download views, with its content root given 12dp corners and
     * the matching background.
     */
    private View createBaseDialogView(Activity activity) {
        final View dialogView = View.inflate(activity, R.layout.dialog_no_vip_layout, null);
        NightShadowLinearLayout shadowLinearLayout = dialogView.findViewById(R.id.Id_dialog_content_root);
        shadowLinearLayout.setCorners(Util.dipToPixel4(12.0F), 15);
        shadowLinearLayout.setBackgroundResource(R.drawable.bg_dialog_layout_corners_12dp);

        return dialogView;
    }

    /**
     * With enabled true, the button is enabled with the watch-video label and the number is
     * ignored. With enabled false, it is disabled and shows the seconds left.
     */
    private static void updateVideoButton(boolean enabled, TextView rightBtn, int secondsLeft) {
        if (enabled) {
            rightBtn.setClickable(true);
            rightBtn.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0xFFFFD76E));
            rightBtn.setTextColor(0xFF222222);
            rightBtn.setText("看视频");
        } else {
            rightBtn.setClickable(false);
            rightBtn.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0x26FFD76E));
            rightBtn.setTextColor(0x4D333333);
            rightBtn.setText(secondsLeft + "秒后可观看");
        }
    }

    /**
     * Cancels any earlier timer first, so only the newest one writes to a tip. Empty strings leave
     * the tip as it is, so it stays invisible until the first non-empty text.
     */
    private void bindPrivilegeText(final TextView tip) {
        PrivilegeTimer timerToCancel = privilegeTimer;
        if (timerToCancel != null) {
            timerToCancel.cancel();
        }
        privilegeTimer = new PrivilegeTimer();
        privilegeTimer.start(str -> {
                    if (!TextUtils.isEmpty(str)) {
                        tip.setText(str);
                        tip.setVisibility(View.VISIBLE);
                    }
                }
        );
    }

    /**
     * Does nothing for a null view, or params other than ConstraintLayout.LayoutParams.
     */
    final void setMargins(TextView textView, int leftMargin, int rightMargin) {
        if (textView == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
        if (layoutParams == null || !(layoutParams instanceof ConstraintLayout.LayoutParams)) {
            return;
        }
        ConstraintLayout.LayoutParams constraintParams = (ConstraintLayout.LayoutParams) layoutParams;
        constraintParams.leftMargin = leftMargin;
        constraintParams.rightMargin = rightMargin;
        // Setting the params again makes the view request a layout with the new margins.
        textView.setLayoutParams(layoutParams);
    }

    /**
     * 显示无标题的双按钮弹框
     */
    public void showSimpleDialog(Activity activity, int type, DialogInfo dialogInfo, OnDialogClickListener clickCallback) {
        // Stores no positions, book id or callback, so outcomes reach the caller only through
        // clickCallback.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert5);

        View dialogView = createSimpleDialogView(activity, type, dialogInfo, clickCallback);
        if (dialogView == null) {
            return;
        }

        builder.setView(dialogView);
        dialog = builder.create();

        // This dismiss listener only clears the global flag, and not while a newer dialog that
        // replaced this one shows. It does not stop countdown ticks.
        dialog.setOnDismissListener(dialog -> {
            if (this.dialog == null || !this.dialog.isShowing()) {
                GlobalFieldRely.isShowingGlobalDialog = false;
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = (int) (DeviceInfor.DisplayWidth() * 0.8f);
        dialog.getWindow().setAttributes(lp);
        GlobalFieldRely.isShowingGlobalDialog = true;
    }

    /**
     * Returns before building anything when the activity is null, finishing or destroyed.
     */
    public void showDailyGiftDialog(Activity activity) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert_ReadPage);

        View dialogView = createGiftView(activity);
        if (dialogView == null) {
            return;
        }
        builder.setView(dialogView);
        if (null != dialog && dialog.isShowing()) {
            dismissDialog();
        }
        dialog = builder.create();

        // As in showDialogFull, nothing is cleared while a newer dialog that replaced this one shows.
        dialog.setOnDismissListener(dialog -> {
            if (this.dialog == null || !this.dialog.isShowing()) {
                TtsDialogManager.messageHandler.removeMessages(920047);
                GlobalFieldRely.isShowingGlobalDialog = false;
            }
        });

        // Outside touches and the back key are ignored, so only the two controls close this
        // dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });

        dialog.show();
        // Exposure is sent after show, unlike the content event, which is sent while the view is
        // built.
        trackPopupEvent("popup_Window", POPUP_NAME_2);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = (int) (DeviceInfor.DisplayWidth() * 0.8f);
        dialog.getWindow().setAttributes(lp);
        GlobalFieldRely.isShowingGlobalDialog = true;
    }

    /**
     * Same 20dp rounded shape as the buttons, in the given color; a null view is ignored.
     */
    public void setRoundBackground(View view, int color) {
        if (view == null) {
            return;
        }
        view.setBackgroundDrawable(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), color));
    }

    /**
     * TTS时长到期弹窗点击埋点
     */
    public void trackTtsTimeoutClick(String button) {
        // Failures in building or sending the event are swallowed.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("block", "Window");
            jsonObject.put("position", "TTS时长到期弹窗");
            jsonObject.put("content", "TTS时长到期弹窗");
            jsonObject.put("button", button);
            EventTracker.track("click_Window", jsonObject);
        } catch (Exception e) {
        }
    }

    /**
     * TTS时长到期弹窗曝光埋点
     */
    public void trackTtsTimeoutShow() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("block", "Window");
            jsonObject.put("position", "TTS时长到期弹窗");
            jsonObject.put("content", "TTS时长到期弹窗");
            EventTracker.track("popup_Window", jsonObject);
        } catch (Exception e) {
        }
    }

    /**
     * Colors only the minute count. E.g. with 15, the span covers the two digits right after the
     * fixed text; with 0 or less, nothing is appended and the span is empty.
     */
    private static CharSequence buildFreeTimeMessage(String msg, long timeLong) {
        StringBuilder time = new StringBuilder();
        if (timeLong > 0) {
            time.append(timeLong);
        }
        String message = "免费时长已用完，可开通会员无限畅听或" + msg + "增加";
        // start is taken before the number is appended, so it points at the number's first
        // character.
        int start = message.length();
        String wholeMessage = message + time + "分钟听书时长";
        SpannableString spannableString = new SpannableString(wholeMessage);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(APP.getResources().getColor(R.color.color_FF900D));
        spannableString.setSpan(colorSpan, start, time.length() + start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Colors strRed up to the end. E.g. 免费解锁 plus 10分钟 gives eight characters with the last four
     * colored. INCLUSIVE_EXCLUSIVE also colors text that is later inserted at the start boundary.
     */
    static SpannableString buildColoredText(String strPre, String strRed) {
        String content = strPre + strRed;
        SpannableString spannableString = new SpannableString(content);
        int colorRed = 0xFFFC422C;
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(colorRed);
        spannableString.setSpan(colorSpan, strPre.length(), content.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }
}
