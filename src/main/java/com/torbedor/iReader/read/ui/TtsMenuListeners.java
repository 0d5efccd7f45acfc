/*
 * Groups the handlers of one reading screen's menu and builds the menu window from them. Each
 * handler is constructed with this object, so all of them share the same fragment and
 * sensorsPosition. createMenu reads the bookmark, shelf, night-mode and overlay-permission state
 * once, when the menu is built. It needs the fragment's activity and mHighLighter to be present at
 * that moment.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.read.TtsNew.floatView.TTSFloatingView;
import com.torbedor.iReader.ui.window.WindowReadMenu;

/**
 * The reading menu's handlers, built for one reading screen and registered on its menu window.
 */
class TtsMenuListeners {
    final BookBrowserFragment fragment;
    /** Where the menu was opened from, for its exposure statistic. */
    String sensorsPosition = "reading_menu";

    /**
     * Field initializers run before the constructor body, so these handlers are created while
     * fragment is still null. Any handler that read fragment in its own constructor would see
     * null.
     */
    final MenuBarClickListener menuBar = new MenuBarClickListener(this);
    final BrightnessListener bright = new BrightnessListener(this);
    final FlyingPageListener flying = new FlyingPageListener(this);
    final ListenReadWindowListener windowStatus = new ListenReadWindowListener(this);
    final TtsFloatClickListener floatClick = new TtsFloatClickListener(this);
    final ReadMenuOpenCloseListener openClose = new ReadMenuOpenCloseListener(this);
    final DirectoryMenuListener directory = new DirectoryMenuListener(this);

    TtsMenuListeners(BookBrowserFragment fragment) {
        this.fragment = fragment;
    }

    /** Builds the menu window with these handlers. */
    WindowReadMenu createMenu() {
        WindowReadMenu menu = new WindowReadMenu(fragment.getActivity());
        // The flags are captured at build time, so a later change such as adding a bookmark is not
        // seen by this menu until createMenu runs again.
        menu.setUp(menuBar, directory, bright, flying, fragment.mHighLighter.currPageIsHasBookMark(),
                fragment.hasAddToBKShelf(), com.torbedor.iReader.read.Config.ConfigMgr.getInstance().getReadConfig().isNightMode(),
                fragment.needCheckOverlayPermission);
        menu.setFloat(new TTSFloatingView(fragment.getActivity(), floatClick));
        return menu;
    }
}
