/*
 * Rewrites the daily-limit dialog once the ad-wall reply is in, choosing among an ad-wall layout,
 * a video layout and a VIP-only layout. Each branch also leaves manager state for later.
 * adWallBundle decides whether the watch button opens the wall or a video, and popupName labels
 * every tracking event of the dialog. After the branch, showTtsHint may override the title, and
 * one exposure event reports the final popup name.
 */
package sudu.ttsdialog;

import android.os.Bundle;
import android.view.View;

import com.torbedor.iReader.module.idriver.ad.ADEvent;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.tools.Util;

class TtsVipTask implements Runnable {

        final Bundle adWallInfo;
        final TtsVipCallback outer;

        TtsVipTask(TtsVipCallback callback, Bundle bundle) {
            this.outer = callback;
            adWallInfo = bundle;
        }

        @Override
        public void run() {
            // A null reply is treated like a reply that does not allow the wall.
            boolean isShow = adWallInfo == null ? false : adWallInfo.getBoolean("COMMAND_AD_WALL_IS_SHOW", false);
            if (isShow) {
                // 可以进入广告墙，保存广告墙参数并改为看资讯

                outer.manager.adWallBundle = adWallInfo;
                outer.buyVipButton.setVisibility(View.VISIBLE);
                outer.watchAdButton.setVisibility(View.VISIBLE);
                int adTime = AdUtil.getAdWallRewardCount(adWallInfo);
                // One minute count feeds both the button label and the colored part of the
                // content. E.g. 10 gives a label ending in 10分钟 and content whose last four
                // characters are colored.
                outer.watchAdButton.setText("看资讯解锁" + adTime + "分钟");
                outer.watchAdButton.setTextColor(0xFFFFFFFF);
                outer.buyVipButton.setTextColor(0xFF222222);
                outer.titleView.setText("今日免费时长已用完，看一段广告");
                outer.contentView.setText(TtsDialogManager.buildColoredText("免费解锁", adTime + "分钟"));

                ADEvent.adEvent2AdWallEntrance("VIDEOUNLOCKTIME_GGQ");
                outer.watchAdButton.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0xFFFC422C));
                outer.buyVipButton.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0x0D333333));

                // One content event per visible button, using the text each button holds at this
                // point.
                TtsDialogManager.trackTtsWindow("get_window_content", outer.manager.popupName, outer.buyVipButton.getText().toString());
                TtsDialogManager.trackTtsWindow("get_window_content", outer.manager.popupName, outer.watchAdButton.getText().toString());
            } else {
                // 不能进入广告墙，有视频时展示看视频，否则只展示开会员

                outer.manager.adWallBundle = null;
                // adWallBundle was cleared just above, so the watch button plays a video even if
                // an earlier reply had stored a Bundle.
                if (TtsDialogManager.isVideoAvailable(outer.manager.rewardPosition, outer.manager.tacticPosition)
                        && outer.extras != null) {
                    outer.titleView.setText("今日免费时长已用完，看一段广告");
                    outer.watchAdButton.setVisibility(View.VISIBLE);
                    outer.watchAdButton.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0xFFFC422C));
                    outer.buyVipButton.setVisibility(View.VISIBLE);
                    outer.watchAdButton.setTextColor(0xFFFFFFFF);
                    outer.buyVipButton.setTextColor(0xFF222222);
                    outer.buyVipButton.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0x0D333333));

                    int videoUnlockTime = outer.extras.getInt("param_tts_video_single_convert_duration");
                    outer.contentView.setText(TtsDialogManager.buildColoredText("免费解锁", videoUnlockTime + "分钟"));
                    ADEvent.adEvent2VideoEntrance(outer.manager.tacticPosition);
                    TtsDialogManager.trackTtsWindow("get_window_content", outer.manager.popupName, outer.buyVipButton.getText().toString());
                    TtsDialogManager.trackTtsWindow("get_window_content", outer.manager.popupName, outer.watchAdButton.getText().toString());
                } else {
                    // 仅引导开会员
                    outer.manager.popupName = TtsDialogManager.POPUP_NAME_3;
                    // popupName was switched just above, so this event and the final exposure use
                    // the VIP-only name.
                    outer.contentView.setText(TtsDialogManager.buildColoredText("开会员", "无限畅听"));
                    outer.watchAdButton.setVisibility(View.GONE);
                    outer.buyVipButton.setVisibility(View.VISIBLE);
                    outer.buyVipButton.setTextColor(0xFFFFFFFF);
                    outer.buyVipButton.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0xFFFC422C));
                    outer.buyVipButton.setText("立即解锁");
                    TtsDialogManager.trackTtsWindow("get_window_content", outer.manager.popupName, outer.buyVipButton.getText().toString());
                }
            }

            // Runs after every branch, so this title replaces whatever title the branch set.
            if (outer.showTtsHint) {
                // header内容：边听边读需使用听书时长
                outer.titleView.setText("边听边读需使用听书时长");
            }

            // Sent last so that it carries popupName as the branch left it.
            TtsDialogManager.trackPopupEvent("popup_Window", outer.manager.popupName);
        }
    }
