/*
 * A FrameLayout built in code. A top bar is pinned to the top, and a bottom column stacks the gold
 * hint, the brightness panel and the bar, so the panel opens above the bar. setUp must run before
 * the menu is used: it stores the listeners and rebuilds both bars, the brightness panel and a
 * gesture detector. It can be called again to lay the menu out with new flags. Most items report
 * through action(); the chapters item runs the directory Runnable, and the brightness item only
 * toggles the panel locally.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.TtsNew.floatView.TTSFloatingView;

/**
 * The reading screen's menu: a top bar (back, search, bookmark, more), a bottom bar (chapters, brightness, listen,
 * listen-and-read, chapter comments, add to shelf), the brightness panel, the listening float and the "more gold"
 * hint. A fling over it turns the page. Each tap goes to the menu-bar listener as its action number.
 */
public class WindowReadMenu extends FrameLayout {
    /**
     * Sent as windowId with every action, so the listener can tell this menu's taps apart.
     */
    public static final int ID = 900000000;
    public static final int ACTION_DIRECTORY = -1;

    private final LinearLayout mTop;
    private final ReadMenu_Bar mBar;
    private final LinearLayout mBrightPanel;
    private final TextView mMoreGold;
    private final TextView mListenAndRead;
    private final TextView mListen;
    /**
     * Null until setFloat runs; the float methods check for that.
     */
    private TTSFloatingView mFloat;
    private ListenerMenuBar mMenuBar;
    private Runnable mDirectory;

    public WindowReadMenu(Context context) {
        super(context);
        mTop = new LinearLayout(context);
        mTop.setBackgroundColor(0xF0222222);
        addView(mTop, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        mBar = new ReadMenu_Bar(context);
        LinearLayout bottom = new LinearLayout(context);
        bottom.setOrientation(LinearLayout.VERTICAL);
        mMoreGold = text(R.string.read_menu_more_gold, null);
        mMoreGold.setVisibility(GONE);
        bottom.addView(mMoreGold);
        mBrightPanel = new LinearLayout(context);
        mBrightPanel.setOrientation(LinearLayout.VERTICAL);
        mBrightPanel.setBackgroundColor(0xF0333333);
        mBrightPanel.setVisibility(GONE);
        bottom.addView(mBrightPanel);
        bottom.addView(mBar);
        addView(bottom, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // The listen items are made once here, not in setUp, so their visibility survives setUp
        // rebuilding the bar.
        mListen = text(R.string.read_menu_listen, v -> action(9));
        mListenAndRead = text(R.string.read_menu_listen_and_read, v -> action(41));
    }

    private TextView text(int text, OnClickListener click) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(0xFFFFFFFF);
        // The padding is in raw pixels, not dp.
        view.setPadding(20, 24, 20, 24);
        view.setOnClickListener(click);
        return view;
    }

    /**
     * The check arguments are always 0; with no listener the tap is dropped.
     */
    private void action(int window) {
        if (mMenuBar != null) {
            mMenuBar.onMenuBar(ID, window, 0, 0);
        }
    }

    /** Lays out the items; hasBookMark makes the bookmark item delete, onShelf hides "add to shelf". */
    public void setUp(ListenerMenuBar menuBar, Runnable directory, ListenerBright bright, Listener_Flying flying,
                      boolean hasBookMark, boolean onShelf, boolean nightMode, boolean protectEyes) {
        mMenuBar = menuBar;
        mDirectory = directory;
        mTop.removeAllViews();
        mTop.addView(text(R.string.read_menu_back, v -> action(1)));
        mTop.addView(text(R.string.read_menu_search, v -> action(2)));
        // The flag is captured when setUp runs: with a bookmark the item sends 16, otherwise 3,
        // until setUp runs again.
        mTop.addView(text(hasBookMark ? R.string.read_menu_mark_delete : R.string.read_menu_mark, v -> action(hasBookMark ? 16 : 3)));
        mTop.addView(text(R.string.read_menu_more, v -> action(4)));
        // This also detaches the listen items. That must happen before they are added again,
        // because a view that already has a parent cannot be added.
        mBar.removeAllViews();
        // mDirectory is read at tap time and must not be null.
        mBar.addView(text(R.string.read_menu_directory, v -> mDirectory.run()));
        // Opens or closes the panel locally; no action is sent.
        mBar.addView(text(R.string.read_menu_bright, v -> mBrightPanel.setVisibility(mBrightPanel.getVisibility() == VISIBLE ? GONE : VISIBLE)));
        mBar.addView(mListen);
        mBar.addView(mListenAndRead);
        mBar.addView(text(R.string.read_menu_comment, v -> action(40)));
        if (!onShelf) {
            mBar.addView(text(R.string.read_menu_add_shelf, v -> action(18)));
        }
        // the bar's items share its width, so that each shows on a phone's screen
        for (int i = 0; i < mBar.getChildCount(); i++) {
            View item = mBar.getChildAt(i);
            // Replaces the side padding from text() so six items fit. Every child is a TextView,
            // hence the cast.
            item.setPadding(4, 24, 4, 24);
            ((TextView) item).setGravity(Gravity.CENTER);
            // WRAP_CONTENT plus weight 1 shares the spare width equally among the items.
            item.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        setUpBrightness(bright, nightMode, protectEyes);
        GestureDetector detector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event lets the detector see the rest of the gesture, including
                // flings. Only touches that no child consumed reach it.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // a tap on the menu's free area: its click listener (the page closes the menu)
                return performClick();
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Only mostly horizontal flings count. For example, velocityX -800 with velocityY
                // 300 calls onFlyingLeft, while a mostly vertical fling returns false.
                if (Math.abs(velocityX) > Math.abs(velocityY)) {
                    if (velocityX < 0) {
                        flying.onFlyingLeft();
                    } else {
                        flying.onFlyingRight();
                    }
                    return true;
                }
                return false;
            }
        });
        // Replaces the touch listener set by any earlier setUp call.
        setOnTouchListener((v, event) -> detector.onTouchEvent(event));
    }

    /** The panel opens at the stored brightness and flags of the current mode; moving the slider stops following the system. */
    private void setUpBrightness(ListenerBright bright, boolean nightMode, boolean protectEyes) {
        mBrightPanel.removeAllViews();
        ConfigMgr.ReadConfig config = ConfigMgr.getInstance().getReadConfig();
        // Created first because the slider's listener unchecks it, but added last so it sits at
        // the panel's end.
        Switch system = toggle(R.string.read_bright_system, config.isAutoBrightness(), (b, on) -> bright.onSwitchSys(on));
        SeekBar seek = new SeekBar(getContext());
        seek.setMax(100);
        seek.setProgress(config.getBrightnessProgress());
        seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // fromUser filters out programmatic changes, such as the setProgress above.
                    bright.onChangeBright(progress);
                    // Unchecking fires onSwitchSys(false) only when the switch was on, since it
                    // reports real changes only.
                    system.setChecked(false);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Reported once per drag, after the onChangeBright calls for each step.
                bright.onSeekBright(seekBar.getProgress());
            }
        });
        mBrightPanel.addView(seek);
        mBrightPanel.addView(toggle(R.string.read_bright_night, nightMode, (b, on) -> bright.onSwitchNight(on)));
        mBrightPanel.addView(toggle(R.string.read_bright_protect_eyes, protectEyes, (b, on) -> bright.onSwitchProtectEyes(on)));
        mBrightPanel.addView(system);
    }

    private Switch toggle(int text, boolean on, CompoundButton.OnCheckedChangeListener listener) {
        Switch toggle = new Switch(getContext());
        toggle.setText(text);
        toggle.setTextColor(0xFFFFFFFF);
        // The state is set before the listener is attached, so the initial state fires no
        // callback.
        toggle.setChecked(on);
        toggle.setOnCheckedChangeListener(listener);
        return toggle;
    }

    /** The listening float, shown at the screen's side while setIsShowFloatWindow(true). */
    public void setFloat(TTSFloatingView floatView) {
        mFloat = floatView;
        mFloat.setVisibility(GONE);
        // Placed vertically centred at the end edge, over the menu.
        addView(mFloat, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL));
    }

    public void closeWithoutAnimation() {
        // Removes the menu directly from its parent, so WindowControl.isShowing then reports false
        // for its id.
        if (getParent() instanceof android.view.ViewGroup) {
            ((android.view.ViewGroup) getParent()).removeView(this);
        }
    }

    /** Redraws the chapter items after the chapter's state changed. */
    public void refreshChapUI() {
        invalidate();
    }

    /** The listen-and-read entry while it shows, else null. */
    public View getReadAndListenView() {
        // Returns null before setUp has put the entry in the bar, or after hideListenAndRead.
        return mListenAndRead.getParent() != null && mListenAndRead.getVisibility() == VISIBLE ? mListenAndRead : null;
    }

    public boolean isMoreGoldShowing() {
        return mMoreGold.getVisibility() == VISIBLE;
    }

    public void showMoreGold() {
        mMoreGold.setVisibility(VISIBLE);
    }

    public void hideMoreGold() {
        mMoreGold.setVisibility(GONE);
    }

    public void hideListenAndRead() {
        mListenAndRead.setVisibility(GONE);
    }

    public void setIsShowListen(boolean show) {
        mListen.setVisibility(show ? VISIBLE : GONE);
    }

    public void setIsShowFloatWindow(boolean show) {
        if (mFloat != null) {
            // Does nothing before setFloat has run.
            mFloat.setVisibility(show ? VISIBLE : GONE);
        }
    }

    public boolean isTTSFloatShowing() {
        return mFloat != null && mFloat.getVisibility() == VISIBLE;
    }

    public boolean isShowListenAndReadShow() {
        return getReadAndListenView() != null;
    }
}
