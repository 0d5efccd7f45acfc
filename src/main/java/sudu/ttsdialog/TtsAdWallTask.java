/*
 * Applies the ad-wall reply to the expired-time unlock dialog. When the reply allows the wall, the
 * Bundle is kept on the manager as adWallBundle, which the right button's click handler reads to
 * open the wall instead of a video. Otherwise the dialog offers a video when one is available and
 * the config exists. Failing that, it shows only the VIP button, with the title cut to its first
 * line.
 */
package sudu.ttsdialog;

import android.os.Bundle;
import android.view.View;

import com.torbedor.iReader.module.idriver.ad.ADEvent;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.tools.Util;

class TtsAdWallTask implements Runnable {

        final Bundle adWallInfo;
        final TtsAdWallCallback outer;

        TtsAdWallTask(TtsAdWallCallback outer, Bundle adWallInfo) {
            this.outer = outer;
            this.adWallInfo = adWallInfo;
        }

        @Override
        public void run() {
            // A null reply is treated like a reply that does not allow the wall.
            boolean isShow = adWallInfo == null ? false : adWallInfo.getBoolean("COMMAND_AD_WALL_IS_SHOW", false);
            if (isShow) {
                // 可以进入广告墙，保存广告墙参数并改为浏览资讯
                outer.manager.adWallBundle = adWallInfo;
                outer.vipButton.setVisibility(View.VISIBLE);
                outer.watchButton.setVisibility(View.VISIBLE);
                outer.watchButton.setText("浏览资讯");
                // The reward minutes come from the reply itself, e.g. a count of 5 makes the
                // second title line end in 5 minutes.
                outer.titleView.setText("开会员无限听\n浏览资讯加" + AdUtil.getAdWallRewardCount(adWallInfo) + "分钟");
                // 上报
                ADEvent.adEvent2AdWallEntrance("VIDEOUNLOCKTIME_GGQ");
                outer.watchButton.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0xFFFFD76E));
                outer.vipButton.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0x0D333333));
            } else {
                // 不能进入广告墙，有视频时展示看视频，否则只展示开会员
                String content;
                // The config check matters because the unlock minutes below are read from that
                // Bundle.
                if (TtsDialogManager.isVideoAvailable(outer.manager.rewardPosition, outer.manager.tacticPosition)
                        && outer.extras != null) {
                    outer.watchButton.setVisibility(View.VISIBLE);
                    outer.watchButton.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0xFFFFD76E));
                    outer.vipButton.setVisibility(View.VISIBLE);
                    outer.vipButton.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0x0D333333));
                    outer.manager.setMargins(outer.vipButton, 0, 0);
                    int videoUnlockTime = outer.extras.getInt("param_tts_video_single_convert_duration");
                    content = "开会员无限听\n看视频加" + videoUnlockTime + "分钟";
                    ADEvent.adEvent2VideoEntrance(outer.manager.tacticPosition);
                } else {
                    outer.watchButton.setVisibility(View.GONE);
                    outer.vipButton.setVisibility(View.VISIBLE);
                    // With the video button gone, the VIP button gets 30dp side margins and the
                    // highlighted background that the video button uses in the other branches.
                    outer.manager.setMargins(outer.vipButton, Util.dipToPixel2(30), Util.dipToPixel2(30));
                    outer.vipButton.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0xFFFFD76E));
                    content = "开会员无限听";
                }
                outer.titleView.setText(content);
            }
        }
    }
