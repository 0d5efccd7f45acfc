/*
 * Carries the ad-wall availability reply for the daily-limit dialog over to the UI thread as a
 * TtsVipTask. Its fields hand that task the manager, the VIP and watch buttons, the title and
 * content views, the video config, and whether the title must be replaced by the TTS-time hint.
 */
package sudu.ttsdialog;

import android.os.Bundle;
import android.widget.TextView;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.module.idriver.Callback;

class TtsVipCallback implements Callback {

        final TtsDialogManager manager;
        final TextView buyVipButton;
        final TextView watchAdButton;
        final TextView titleView;
        final TextView contentView;
        final Bundle extras;
        final boolean showTtsHint;

        TtsVipCallback(TtsDialogManager dialogManager, TextView vipButton, TextView watchButton,
                       TextView titleView, TextView contentView, Bundle bundle, boolean showTip) {
            manager = dialogManager;
            buyVipButton = vipButton;
            watchAdButton = watchButton;
            this.titleView = titleView;
            this.contentView = contentView;
            extras = bundle;
            this.showTtsHint = showTip;
        }

        @Override
        public void onReply(Bundle adWallInfo, Object... objects) {
            IreaderApplication.getInstance().runOnUiThread(new TtsVipTask(this, adWallInfo));
        }
    }
