/*
 * The reading screen: it loads the shelf row named in the fragment's arguments, opens its file in
 * the UICore and shows the core's current page text, or a fee notice, in a TextView. A tap on the
 * left or right third turns the page through the core, the middle third toggles the read menu, and
 * a long press picks the paragraph under the finger for the idea dialog. The core calls back
 * onPageChanged, which saves the position and history and redraws, and onChapterLocked, which
 * either buys the chapter at once or shows the DRM dialog. Buying, rewards and DRM tokens all end
 * by unlocking the chapter in the core and calling refreshPage. Listening reads page text through
 * the Reader callbacks and turns the visible page as it goes.
 */
package com.torbedor.iReader.read.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.DB.BookItem;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.JNI.UICore;
import com.torbedor.iReader.adThird.AdEventReporter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.serializedEpub.bean.DrmResultInfo;
import com.torbedor.iReader.idea.IdeaDataManager;
import com.torbedor.iReader.idea.IdeaDialog;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.PluginNavigator;
import com.torbedor.iReader.privilege.PrivilegeControl;
import com.torbedor.iReader.read.Book.Book;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.TtsNew.TTSEntryUtils;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.torbedor.iReader.thirdplatform.push.PushPermissionUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NetUtil;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.window.WindowControl;
import com.torbedor.iReader.ui.window.WindowReadMenu;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.INetWork;

import java.util.ArrayList;
import java.util.List;

import l9.LoaderNotifyTask;
import sudu.ttsdialog.TtsDialogManager;
import o8.DrmOrderManager;

/**
 * The reading screen: the page of the open book (a tap on the left or right turns it, in the middle opens the menu,
 * a long press writes a thought on the paragraph). Chapters of a store book beyond the free ones show the fee page
 * (buy, automatic buying, reward) and the DRM dialog until they are bought.
 */
public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements UICore.Listener, TTSEntryUtils.Reader {
    /** The chapters of a store book free to read; the others must be bought. */
    static final int FREE_CHAPTERS = 3;

    /**
     * Set in onViewCreated and null before that; refreshPage, getBookID and isSerializedEpub check
     * for null, while getBookItem and onChapterLocked assume it is set.
     */
    Book mBook;
    /**
     * Must stay declared above mHighLighter: field initialisers run in order, so moving it below
     * would hand HighLighter a null core.
     */
    UICore mCore = new UICore();
    /** The store's id of the book, as text. */
    String mBookId;
    /**
     * The book's file path from the shelf row; openBook, the TTS start and the "is this book
     * playing" check all use it.
     */
    String mPath;
    /**
     * Zero-based chapter index cached in onPageChanged; the idea methods add 1 to it when they
     * store or count ideas.
     */
    int mCurrentChapter;
    /**
     * Cast in onCreateView; hideSysBarTintRunnable dereferences it when it runs, so it must not
     * run earlier.
     */
    Activity_BookBrowser_TXT mBookActivity;
    ConfigMgr.ConfigChanger mConfigChanger = new ConfigMgr.ConfigChanger();
    WindowReadMenu mWindowMenu;
    HighLighter mHighLighter = new HighLighter(mCore);
    IdeaDataManager mIdeaDataManager;
    /**
     * Only stores the count; loadIdeaNum is always given chapter numbers from 1.
     */
    IdeaDataManager.OnIdeaNumLoadedListener mIdeaNumLoadedListener = (chapter, count) -> mIdeaCount = count;
    IdeaDialog mIdeaDialog;
    /** The audiobook of this book, when it has one. */
    Object mAudioBean;
    BookViewLinkHandler mBookViewLinkHandler = new BookViewLinkHandler();
    PopupWindow guideListenAndReadView;
    Runnable hideSysBarTintRunnable = () -> mBookActivity.hideSystemStatusBar();
    View mTtsDoubleClickTipsView;
    String mDrmErrorInfo;
    String mPreviousPage = "书架";
    /**
     * Starts at -1, which lies outside the zero-based chapter indexes used in this class.
     */
    int mDrmFailChapterId = -1;
    /**
     * Set only by onJNIEventBookOpenSuccess, so it stays false when the shelf row is missing or
     * the core fails to open.
     */
    boolean mCallOnJNIEventBookOpenSuccess;
    boolean mNeedResumeDrm;
    boolean mIsDrmClosedFee;
    boolean mIsDownloadFileExist;
    /**
     * When true, handleDrmError leaves out the buy-chapter button, so the dialog offers only the
     * VIP or reopen button and cancel.
     */
    boolean isShowSingleBtn;
    boolean mIsChangeBrightness;
    boolean mIsClickAddToBookShelf;
    boolean needCheckOverlayPermission;
    /**
     * showListenReadGuide clears it as soon as it shows the guide.
     */
    boolean isCanShowListenReadGuide = true;
    /**
     * Set when the plugin install starts; the install callback restarts listening only while it is
     * still true.
     */
    boolean isCanStartTTSWhenPluginInstall;
    /**
     * Loaded in onViewCreated from the key "book_notify_" plus the store id, and flipped and saved
     * under the same key by changeUpdateNotifyState.
     */
    boolean isNotifyOn;
    boolean isShareDigest;
    boolean isShowingIdeaGuide;

    final TtsDialogManager mTtsDialogManager = new TtsDialogManager();
    /**
     * Built in onViewCreated; toggleMenu depends on it to build the menu and to report the menu
     * opening and closing.
     */
    private TtsMenuListeners mListeners;
    private TextView mPage;
    private LinearLayout mFeePage;
    /**
     * Set by enterTTSByListenAndRead and read by isInListenAndReadMode.
     */
    private boolean mListenAndRead;
    private boolean mCurFee;
    private int mIdeaCount;

    /**
     * The presenter is attached at construction, so it exists before any lifecycle callback such
     * as onPageChanged uses it.
     */
    public BookBrowserFragment() {
        setPresenter(new BookBrowserPresenter(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be Activity_BookBrowser_TXT, or this cast throws ClassCastException.
        mBookActivity = (Activity_BookBrowser_TXT) getActivity();
        FrameLayout root = (FrameLayout) inflater.inflate(R.layout.book_browser, container, false);
        mPage = root.findViewById(R.id.book_browser_page);
        mFeePage = root.findViewById(R.id.book_browser_fee);
        // The three fee-page buttons read the chapter at click time; buying and automatic buying
        // take the zero-based index, while the reward takes the chapter number from 1, hence the
        // +1.
        root.findViewById(R.id.book_browser_fee_buy).setOnClickListener(v -> handleDrmError(lockInfo(mCore.getChapIndexCur())));
        root.findViewById(R.id.book_browser_fee_auto).setOnClickListener(v -> autoOrder(mCore.getChapIndexCur()));
        root.findViewById(R.id.book_browser_fee_reward).setOnClickListener(v -> reward(mCore.getChapIndexCur() + 1));
        // The read menu is shown and dismissed through this controller over the root layout.
        mControl = new WindowControl(root);
        GestureDetector gestures = new GestureDetector(inflater.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true from onDown is required: otherwise GestureDetector drops the rest
                // of the gesture and neither taps nor long presses are reported.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Example: a page 900 px wide gives third = 300, so x < 300 turns back, x > 600
                // turns forward, and x from 300 to 600 inclusive toggles the menu.
                float third = mPage.getWidth() / 3f;
                if (e.getX() < third) {
                    mCore.onPrevPage((int) e.getX(), (int) e.getY());
                } else if (e.getX() > 2 * third) {
                    mCore.onNextPage((int) e.getX(), (int) e.getY());
                } else {
                    toggleMenu();
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // The press point becomes a character offset into the page text; a TextView with
                // no layout yet returns -1, and selectParagraph ignores that.
                selectParagraph(mPage.getOffsetForPosition(e.getX(), e.getY()));
            }
        });
        // Every touch on the page goes to the detector, and its result tells the view whether the
        // event was consumed.
        mPage.setOnTouchListener((v, event) -> gestures.onTouchEvent(event));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Looks up the shelf row id, defaulting to -1 when the argument is missing; an unknown row
        // gives failure code 1 and closes the screen.
        BookItem item = DBAdapter.getInstance().queryBookItem(getArguments().getLong(Activity_BookBrowser_TXT.EXTRA_BOOK_ROW, -1));
        if (item == null) {
            setOpenFail(1);
            finish();
            return;
        }
        mBook = new Book(item, mCore);
        // mBookId holds the store id as text, while the idea manager and the reading history key
        // on the shelf row id mID.
        mBookId = String.valueOf(item.mBookID);
        mPath = item.mFile;
        mIdeaDataManager = new IdeaDataManager(item.mID);
        isNotifyOn = SPHelper.getInstance().getBoolean("book_notify_" + item.mBookID, false);
        mListeners = new TtsMenuListeners(this);
        // The listener is set before the book opens, so the core's callbacks reach this fragment
        // from the first page on.
        mCore.setListener(this);
        // The locks are set before openBook, so the first page shown already respects them. With
        // FREE_CHAPTERS = 3, indexes 0 to 2 stay free and 3 to 9999 are marked locked.
        if (isSerializedEpub()) {
            List<Integer> locked = new ArrayList<>();
            for (int i = FREE_CHAPTERS; i < 10000; i++) {
                locked.add(i);
            }
            mCore.setLockedChapters(locked);
        }
        // Opens at the saved reading position; if the core fails, this gives failure code 2 and
        // closes the screen.
        if (!mCore.openBook(mPath, item.mReadPosition)) {
            setOpenFail(2);
            finish();
            return;
        }
        onJNIEventBookOpenSuccess();
    }

    /** The book is open: the page shows, the marks and the idea count are read. */
    void onJNIEventBookOpenSuccess() {
        mCallOnJNIEventBookOpenSuccess = true;
        mHighLighter.setBookMarks(mBook.getBookMarks());
        // Asks for the idea count of the current chapter as a number from 1; the listener stores
        // the answer in mIdeaCount.
        mIdeaDataManager.loadIdeaNum(mCore.getChapIndexCur() + 1, mIdeaNumLoadedListener);
        refreshPage();
    }

    @Override
    public void onPageChanged() {
        // Store books, those that are not local, ask the presenter for the chapter's VIP state on
        // every page change.
        mCurrentChapter = mCore.getChapIndexCur();
        if (mBook != null && !mBook.isLocalBook()) {
            mPresenter.fetchChapterVip(mBookId, mCurrentChapter);
        }
        // A null position skips saving and history, but the page is still redrawn.
        String position = mCore.getPosition();
        if (mBook != null && position != null) {
            mBook.setPosition(position);
            recordHistory(position);
        }
        refreshPage();
    }

    /** Keeps the book (by its shelf row), its name and chapter in the reading history, as the player does for a drama. */
    private void recordHistory(String position) {
        BookItem item = mBook.getBookItem();
        ReadHistoryModel history = new ReadHistoryModel();
        history.userId = PluginRely.getUserName();
        // The history is keyed on the shelf row id, not the store id kept in mBookId.
        history.bookId = String.valueOf(item.mID);
        history.bookName = item.mName;
        history.chapIndex = mCore.getChapIndexCur();
        history.readposition = position;
        history.mTotalChapterCount = mCore.getChapterCount();
        history.type = item.mType;
        history.updateTime = System.currentTimeMillis();
        DBAdapter.getInstance().updateHistory(history);
    }

    @Override
    public void onChapterLocked(int chapterIndex) {
        // With automatic buying on (mAutoOrder == 1), the chapter is bought without asking;
        // otherwise the DRM dialog opens for it.
        if (mBook.getBookItem().mAutoOrder == 1) {
            chapFee(chapterIndex, false);
        } else {
            handleDrmError(lockInfo(chapterIndex));
        }
    }

    /**
     * Builds the need-buy result that the fee page's buy button and onChapterLocked pass to
     * handleDrmError.
     */
    private DrmResultInfo lockInfo(int chapterIndex) {
        DrmResultInfo info = new DrmResultInfo();
        info.bookId = mBook.getBookItem().mBookID;
        info.chapterId = chapterIndex;
        info.mStatus = DrmResultInfo.STATUS_NEED_BUY;
        info.msgType = 1;
        return info;
    }

    /** The DRM dialog of a chapter that cannot be read: buy it, VIP (or open again), or cancel. */
    void handleDrmError(DrmResultInfo info) {
        DrmErrorFooterListener footer = new DrmErrorFooterListener(this, info);
        // Statuses 1 and 3 get the VIP message and an open-VIP button; any other status gets the
        // buy message and a reopen button.
        boolean vip = info.mStatus == 1 || info.mStatus == 3;
        // The dialog cannot be cancelled, so the user must press a button; each button hands its
        // own event number to DrmErrorFooterListener.
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.drm_dialog_title, mCore.getChapterName(info.chapterId)))
                .setMessage(vip ? R.string.drm_dialog_vip : R.string.drm_dialog_buy)
                .setCancelable(false)
                .setNeutralButton(vip ? R.string.drm_dialog_open_vip : R.string.drm_dialog_reopen, (d, w) -> footer.onEvent(13, null))
                .setNegativeButton(android.R.string.cancel, (d, w) -> footer.onEvent(12, null));
        if (!isShowSingleBtn) {
            dialog.setPositiveButton(R.string.drm_dialog_buy_chapter, (d, w) -> footer.onEvent(11, null));
        }
        dialog.show();
    }

    /** Buys the chapter (automatic buying is on); it opens once the server says it is paid. */
    void chapFee(int chapterId, boolean showFeePage) {
        // On success, the ids from the server's result unlock that chapter and redraw the page
        // through onJNIEventDRMTokenInner; on failure only a toast shows.
        DrmOrderManager.getInstance().buyChapter(mBook.getBookItem().mBookID, chapterId, (result, isBuyOk, extra) -> {
            if (isBuyOk) {
                onJNIEventDRMTokenInner(result.bookId, result.chapterId, true);
            } else {
                APP.showToast(R.string.drm_buy_fail);
            }
        }, isFreeBookDefaultTrue(), isArriveLock(chapterId, getBookItem(), false));
    }

    /** Asks the server to buy the next chapters automatically; the answer goes to AutoOrderHttpListener. */
    void autoOrder(int chapterId) {
        // The progress dialog shows on the UI thread before the request. The blocking calls then
        // run on a new thread, with bookId copied so the thread uses the id from the time of the
        // click.
        APP.showProgressDialog(getString(R.string.loading_order), null, null);
        String bookId = mBookId;
        new Thread(() -> {
            BookBrowserPresenter.fetchReadOrder(bookId, chapterId);
            HttpChannel channel = new HttpChannel(INetWork.DEFAULT);
            channel.setOnHttpEventListener(new AutoOrderHttpListener(this, true, chapterId));
            channel.getUrlString(URL.URL_BASE_PHP + "/fee/autoorder?bookId=" + bookId + "&chapterId=" + chapterId);
        }).start();
    }

    /** Checks the reward (tip) for the chapter (from 1); its result goes to FeeRewardCallback. */
    void reward(int chapterIndex) {
        // The chapter is a number from 1; the fee page passes the current index + 1.
        new LoaderNotifyTask(URL.URL_BASE_PHP + "/fee/reward?bookId=" + mBookId + "&chapter=" + chapterIndex,
                new FeeRewardCallback(this, chapterIndex)).start();
    }

    /** The chapter's DRM token came: it opens. */
    void onJNIEventDRMTokenInner(int bookId, int chapterId, boolean refresh) {
        // The chapter is unlocked in every case, but the page is redrawn only when refresh is
        // true.
        mCore.unlockChapter(chapterId);
        if (refresh) {
            refreshPage();
        }
    }

    void notifyDownLoadChapFinishDrmSync(int bookId, int chapterId, boolean success) {
        mCore.notifyDownLoadChapFinish(success);
    }

    void refreshFeeHtml(int chapterId) {
        refreshPage();
    }

    /**
     * Code 1 means the shelf row was not found and 2 that the core could not open the file; both
     * are logged, then shown as the same toast.
     */
    void setOpenFail(int code) {
        LOG.E("BookBrowser", "open failed " + code);
        APP.showToast(R.string.book_open_fail);
    }

    /** Whether the chapter is where the book's lock begins (the first chapter to buy). */
    boolean isArriveLock(int chapterId, BookItem item, boolean force) {
        // The answer comes from the core's lock flags of this chapter and the one before it. With
        // chapters 3 and up locked, chapter 3 gives true, 4 gives false (3 is locked too) and 2
        // gives false. Chapter 0 gives true whenever it is locked.
        return mCore.isChapterLocked(chapterId) && (chapterId == 0 || !mCore.isChapterLocked(chapterId - 1));
    }

    boolean isFreeBookDefaultTrue() {
        return true;
    }

    void setIsCurFee(boolean fee) {
        mCurFee = fee;
    }

    /** The reward gave the user the chapter: it opens. */
    void setAssetTrue() {
        // Unlocks the chapter shown, by its index; the page is not redrawn here.
        mCore.unlockChapter(mCore.getChapIndexCur());
    }

    void refreshBookViewAndAdInset() {
        refreshPage();
    }

    /** Whether the user has this book (VIP, or the whole book bought). */
    boolean isVipOrFullFeeBookAsset(boolean check) {
        // True for a VIP, or for a serialized EPUB whose last chapter is unlocked. A book with no
        // chapters, or any other book type, counts only through VIP.
        return PrivilegeControl.getInstance().isVip() || (isSerializedEpub() && mCore.getChapterCount() > 0
                && !mCore.isChapterLocked(mCore.getChapterCount() - 1));
    }

    /**
     * Listening is locked: the listening-time dialog offers VIP, a reward video or the ad wall (the float's
     * "unlock" gets the video-unlock dialog, other entries the free-time-used-up one).
     */
    void showVideoAndBuyVip(String reward, String tactic, boolean fromFloat) {
        mTtsDialogManager.showVipDialog(reward, tactic, getActivity(), mBookId, (bundle, objects) -> {
            // Privilege is refreshed only when the callback's bundle reports the reward as
            // granted; a null bundle changes nothing.
            if (bundle != null && bundle.getBoolean(com.torbedor.iReader.module.proxy.AdProxy.KEY_REWARDED)) {
                PrivilegeControl.getInstance().refreshPrivilege();
            }
        }, fromFloat ? TtsDialogManager.TYPE_VIDEO_UNLOCK : TtsDialogManager.TYPE_NO_VIP, true, null);
    }

    boolean isSerializedEpub() {
        return mBook != null && mBook.getBookType() == BookItem.TYPE_SERIALIZED_EPUB;
    }

    /**
     * Starts listening to the book from the page shown. The listening plugin is installed first when it is not: its
     * float offers listening meanwhile, and listening starts once it is installed unless the float was closed.
     */
    boolean enterTTSBySoundButton() {
        // the listening minutes given each day are shown at the first listening of the day
        String today = TTSEntryUtils.today();
        // The first call on a new day saves the day, resets the free time to the gift minutes × 60
        // (for example 30 minutes → 1800 seconds) and shows the gift dialog, skipping the
        // free-time check that day. Later calls stop a non-VIP whose free seconds are 0 or below.
        if (!today.equals(SPHelper.getInstance().getString("tts_gift_day", ""))) {
            SPHelper.getInstance().setString("tts_gift_day", today);
            int giftMinutes = com.torbedor.iReader.ad.video.TtsVideoManager.getTtsVideoConfig().getInt("param_tts_video_single_day_gift_time");
            SPHelper.getInstance().setInt("tts_free_seconds", giftMinutes * 60);
            mTtsDialogManager.showDailyGiftDialog(getActivity());
        } else if (!PrivilegeControl.getInstance().isVip() && SPHelper.getInstance().getInt("tts_free_seconds", 0) <= 0) {
            // the free listening time is used up
            showVideoAndBuyVip("VIDEOTINGFREE", "VIDEOUNLOCKTIME", false);
            return false;
        }
        if (!isTTSPluginInstalled()) {
            // If the float is closed, this flag is cleared, and the install callback then does not
            // start listening.
            isCanStartTTSWhenPluginInstall = true;
            if (mWindowMenu != null) {
                mWindowMenu.setIsShowFloatWindow(true);
            }
            APP.showToast(R.string.tts_plugin_missing);
            // The flag is cleared before the restart, so the callback starts listening at most
            // once, and only while the fragment is still attached; the restart passes through the
            // day check again.
            TTSEntryUtils.install(() -> {
                if (isCanStartTTSWhenPluginInstall && getActivity() != null) {
                    isCanStartTTSWhenPluginInstall = false;
                    enterTTSBySoundButton();
                }
            });
            return false;
        }
        // This fragment is passed as the Reader, so the TTS engine pulls the following pages
        // through nextText.
        return TTSEntryUtils.start(mPath, getBookID(), mCore.getChapIndexCur(), mCore.getPageText(), this);
    }

    /** Listening goes on with the next page, which the screen turns to; it ends at the book's end or a fee chapter. */
    @Override
    public String nextText() {
        // The page is turned first, then checked. An unchanged position means the end of the book,
        // and a fee page means a locked chapter; both return null to end listening, although the
        // screen has already moved.
        String position = mCore.getPosition();
        mCore.onNextPage(0, 0);
        return position.equals(mCore.getPosition()) || mCore.isHtmlFeePageCur() ? null : mCore.getPageText();
    }

    @Override
    public void onFreeTimeUsedUp() {
        // No dialog opens once the fragment has left its activity.
        if (getActivity() != null) {
            showVideoAndBuyVip("VIDEOTINGFREE", "VIDEOUNLOCKTIME", false);
        }
    }

    void enterTTSByListenAndRead() {
        mListenAndRead = true;
        enterTTSBySoundButton();
    }

    boolean isTTSPluginInstalled() {
        return TTSEntryUtils.isTTSReady();
    }

    boolean isInListenAndReadMode() {
        return mListenAndRead;
    }

    void showListenReadGuide() {
        isCanShowListenReadGuide = false;
        TextView guide = new TextView(getActivity());
        guide.setText(R.string.read_listen_read_guide);
        guide.setBackgroundColor(0xEE333333);
        guide.setTextColor(0xFFFFFFFF);
        guideListenAndReadView = new PopupWindow(guide, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The guide pops up centred over the page view and stays until guideListenAndReadView is
        // dismissed elsewhere.
        guideListenAndReadView.showAtLocation(mPage, android.view.Gravity.CENTER, 0, 0);
    }

    void addTtsTipsView() {
        TextView tips = new TextView(getActivity());
        tips.setText(R.string.read_tts_tips);
        tips.setBackgroundColor(0xEE333333);
        tips.setTextColor(0xFFFFFFFF);
        ((ViewGroup) getView()).addView(tips, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
        // The tip removes itself after 3000 ms, but mTtsDoubleClickTipsView still holds the view
        // after that.
        tips.postDelayed(() -> com.torbedor.iReader.bookshelf.ui.BookSHUtil.removeFromParent(tips), 3000);
        mTtsDoubleClickTipsView = tips;
    }

    void setEnableTTSPageTurn(boolean enable) {
        LOG.D("BookBrowser", "tts page turn " + enable);
    }

    /** A thought on the long-pressed paragraph: the idea dialog opens for it. */
    private void selectParagraph(int offset) {
        String text = mPage.getText().toString();
        if (offset < 0 || text.isEmpty()) {
            return;
        }
        // Finds the line around the offset. For "ab\ncd\nef" and offset 5, the newline after "cd",
        // the search from 4 finds the newline at 2, so start is 3. indexOf from 5 gives 5, so the
        // quote is "cd". The -1 keeps a press on a newline inside the paragraph before it; without
        // it, start would be 6, past end.
        int start = text.lastIndexOf('\n', Math.max(0, offset - 1)) + 1;
        int end = text.indexOf('\n', offset);
        // No newline after the offset means the paragraph runs to the end of the page text.
        end = end < 0 ? text.length() : end;
        String quote = text.substring(start, end).trim();
        // A press on a blank or whitespace-only line opens nothing.
        if (quote.isEmpty()) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("quote", quote);
        // Page-relative start and end are added to the chapter offset of the page's position to
        // build chapter positions. The start's share of the page length goes in as the ratio, for
        // example 300 / 1200 = 0.25. Posting lets the dialog open after the touch event is
        // handled.
        int chapterOffset = com.torbedor.iReader.JNI.core.parseOffset(mCore.getPosition());
        getHandler().post(new IdeaDialogLauncher(this, com.torbedor.iReader.JNI.core.createPosition(mCurrentChapter, chapterOffset + start, false),
                com.torbedor.iReader.JNI.core.createPosition(mCurrentChapter, chapterOffset + end, false), start, quote,
                (double) start / text.length(), end, bundle));
    }

    void addParagraphIdea(String idea, String startId, String endId, int startOffset, String quote, double ratio,
                          int endOffset, String pureIdea, boolean isPrivate) {
        // The idea is stored under the shelf row id and the chapter number from 1; the idea count
        // is then reloaded and the page redrawn.
        DBAdapter.getInstance().insertIdea(mBook.getBookItem().mID, mCurrentChapter + 1, startId, endId, quote, pureIdea, isPrivate);
        mIdeaDataManager.loadIdeaNum(mCurrentChapter + 1, mIdeaNumLoadedListener);
        refreshPage();
    }

    /** Offers to share a thought that is not private. */
    void showShareThumb(String idea, String pureIdea, boolean isPrivate) {
        // Private thoughts are never shared; the others go to the system share chooser with only
        // the pure text.
        if (!isPrivate) {
            startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_TEXT, pureIdea), getString(R.string.share)));
        }
    }

    void onReadPageBackIconOrInfoBarClicked(String page, String content) {
        AdEventReporter.reportMenuOperation(getBookId(), "book", page, content);
    }

    /** Back from a recommended book returns to the book it was recommended from: the shelf holds it. */
    void openLastRecordBook() {
        finish();
    }

    /** Finds a word from the page shown on, in the chapter. */
    void showSearchUI() {
        EditText word = new EditText(getActivity());
        new AlertDialog.Builder(getActivity()).setTitle(R.string.read_menu_search).setView(word)
                .setPositiveButton(R.string.read_menu_search, (d, w) -> search(word.getText().toString())).show();
    }

    private void search(String word) {
        String start = mCore.getPosition();
        int chapter = mCore.getChapIndexCur();
        // Walks forward page by page while the chapter stays the same, and stops at the first page
        // containing the word, leaving that page shown. An empty word skips the loop.
        while (!word.isEmpty() && mCore.getChapIndexCur() == chapter) {
            if (mCore.getPageText().contains(word)) {
                return;
            }
            String before = mCore.getPosition();
            mCore.onNextPage(0, 0);
            // An unchanged position means the last page of the book, which also ends the search.
            if (before.equals(mCore.getPosition())) {
                break;
            }
        }
        // Without a match, the reader goes back to where the search began, and a not-found toast
        // shows.
        mCore.onGotoPosition(start);
        APP.showToast(R.string.read_search_none);
    }

    /** The chapter list: a chapter tapped opens. */
    void showChapList(boolean fromTts) {
        // Array index = chapter index, so the tapped row goes straight to onGotoChap with its
        // zero-based index.
        String[] names = new String[mCore.getChapterCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = mCore.getChapterName(i);
        }
        new AlertDialog.Builder(getActivity()).setTitle(R.string.read_menu_directory)
                .setItems(names, (d, which) -> mCore.onGotoChap(which)).show();
    }

    void showMagazine(int windowId) {
        mControl.dismiss(windowId);
        APP.showToast(R.string.read_no_magazine);
    }

    void gotoBookBBS() {
        PluginNavigator.open(getActivity(), URL.URL_BASE_PHP + "/circle?bookId=" + mBookId, null);
    }

    /** Shows the page (or the fee page of a locked chapter). */
    void refreshPage() {
        // Does nothing until the view is created and the book is loaded, since callbacks may
        // arrive before either.
        if (mPage == null || mBook == null) {
            return;
        }
        // On a fee page the buy, auto and reward buttons show, and the text becomes a notice
        // naming the chapter instead of the page text.
        boolean fee = mCore.isHtmlFeePageCur();
        mFeePage.setVisibility(fee ? View.VISIBLE : View.GONE);
        mPage.setText(fee ? getString(R.string.read_fee_page, mCore.getChapterName(mCore.getChapIndexCur())) : mCore.getPageText());
    }

    /** Deletes the bookmarks' copies kept by the server for the user. */
    void tryDeleteCloudMarks(ArrayList<BookMark> marks) {
        StringBuilder positions = new StringBuilder();
        for (BookMark mark : marks) {
            // Joins the positions with commas and no leading comma, for example "p1,p2,p3"; an
            // empty list sends an empty positions value.
            positions.append(positions.length() == 0 ? "" : ",").append(mark.mPosition);
        }
        String url = URL.URL_BASE_PHP + "/cloud/marks/delete?bookId=" + mBookId + "&positions=" + positions;
        // The request runs on its own thread, and its result is not read.
        new Thread(() -> NetUtil.get(url)).start();
    }

    void onClickChapComment(int chapterId) {
        PluginNavigator.open(getActivity(), URL.URL_BASE_PHP + "/comment/chapter?bookId=" + mBookId + "&chapterId=" + chapterId, null);
    }

    /** Downloads the book: a store book's chapters come with VIP, or a few with each reward video. */
    void onClickCache() {
        // A non-VIP downloading a serialized EPUB gets the download-video dialog, whose callback
        // records when the video was watched. Any other case only shows a toast.
        if (isSerializedEpub() && !PrivilegeControl.getInstance().isVip()) {
            mTtsDialogManager.showDialogBasic(getActivity(), BookBrowserPresenter.FEE_UNIT_CHAPTER, "VIDEODOWNLOAD", "",
                    mBookId, TtsDialogManager.TYPE_DOWNLOAD, null, (bundle, objects) -> APP.mWatchVIDEODownLoadTime = System.currentTimeMillis());
            return;
        }
        APP.showToast(isSerializedEpub() ? R.string.read_download_added : R.string.read_download_local);
    }

    void onMenuReport() {
        PluginNavigator.open(getActivity(), URL.URL_BASE_PHP + "/report?bookId=" + mBookId + "&chapter=" + getChapID(), null);
    }

    void openSendGiftPage() {
        PluginNavigator.open(getActivity(), URL.URL_BASE_PHP + "/gift?bookId=" + mBookId, null);
    }

    void jumpToTingDetail(Object audioBean) {
        PluginNavigator.open(getActivity(), URL.URL_BASE_PHP + "/ting/detail?bookId=" + mBookId, null);
    }

    /** Whether the book is on the shelf (the shelf opened it). */
    boolean hasAddToBKShelf() {
        // A shelf row id above 0 is taken as "on the shelf".
        return mBook != null && mBook.getBookItem().mID > 0;
    }

    boolean isOverStatus() {
        return mBook.getBookItem().mBookOverStatus != 0;
    }

    /** A book of the app's store. */
    boolean isZyBook() {
        return isSerializedEpub();
    }

    void tryShowOpenPushDialog() {
        // The dialog opens only while the app's notifications are off.
        if (!PushPermissionUtil.isNotificationEnabled()) {
            showPushPermissionDialog();
        }
    }

    /** Asks to turn the app's notifications on in the system settings. */
    void showPushPermissionDialog() {
        new AlertDialog.Builder(getActivity()).setMessage(R.string.push_permission_msg)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (d, w) -> startActivity(new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                        .putExtra(Settings.EXTRA_APP_PACKAGE, getActivity().getPackageName()))).show();
    }

    /** Turns the book's update notices on or off. */
    void changeUpdateNotifyState() {
        // Flips the flag and saves it under the same key that onViewCreated reads.
        isNotifyOn = !isNotifyOn;
        SPHelper.getInstance().setBoolean("book_notify_" + getBookID(), isNotifyOn);
        APP.showToast(isNotifyOn ? R.string.read_notify_on : R.string.read_notify_off);
    }

    void reportMenuClick(String page, String content) {
        AdEventReporter.reportMenuOperation(getBookId(), "book", page, content);
    }

    void sensorsMenuExpose(String position) {
        AdEventReporter.reportMenuOperation(getBookId(), "book", position, "menu_expose");
    }

    private void toggleMenu() {
        // Closing dismisses the menu and reports it to both listeners. Opening builds a new menu
        // each time, whose click closes it again, then shows it and reports the opening.
        if (mControl.isShowing(WindowReadMenu.ID)) {
            mControl.dismiss(WindowReadMenu.ID);
            mListeners.openClose.menuClose(0);
            mListeners.windowStatus.onClosed(0);
        } else {
            mWindowMenu = mListeners.createMenu();
            mWindowMenu.setOnClickListener(v -> toggleMenu());
            mControl.show(WindowReadMenu.ID, mWindowMenu);
            mListeners.openClose.menuOpen(0);
            mListeners.windowStatus.onOpened(0);
        }
    }

    @Override
    public boolean onBackPress() {
        // Back first closes the menu, then asks before leaving while this book is being listened
        // to; returning false lets the normal back action run.
        if (mControl.isShowing(WindowReadMenu.ID)) {
            toggleMenu();
            return true;
        }
        if (TTSEntryUtils.isCurrentBookTTSPlaying(mPath, getBookID())) {
            TtsDialogManager.DialogInfo info = new TtsDialogManager.DialogInfo();
            info.message = getString(R.string.read_exit_listening);
            mTtsDialogManager.showSimpleDialog(getActivity(), TtsDialogManager.TYPE_NO_VIP_ALT, info, type -> {
                // Only the right-hand button stops listening and closes the screen; the other just
                // closes the dialog.
                if (type == TtsDialogManager.OnDialogClickListener.CLICK_RIGHT) {
                    TTSEntryUtils.stopTTS(com.torbedor.iReader.Platform.Collection.behavior.BID.TTSStopBy.fee);
                    finish();
                }
            });
            return true;
        }
        return false;
    }

    /** Closes the reading screen. */
    @Override
    public void finish() {
        // Once the fragment is detached, getActivity returns null and there is nothing to close.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    public String getBookId() {
        return mBookId;
    }

    int getBookID() {
        // The numeric store id from the shelf row, or 0 before the book is loaded; getBookId gives
        // the same id as text from mBookId.
        return mBook == null ? 0 : mBook.getBookItem().mBookID;
    }

    int get2BookId() {
        return getBookID();
    }

    public String getBookName() {
        return mBook == null ? "" : mBook.getBookItem().mName;
    }

    String getBookFilePath() {
        return mPath;
    }

    BookItem getBookItem() {
        return mBook.getBookItem();
    }

    /** The chapter shown, from 1. */
    int getChapID() {
        // The core's index is zero-based, so 1 is added.
        return mCore.getChapIndexCur() + 1;
    }

    int getCurChapterItemId() {
        return getChapID();
    }

    @Override
    protected String getFragmentScreenName() {
        return "阅读页";
    }
}
