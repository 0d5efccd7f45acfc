/*
 * Carries the ad-wall availability reply for the expired-time unlock dialog over to the UI thread.
 * There a TtsAdWallTask uses these fields to update the manager, both buttons and the title.
 */
package sudu.ttsdialog;

import android.os.Bundle;
import android.widget.TextView;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.module.idriver.Callback;

class TtsAdWallCallback implements Callback {

        final TtsDialogManager manager;
        final TextView vipButton;
        final TextView watchButton;
        final TextView titleView;
        final Bundle extras;

        TtsAdWallCallback(TtsDialogManager manager, TextView vipButton, TextView watchButton,
                          TextView title, Bundle extras) {
            this.manager = manager;
            this.vipButton = vipButton;
            this.watchButton = watchButton;
            this.titleView = title;
            this.extras = extras;
        }

        @Override
        public void onReply(final Bundle adWallInfo, Object... objects) {
            // The reply is posted instead of applied here, so the views change only on the UI
            // thread; the extra reply objects are ignored.
            IreaderApplication.getInstance().runOnUiThread(new TtsAdWallTask(this, adWallInfo));
        }
    }
