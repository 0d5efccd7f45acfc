/*
 * Builds the ad video overlay from the application context and checks three behaviours: the time
 * text, the sound icon swapped by mute, and the click listener on that icon.
 */
package com.galtedor.adsdk.ext.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.TextView;

import com.galtedor.adsdk.ext.R;
import com.torbedor.iReader.app.StandInTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MhTanxVideoTimeSoundViewTest extends StandInTest {
    @Test
    public void theOverlayShowsTheTimeLeftAndTogglesTheSound() {
        MhTanxVideoTimeSoundView overlay = new MhTanxVideoTimeSoundView(RuntimeEnvironment.getApplication());
        overlay.time("15s");
        // time shows the text exactly as given.
        assertEquals("15s", ((TextView) overlay.findViewById(R.id.tv_time)).getText().toString());
        ImageView voice = overlay.findViewById(R.id.iv_voice);
        overlay.mute(false);
        // The icons are compared by the resource id each drawable was created from.
        assertEquals(R.drawable.mh_ext_ic_voice, shadowOf(voice.getDrawable()).getCreatedFromResId());
        overlay.mute(true);
        assertEquals(R.drawable.mh_ext_ic_mute, shadowOf(voice.getDrawable()).getCreatedFromResId());
        boolean[] clicked = {false};
        overlay.setOnVoiceClickListener(v -> clicked[0] = true);
        // A real click on the icon must reach the listener set on the overlay.
        voice.performClick();
        assertTrue(clicked[0]);
    }
}
