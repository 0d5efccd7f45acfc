/*
 * Maps each reading menu action code to its effect on the shared reader fragment, which is reached
 * through TtsMenuListeners. Most actions also send click or operation reports. Some dismiss the
 * menu by windowId before acting. Others defer the follow-up work to a handler runnable
 * (RecordBookRunnable, ChapterCommentRunnable) so that it runs after the menu has gone. The more
 * action builds a ReadMoreMenuDialog that calls back into this same listener and attaches a
 * ShareSiteListener for share tracking. Unlisted codes, 19 and 20 do nothing.
 */
package com.torbedor.iReader.read.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.collection.ArrayMap;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Entrance.WebJumpUtil;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.adThird.AdEventReporter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.module.idriver.ad.ChapterRecBookManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.PluginNavigator;
import com.torbedor.iReader.privilege.PrivilegeControl;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.read.util.ReadStatUtil;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.thirdplatform.push.PushPermissionUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.window.ListenerMenuBar;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Dispatches reading menu bar clicks. window selects the action, and windowId is the menu passed
 * to dismiss.
 */
class MenuBarClickListener implements ListenerMenuBar {
    final TtsMenuListeners listeners;

    MenuBarClickListener(TtsMenuListeners listeners) {
        this.listeners = listeners;
    }

    @Override
    public void onMenuBar(int windowId, int window, int checkId, int checkType) {
        // Cases that return and cases that break behave the same, because nothing runs after the
        // switch.
        switch (window) {
            case 1:
                BEvent.event("bkmu01");
                listeners.fragment.onReadPageBackIconOrInfoBarClicked("阅读页菜单", "返回");
                listeners.fragment.mControl.dismiss(windowId);
                SystemBarUtil.closeNavigationBar(listeners.fragment.getActivity());
                // The menu is dismissed first. 150 ms later RecordBookRunnable either opens the
                // last recorded book or finishes the reader.
                listeners.fragment.getHandler().postDelayed(new RecordBookRunnable(this), 150L);
                break;
            case 2:
                BEvent.event("bkmu02");
                listeners.fragment.showSearchUI();
                break;
            case 3:
                // On an HTML fee page the method leaves right after the toast, so the event, the
                // task and the navigation bar close are all skipped.
                if (listeners.fragment.mCore.isHtmlFeePageCur()) {
                    APP.showToast(R.string.book_pre_read_book_mark);
                    return;
                }

                BEvent.event("bkmu03");
                TaskMgr.getInstance().addFeatureTask(7);
                // A mark already present and a failed add both show the same failure toast. Only a
                // successful add refreshes the highlighter's marks.
                if (listeners.fragment.mBook.hasBookMark(null, 0.0F, 0.0F)) {
                    APP.showToast(listeners.fragment.getResources().getString(R.string.toast_read_add_mark_fail));
                } else if (listeners.fragment.mBook.addBookMark(null, 0.0F, 0.0F)) {
                    if (listeners.fragment.mHighLighter != null) {
                        listeners.fragment.mHighLighter.setBookMarks(listeners.fragment.mBook.getBookMarks());
                    }

                    // Refreshing happens unless effect mode is 3 on a single page. The same rule
                    // is used after deleting marks in case 16.
                    if (listeners.fragment.mCore.getcurrentEffectMode() != 3 || listeners.fragment.mCore.isTwoPage()) {
                        listeners.fragment.mCore.onRefreshPage(false);
                    }
                } else {
                    APP.showToast(listeners.fragment.getResources().getString(R.string.toast_read_add_mark_fail));
                }

                SystemBarUtil.closeNavigationBar(listeners.fragment.getActivity());
                break;
            case 4:
                listeners.fragment.reportMenuClick("负一屏", "更多");
                ReadStatUtil.reportPositionClick("19-202-300-401-502-e", listeners.fragment.getBookId(), "reading_interact");
                // The dialog is 136 dp wide converted to pixels for the current density.
                int dialogWidth = Util.dipToPixel(APP.getAppContext(), 136);
                ReadMoreMenuDialog moreMenu = new ReadMoreMenuDialog(listeners.fragment.mBook);
                // The first flag is true only for a non-null, non-local book with mBookOverStatus
                // 0 and a non-zero book ID. The fragment's notify state, bookmark presence on the
                // current page and checkType are passed through unchanged.
                moreMenu.show(listeners.fragment.getActivity(), listeners.fragment.mControl, this, listeners.fragment.mBook != null && !listeners.fragment.mBook.isLocalBook() && listeners.fragment.mBook.getBookItem().mBookOverStatus == 0 && listeners.fragment.mBook.getBookItem().mBookID != 0, listeners.fragment.isNotifyOn, true, APP.closeCircleConfig, checkType, dialogWidth, listeners.fragment.mHighLighter.currPageIsHasBookMark(), true);
                // The share listener is attached after show, so it only tracks the share item
                // chosen from this dialog.
                moreMenu.setSiteListener(new ShareSiteListener(this));
                AdEventReporter.reportMenuOperation(listeners.fragment.getBookId(), "book", "顶部菜单操作", "...菜单");
                break;
            case 6:
                listeners.fragment.mControl.dismiss(windowId);
                listeners.fragment.mPresenter.fetchVipBuy();
                break;
            case 8:
                if (listeners.fragment.mBook != null && listeners.fragment.mBook.getBookItem() != null && listeners.fragment.mBook.getBookItem().mBookID > 0) {
                    // The per-book count key is the prefix plus the ID: book 123 uses
                    // circle_recent_count123, which is reset to 0 before the book circle opens.
                    SPHelper.getInstance().setInt("circle_recent_count" + listeners.fragment.mBook.getBookItem().mBookID, 0);
                }

                listeners.fragment.gotoBookBBS();
                break;
            case 9:
                AdEventReporter.reportClickItem("click_Item", APP.getString(R.string.bookbrowser_read_title), "阅读页", "听书", null);
                // VIP or full-fee assets dismiss the menu through the controller; all other books
                // close it without animation.
                if (listeners.fragment.isVipOrFullFeeBookAsset(false)) {
                    listeners.fragment.mControl.dismiss(windowId);
                } else {
                    listeners.fragment.mWindowMenu.closeWithoutAnimation();
                }

                SPHelperTemp.getInstance().setBoolean("sp_tts_click_ting_curversion", true);
                if (listeners.fragment.enterTTSBySoundButton()) {
                    // A failure while reporting TTS entry is swallowed, so entering TTS is never
                    // undone by stats.
                    try {
                        ReadStatUtil.reportEnterTts(listeners.fragment.getBookId(), "tts", PrivilegeControl.getInstance().getVipStatus());
                    } catch (Throwable t) {
                        ;
                    }
                }

                return;
            case 10:
                BEvent.event("check_issues");
                listeners.fragment.showMagazine(windowId);
                break;
            case 11:
                SystemBarUtil.closeNavigationBar(listeners.fragment.getActivity());
                break;
            case 12:
                ArrayMap params = new ArrayMap();
                params.put("pos", String.valueOf(BID.MenuPosition.bookview_top_menu.ordinal()));
                params.put("bid", String.valueOf(listeners.fragment.mBook.getBookItem().mBookID));
                // The chapter index is zero-based, so index 4 is reported as cid "5".
                params.put("cid", String.valueOf(listeners.fragment.mCore.getChapIndexCur() + 1));
                params.put("type", "book");
                BEvent.event("bkReward", params);
                String rewardUrl = URL.URL_BOOK_REWARD;
                // The reward URL is the base URL followed by the book ID and fixed query
                // parameters, for example base + "42&pk=client_reReward&type=book".
                rewardUrl = rewardUrl + listeners.fragment.mBook.getBookItem().mBookID + "&pk=client_reReward&type=book";
                WebJumpUtil.openUrl(listeners.fragment.getActivity(), rewardUrl, false, false);
                break;
            case 14:
                SPHelper.getInstance().setIdeaSwitch(false);
                listeners.fragment.refreshPage();
                AdEventReporter.reportMenuOperation(listeners.fragment.getBookId(), "book", "顶部...菜单操作", "隐藏想法");
                ReadStatUtil.reportReadAction(listeners.fragment.getBookId(), "hide_idea");
                break;
            case 15:
                SPHelper.getInstance().setIdeaSwitch(true);
                // Turning ideas back on first requests idea counts for mCurrentChapter + 1, then
                // refreshes the page. The counts arrive through mIdeaNumLoadedListener.
                listeners.fragment.mIdeaDataManager.loadIdeaNum(listeners.fragment.mCurrentChapter + 1, listeners.fragment.mIdeaNumLoadedListener);
                listeners.fragment.refreshPage();
                AdEventReporter.reportMenuOperation(listeners.fragment.getBookId(), "book", "顶部...菜单操作", "显示想法");
                ReadStatUtil.reportReadAction(listeners.fragment.getBookId(), "show_idea");
                break;
            case 16:
                BEvent.event("bkmu03");
                TaskMgr.getInstance().addFeatureTask(7);
                // collect the bookmarks that lie on the current page and delete them
                ArrayList bookMarks = new ArrayList();
                // Marks are first collected into a separate list, so the highlighter's list is not
                // changed while it is being iterated.
                Iterator iterator = listeners.fragment.mHighLighter.getBookMarks().iterator();

                while (iterator.hasNext()) {
                    BookMark mark = (BookMark) iterator.next();
                    if (listeners.fragment.mCore.isPositionInCurPage(mark.mPosition)) {
                        bookMarks.add(mark);
                    }
                }

                boolean deleted;
                if (bookMarks.size() > 0) {
                    // On a successful delete the in-memory list drops the same marks and a cloud
                    // delete is attempted. On failure the highlighter is resynced from the book's
                    // stored marks.
                    deleted = listeners.fragment.mBook.deleteBookMarks(bookMarks);
                    if (deleted) {
                        listeners.fragment.mHighLighter.getBookMarks().removeAll(bookMarks);
                        listeners.fragment.tryDeleteCloudMarks(bookMarks);
                    } else {
                        listeners.fragment.mHighLighter.setBookMarks(listeners.fragment.mBook.getBookMarks());
                    }

                    // Nothing is refreshed when no mark lay on the current page.
                    if (listeners.fragment.mCore.getcurrentEffectMode() != 3 || listeners.fragment.mCore.isTwoPage()) {
                        listeners.fragment.mCore.onRefreshPage(false);
                    }
                }

                SystemBarUtil.closeNavigationBar(listeners.fragment.getActivity());
                break;
            case 17:
                AdEventReporter.reportMenuOperation(listeners.fragment.getBookId(), "book", "顶部...菜单操作", "书籍详情");
                Bundle bookDetailBundle = new Bundle();
                bookDetailBundle.putString("bookid", listeners.fragment.getBookId());
                bookDetailBundle.putString("previous_page", "阅读页菜单");
                bookDetailBundle.putBoolean("argument_is_from_read_page", true);
                // The detail page gets the book ID, the source page, a from-read-page flag and the
                // current shelf state, and is opened with request code -1.
                bookDetailBundle.putBoolean("argument_is_add_shelf_from_page", listeners.fragment.hasAddToBKShelf());
                PluginNavigator.openForResultNewActivity(APP.getCurrActivity(), "plugin://pluginwebdiff_djbookdetail/BookDetailFragment", bookDetailBundle, -1, true);
                break;
            case 18:
                listeners.fragment.mControl.dismiss(windowId);
                // When hasAddToBKShelf() is true, only the flag, the recommendation fix and the
                // success toast run. Otherwise the push dialog, the optional subscription and the
                // reports run instead.
                if (listeners.fragment.hasAddToBKShelf()) {
                    listeners.fragment.mIsClickAddToBookShelf = true;
                    ChapterRecBookManager.getInstance().fixAddShelf(listeners.fragment.getBookID(), true);
                    APP.showToast(APP.getString(R.string.toast_add_bookshelf_success));
                    return;
                } else {
                    listeners.fragment.tryShowOpenPushDialog();
                    // A subscription is requested only for a book that is not in over status and
                    // is a Zy book.
                    if (!listeners.fragment.isOverStatus() && listeners.fragment.isZyBook()) {
                        PluginRely.subscribeBook(listeners.fragment.getBookID());
                    }

                    listeners.fragment.mIsClickAddToBookShelf = true;
                    listeners.fragment.reportMenuClick("负一屏", "加入书架");
                    ChapterRecBookManager.getInstance().fixAddShelf(listeners.fragment.getBookID(), true);
                    AdEventReporter.reportMenuOperation(listeners.fragment.getBookId(), "book", "顶部菜单操作", "加入书架");
                    AdEventReporter.reportAddToShelf(listeners.fragment.get2BookId(), true, "阅读页菜单");
                    ReadStatUtil.reportReadAction(listeners.fragment.getBookId(), "add_bookcase");
                }
                return;
            case 19:
            case 20:
            default:
                return;
            case 21:
                // A user who is not logged in is sent to login, and the notify state stays as it
                // is.
                if (!PluginRely.isLoginSuccess()) {
                    PluginRely.login(listeners.fragment.getActivity());
                    return;
                } else {
                    // The permission dialog replaces the toggle only when system notifications are
                    // off and the fragment's notify flag is off. Otherwise the update notify state
                    // is toggled.
                    if (!PushPermissionUtil.isNotificationEnabled() && !listeners.fragment.isNotifyOn) {
                        listeners.fragment.showPushPermissionDialog();
                        return;
                    }

                    listeners.fragment.changeUpdateNotifyState();
                }
                break;
            case 22:
                listeners.fragment.onMenuReport();
                break;
            case 23:
                listeners.fragment.mControl.dismiss(windowId);
                listeners.fragment.mPresenter.share();
                break;
            case 24:
                listeners.fragment.mControl.dismiss(windowId);
                listeners.fragment.reportMenuClick("负一屏", "下载");
                AdEventReporter.reportMenuOperation(listeners.fragment.getBookId(), "book", "顶部菜单操作", "下载");
                listeners.fragment.onClickCache();
                break;
            case 25:
                listeners.fragment.startActivity(new Intent(listeners.fragment.getActivity(), ActivityTestJie.class));
                break;
            case 38:
                listeners.fragment.mControl.dismiss(windowId);
                listeners.fragment.openSendGiftPage();
                break;
            case 39:
                listeners.fragment.mControl.dismiss(windowId);
                if (listeners.fragment.mAudioBean != null) {
                    listeners.fragment.jumpToTingDetail(listeners.fragment.mAudioBean);
                }
                break;
            case 40:
                listeners.fragment.mControl.dismiss(windowId);
                // The chapter comment opens 200 ms after the menu is dismissed.
                listeners.fragment.getHandler().postDelayed(new ChapterCommentRunnable(this), 200L);
                break;
            case 41:
                AdEventReporter.reportClickItem("click_Item", APP.getString(R.string.bookbrowser_read_title), "阅读页", "听书", null);
                // The dismissal rule matches case 9. This path enters listen-and-read mode instead
                // of plain TTS and reports its own click.
                if (listeners.fragment.isVipOrFullFeeBookAsset(false)) {
                    listeners.fragment.mControl.dismiss(windowId);
                } else {
                    listeners.fragment.mWindowMenu.closeWithoutAnimation();
                }

                AdEventReporter.reportListenAndReadClick();
                listeners.fragment.enterTTSByListenAndRead();
                return;
        }

    }
}
