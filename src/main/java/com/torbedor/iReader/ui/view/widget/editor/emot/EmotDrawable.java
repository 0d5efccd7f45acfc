/*
 * A text span that draws a solid-colour rectangle, sized when built, in place of the text it
 * covers. Each pack id gets its own colour. It can forward invalidation to a single callback
 * supplied by the caller.
 */
package com.torbedor.iReader.ui.view.widget.editor.emot;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

import androidx.annotation.NonNull;

/**
 * An emoji in a text: a picture of its size standing for the text it covers (its save format,
 * name_pack_emot_w_h). Whoever shows the text is told when the picture changes.
 */
public class EmotDrawable extends DynamicDrawableSpan {
    public interface Callback2 {
        void invalidateDrawable(@NonNull Drawable who);
    }

    private final Drawable mDrawable;

    public EmotDrawable(int packId, int width, int height) {
        // Pack 1 gives 0x3F51B5 + 0x202020 = 0x5F71D5. The mask drops any carry beyond 24 bits,
        // and the OR makes the colour opaque.
        mDrawable = new ColorDrawable(0xFF000000 | (0x3F51B5 + packId * 0x202020) & 0xFFFFFF);
        mDrawable.setBounds(0, 0, width, height);
    }

    @Override
    public Drawable getDrawable() {
        return mDrawable;
    }

    public void setInvalidateCallback(Callback2 callback) {
        // Each call replaces the earlier callback. Scheduling is ignored; only invalidation is
        // passed on.
        mDrawable.setCallback(new Drawable.Callback() {
            @Override
            public void invalidateDrawable(@NonNull Drawable who) {
                callback.invalidateDrawable(who);
            }

            @Override
            public void scheduleDrawable(@NonNull Drawable who, @NonNull Runnable what, long when) {
            }

            @Override
            public void unscheduleDrawable(@NonNull Drawable who, @NonNull Runnable what) {
            }
        });
    }
}
