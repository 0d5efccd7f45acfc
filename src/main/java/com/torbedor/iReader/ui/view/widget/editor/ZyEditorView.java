/*
 * Builds the editor in code: a row of pack buttons above a control bar that holds the field and
 * the send button, pinned to the bottom of a FrameLayout parent. An init method sets the entrance,
 * the length cap and the interact listener. Becoming visible rebuilds the pack row for that
 * entrance and reports the view's top to the UI listener; disappear clears and hides it. Pack data
 * comes from EmotDataManager, whose update broadcast the view listens for while attached. Sending
 * turns emoji spans into emot tags before handing the text on.
 */
package com.torbedor.iReader.ui.view.widget.editor;

import android.content.Context;
import android.text.InputFilter;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.editor.bean.EmotPackInfo;
import com.torbedor.iReader.ui.view.widget.editor.emot.EmotDrawable;

/**
 * The comment editor at the bottom of a screen: the emoji packs its entrance offers (a paid one asks to be bought
 * first), the text field and the send button. Shown, it tells its UI listener where it stands; sent, it hands the
 * text to its interact listener.
 */
public class ZyEditorView extends LinearLayout {
    private final LinearLayout mPacks;
    private final ZyEditText mEditText;
    private final TextView mSubmit;
    private final LinearLayout mControlBar;
    /**
     * The entrance id picks the packs in showPacks and is reported to the UI listener; it stays 0
     * until an init method runs.
     */
    private int mEntrance;
    private ZyEditorHelper.IInteractListener mInteractListener;
    private ZyEditorHelper.IUIListener mUIListener;
    /**
     * Rebuilds the pack row when EmotDataManager reports fresh packs; it is registered only while
     * the view is attached.
     */
    private final com.torbedor.iReader.idea.ActionObservable.ActionReceiver mPacksUpdated = new com.torbedor.iReader.idea.ActionObservable.ActionReceiver() {
        @Override
        public void onReceive(Context context, android.content.Intent intent) {
            showPacks();
        }
    };

    public ZyEditorView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(0xFFF5F5F5);
        // FrameLayout params with bottom gravity mean the view expects a FrameLayout parent and
        // sits at its foot.
        setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        mPacks = new LinearLayout(context);
        addView(mPacks);
        mControlBar = new LinearLayout(context);
        mControlBar.setGravity(Gravity.CENTER_VERTICAL);
        mEditText = new ZyEditText(context);
        mControlBar.addView(mEditText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mSubmit = new TextView(context);
        mSubmit.setPadding(Util.dipToPixel2(context, 12), 0, Util.dipToPixel2(context, 12), 0);
        mSubmit.setText(R.string.editor_send);
        mSubmit.setOnClickListener(v -> {
            if (mInteractListener != null) {
                mInteractListener.submit(this, content());
            }
        });
        mControlBar.addView(mSubmit);
        addView(mControlBar, new LayoutParams(LayoutParams.MATCH_PARENT, Util.dipToPixel2(context, 52)));
        // Only an editor built while the list is still null fetches it. Later editors reuse the
        // static list, and attached ones rebuild when the broadcast arrives.
        if (EmotDataManager.packInfos == null) {
            EmotDataManager.updateUserAsset();
        }
    }

    public void initControlBar(int entrance, int maxWord, ZyEditorHelper.IInteractListener listener) {
        mEntrance = entrance;
        mInteractListener = listener;
        // Replaces any earlier filters with a single cap of maxWord characters.
        mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxWord)});
    }

    /** The editor of a discussion over a screen; a topic shows as the text's start. */
    public void initControlBarNotFullScreen(int entrance, int maxWord, boolean caUpImg, String upImgToast, String activityTopic,
                                            ZyEditorHelper.IInteractListener listener) {
        initControlBar(entrance, maxWord, listener);
        if (!TextUtils.isEmpty(activityTopic)) {
            // For example, the topic books prefills "#books# ", trailing space included.
            mEditText.setText("#" + activityTopic + "# ");
        }
    }

    public void initHalfControlBar(int entrance, int maxWord, ZyEditorHelper.IInteractListener listener) {
        initControlBar(entrance, maxWord, listener);
    }

    /** The field's hint, and the send button's text (the default one when empty). */
    public void updateEditTextHint(String hint, String subHint) {
        mEditText.setHint(hint);
        if (TextUtils.isEmpty(subHint)) {
            mSubmit.setText(R.string.editor_send);
        } else {
            mSubmit.setText(subHint);
        }
    }

    public void setUIListener(ZyEditorHelper.IUIListener listener) {
        mUIListener = listener;
    }

    public void setInteractListener(ZyEditorHelper.IInteractListener listener) {
        mInteractListener = listener;
    }

    public int getEntrance() {
        return mEntrance;
    }

    public int getControlBarHeight() {
        return mControlBar.getHeight();
    }

    public ZyEditText getViewEditText() {
        return mEditText;
    }

    /** Shown: the packs of its entrance are laid out and the UI listener hears where it stands. */
    @Override
    public void setVisibility(int visibility) {
        // This is computed before super.setVisibility, which would already make getVisibility
        // return VISIBLE. Only a change from hidden to visible rebuilds the packs and notifies the
        // listener.
        boolean showing = visibility == VISIBLE && getVisibility() != VISIBLE;
        super.setVisibility(visibility);
        if (showing) {
            showPacks();
            mEditText.requestFocus();
            if (mUIListener != null) {
                mUIListener.show(mEntrance, getTop());
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        com.torbedor.iReader.idea.ActionManager.registerBroadcastReceiver(mPacksUpdated, new android.content.IntentFilter(EmotDataManager.ACTION_UPDATED));
    }

    @Override
    protected void onDetachedFromWindow() {
        // Paired with the registration in onAttachedToWindow, so repeated attach and detach cycles
        // keep exactly one registration.
        com.torbedor.iReader.idea.ActionManager.unregisterBroadcastReceiver(mPacksUpdated);
        super.onDetachedFromWindow();
    }

    /** Closes the editor, emptied. */
    public void disappear() {
        // The text is cleared first. super.setVisibility skips this class's show logic, and the UI
        // listener then hears hide.
        mEditText.setText("");
        super.setVisibility(GONE);
        if (mUIListener != null) {
            mUIListener.hide();
        }
    }

    private void showPacks() {
        // The row is cleared first so repeated shows do not stack duplicate buttons.
        mPacks.removeAllViews();
        for (EmotPackInfo pack : ZyEditorHelper.getLstEmot(mEntrance)) {
            TextView button = new TextView(getContext());
            button.setText(pack.name);
            button.setPadding(Util.dipToPixel2(getContext(), 12), Util.dipToPixel2(getContext(), 8), Util.dipToPixel2(getContext(), 12), Util.dipToPixel2(getContext(), 8));
            button.setOnClickListener(v -> {
                // checkItemClick decides whether the pack may be used now; an emoji is inserted
                // only when it returns true.
                if (ZyEditorHelper.checkItemClick(pack, null, "", "", 0)) {
                    insertEmot(pack);
                }
            });
            mPacks.addView(button);
        }
    }

    /** The field's text, each emoji in the app's rich-text form {@code <emot>name_pack_emot_w_h</emot>}. */
    private String content() {
        Editable text = mEditText.getText();
        StringBuilder content = new StringBuilder(text);
        EmotDrawable[] emots = text.getSpans(0, text.length(), EmotDrawable.class);
        // from the last one, so that the places of the ones before stay
        java.util.Arrays.sort(emots, (a, b) -> text.getSpanStart(b) - text.getSpanStart(a));
        for (EmotDrawable emot : emots) {
            // The end tag goes in before the start tag, so inserting the start does not move the
            // end. For example, "hi" plus a span at [2,5) gets "</emot>" at 5, then "<emot>" at 2.
            content.insert(text.getSpanEnd(emot), "</emot>").insert(text.getSpanStart(emot), "<emot>");
        }
        return content.toString();
    }

    /** Puts the pack's emoji at the cursor. */
    private void insertEmot(EmotPackInfo pack) {
        ZyEditorHelper.EmotSaveFormat format = new ZyEditorHelper.EmotSaveFormat();
        format.name = pack.name;
        format.packId = pack.id;
        format.emotId = 1;
        // Every inserted emoji is the pack's first (emotId 1), drawn as a 20dp square converted to
        // pixels.
        format.width = format.height = Util.dipToPixel2(getContext(), 20);
        SpannableString emot = new SpannableString(ZyEditorHelper.getStrSaveFormat(format));
        // The span covers the whole save-format string, so that text is shown as the picture and
        // content() can find its range.
        emot.setSpan(new EmotDrawable(pack.id, format.width, format.height), 0, emot.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // getSelectionStart returns -1 when there is no cursor, and max(0, …) then inserts at the
        // start.
        mEditText.getText().insert(Math.max(0, mEditText.getSelectionStart()), emot);
    }
}
