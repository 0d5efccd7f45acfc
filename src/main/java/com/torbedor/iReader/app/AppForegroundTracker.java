/*
 * Detects when the whole app moves between foreground and background by counting activities that
 * are started but not yet stopped, and tracks how long it stays in the foreground. init registers
 * one lifecycle-callback set whose listener does app-wide work: ad and behaviour events, widget
 * refresh scheduling, channel, extension and WebView timers, and a delayed low-memory trim. It
 * then fans the change out to listeners added through addListener. When the app goes to the
 * background from a visible activity, it builds a book or cold-read summary from the reading page
 * or a saved JSON file and hands it to BackgroundService.show. Foreground time is measured per
 * resume–pause slice from static fields and summed into an SPHelper key.
 */
package com.torbedor.iReader.app;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.alibaba.fastjson.JSON;
import com.chaozh.iReader.ui.activity.WelcomeActivity;
import com.kangaroo.shengdu.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BehaviorEventLogger;
import com.torbedor.iReader.Platform.msg.channel.ChannelManager;
import com.torbedor.iReader.adThird.AdEventTracker;
import com.torbedor.iReader.adThird.HotStartAdTracker;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.coldread.ColdReadState;
import com.torbedor.iReader.bookshelf.manager.BookCoverUrlBuilder;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.read.ui.BackgroundService;
import com.torbedor.iReader.read.ui.BookBrowserFragment;
import com.torbedor.iReader.read.ui.bean.ColdBook;
import com.torbedor.iReader.read.util.ReadPageState;
import com.torbedor.iReader.threadpool.ThreadPoolHelper;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.startup.DeferredInitHelper;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.widge.widget.ReadAppWidget;
import com.torbedor.widge.widget.WidgetUtil;

import java.util.concurrent.CopyOnWriteArrayList;

import sudu.activity.ActivityStack;
import sudu.extension.ExtensionManager;
import sudu.growth.UserGrowthMsgSyncManager;
import sudu.reward.ReadRewardManager;

/**
 * 监听应用前台和后台切换的状态变化
 */
public class AppForegroundTracker {
    /**
     * Started-but-not-stopped activities; the transition 0→1 means foreground and falling to 0 or
     * below means background.
     */
    private int mStartedActivityCount = 0;
    /**
     * Set only after callbacks are registered, so a second registerLifecycleCallbacks or init call
     * returns early.
     */
    private boolean mRegistered = false;
    /**
     * Copy-on-write lets notifyListeners iterate while a listener adds or removes listeners during
     * its own callback.
     */
    private final CopyOnWriteArrayList<AppStateListener> mListeners;
    /**
     * Fully qualified class name of the last resumed activity, compared against
     * ReadPageState.readerActivityName.
     */
    public static String currentActivityName;
    /**
     * Set true once any ActivityBookShelf is created; nothing here resets it.
     */
    public static boolean bookShelfCreated = false;
    /**
     * Posted when the app goes to the background and reposts itself; cancelled when the app
     * returns to the foreground.
     */
    private Runnable mWidgetUpdateRunnable;
    /**
     * Posted 8 seconds after going to the background and cancelled if the app returns before it
     * runs.
     */
    private Runnable mLowMemoryRunnable;
    /**
     * Start of the current foreground slice, set on each resume; 0 means the slice has already
     * been saved.
     */
    private static long mResumedTime = 0;
    /**
     * In-memory copy of the stored total foreground milliseconds, loaded lazily by
     * loadSavedUseTime.
     */
    private static long mSavedUseTime = 0;

    private static AppForegroundTracker sInstance = null;

    private AppForegroundTracker() {
        mListeners = new CopyOnWriteArrayList<>();
        mWidgetUpdateRunnable = new Runnable() {

            @Override
            public void run() {
                // 周期性刷新桌面小部件
                ReadAppWidget.refreshWidgets();
                // Reposting itself makes the refresh periodic until removeCallbacks stops the
                // chain.
                IreaderApplication.getInstance().getHandler().postDelayed(this, WidgetUtil.AUTO_UPDATE_DURATION);
            }
        };

        mLowMemoryRunnable = new Runnable() {

            @Override
            public void run() {
                // The image loader can be null, so the trim is skipped rather than failing.
                if (VolleyLoader.getInstance().getImageLoader() != null) {
                    VolleyLoader.getInstance().getImageLoader().onLowMemory();
                }
            }
        };
    }

    /**
     * Lazily creates the single tracker on first call and returns the same instance afterwards.
     */
    public static AppForegroundTracker getInstance() {
        if (sInstance == null) {
            synchronized (AppForegroundTracker.class) {
                sInstance = new AppForegroundTracker();
            }
        }

        return sInstance;
    }

    /**
     * The listener built here is the only one called directly by the lifecycle callbacks; it does
     * its own work and then forwards the change to mListeners.
     */
    public void init(Application application) {
        registerLifecycleCallbacks(application, new AppStateListener() {
            @Override
            public void onApplicationForeground() {
                AdEventTracker.trackEvent("task_toufang_foreground", null);
                // Hot-start reporting runs only when this is not a cold start, and off the main
                // thread on the pool.
                if (!IreaderApplication.isColdStart) {
                    ThreadPoolHelper.submit(new Runnable() {
                        @Override
                        public void run() {
                            HotStartAdTracker.reportStart("hot", "other");
                        }
                    });
                }
                APP.sIsForeground = true;
                // Clears the playing-page flag so it reflects only the most recent trip to the
                // background.
                if (APP.isInited()) {
                    PluginRely.setSPBoolean("sp_sound_app_background_inplayingpage", false);
                }
                // Widgets need no periodic refresh while the app is visible.
                IreaderApplication.getInstance().getHandler().removeCallbacks(mWidgetUpdateRunnable);

                notifyListeners(true);

                // The services below are touched only after APP has been initialized.
                if (APP.isInited()) {
                    // Cancels a pending low-memory trim if the app came back within 8 seconds.
                    IreaderApplication.getInstance().getHandler().removeCallbacks(mLowMemoryRunnable);
                    ChannelManager.getInstance().onForeground();
                    if (ExtensionManager.isEnabled()) {
                        ExtensionManager.getInstance().onForeground();
                    }
                    UserGrowthMsgSyncManager.sync();
                    APP.resumeWebViewTimers();
                    BehaviorEventLogger.log("EventLog", "应用置于前台", LOG.LEVEL.INFO);
                }
            }

            @Override
            public void onApplicationBackground() {
                AdEventTracker.trackEvent("task_toufang_background", null);
                APP.sIsForeground = false;
                ReadAppWidget.refreshWidgets();
                WidgetUtil.eventWidgetState();
                // Records whether the user left while a TTSPlayerFragment or NewPlayerFragment was
                // showing; matching is by simple class name, ignoring case.
                if (APP.getCurrActivity() != null && APP.getCurrActivity() instanceof ActivityBase) {
                    BaseFragment fragment = ((ActivityBase) APP.getCurrActivity()).getCoverFragmentManager().getTopFragment();
                    if (fragment != null && fragment.isShowing()) {
                        String name = fragment.getClass().getSimpleName();
                        if (name.equalsIgnoreCase("TTSPlayerFragment") || name.equalsIgnoreCase("NewPlayerFragment")) {
                            PluginRely.setSPBoolean("sp_sound_app_background_inplayingpage", true);
                        }
                    }
                }
                // Removing before posting keeps a repeated background event from queuing two
                // refresh chains.
                IreaderApplication.getInstance().getHandler().removeCallbacks(mWidgetUpdateRunnable);
                IreaderApplication.getInstance().getHandler().postDelayed(mWidgetUpdateRunnable, WidgetUtil.AUTO_UPDATE_DURATION);

                notifyListeners(false);

                if (APP.isInited()) {
                    ChannelManager.getInstance().onBackground();
                    if (ExtensionManager.isEnabled()) {
                        ExtensionManager.getInstance().onBackground();
                    }
                    APP.pauseWebViewTimers();
                    // 8 * 1000 = 8000 ms: image memory is trimmed only if the app stays in the
                    // background that long.
                    IreaderApplication.getInstance().getHandler().postDelayed(mLowMemoryRunnable, 8 * 1000);
                    BEvent.onApplicationBackground();
                    BehaviorEventLogger.log("EventLog", "应用置于后台", LOG.LEVEL.INFO);
                }
            }
        });
    }

    /**
     * Calls listeners in the order they were added and skips null entries.
     */
    private void notifyListeners(boolean foreground) {
        if (mListeners == null) {
            return;
        }

        for (AppStateListener listener : mListeners) {
            if (listener != null) {
                if (foreground) {
                    listener.onApplicationForeground();
                } else {
                    listener.onApplicationBackground();
                }
            }
        }
    }

    private long getCurrentTime() {
        return System.currentTimeMillis();
    }


    /**
     * Duplicates are ignored because contains is checked before adding.
     */
    public void addListener(AppStateListener listener) {
        if (mListeners != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(AppStateListener listener) {
        if (mListeners != null) {
            mListeners.remove(listener);
        }
    }

    /**
     * Registers the activity callbacks once per tracker; listener receives the transitions derived
     * from mStartedActivityCount.
     */
    public void registerLifecycleCallbacks(Application application, AppStateListener listener) {
        if (mRegistered) {
            return;
        }

        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            // Time of the last create, pause, resume or stop; on resume, the gap since then is
            // passed to APP.onHotLauncher.
            private long mLastActivityTime;

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // A hot-launched WelcomeActivity and the bookshelf do not reset the time, so the
                // next resume still measures the gap from the previous event.
                if (activity instanceof WelcomeActivity) {
                    if (!((WelcomeActivity) activity).isHotLaunch()) {
                        mLastActivityTime = System.currentTimeMillis();
                    }
                } else if (activity instanceof ActivityBookShelf) {
                    bookShelfCreated = true;
                } else {
                    mLastActivityTime = System.currentTimeMillis();
                }
                // Each created activity is pushed here and removed in onActivityDestroyed.
                if (activity != null) {
                    ActivityStack.getInstance().push(activity);
                }
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (activity != null) {
                    ActivityStack.getInstance().remove(activity);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Pausing ends the current foreground slice and adds it to the stored total.
                mLastActivityTime = System.currentTimeMillis();
                //保存APP在前台的使用时长
                saveForegroundUseTime();
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Math.abs keeps the gap non-negative if the system clock moved backwards.
                APP.onHotLauncher(activity, Math.abs(System.currentTimeMillis() - mLastActivityTime));
                mLastActivityTime = System.currentTimeMillis();

                // 记录APP前后台切换的时间戳
                mResumedTime = getCurrentTime();
                LOG.D("app_foreground_time", "有新act打开，当前时间戳是：" + mResumedTime);
                currentActivityName = activity.getClass().getName();
                // isReading is true only when the resumed activity's class name equals the reader
                // activity name.
                ReadPageState.isReading = TextUtils.equals(ReadPageState.readerActivityName, currentActivityName);
                ReadPageState.update();

                // Marks that the player page was seen resumed when NewPlayerFragment is the
                // showing top fragment; nothing here resets it.
                if (APP.getCurrActivity() != null && APP.getCurrActivity() instanceof ActivityBase) {
                    BaseFragment fragment = ((ActivityBase) APP.getCurrActivity()).getCoverFragmentManager().getTopFragment();
                    if (fragment != null && fragment.isShowing()) {
                        String name = fragment.getClass().getSimpleName();
                        if (name.equalsIgnoreCase("NewPlayerFragment")) {
                            ColdReadState.playerPageResumed = true;
                        }
                    }
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Example: A starts (1, foreground), B starts (2), A stops (1), so no transition
                // fires until B also stops.
                mStartedActivityCount++;
                if (mStartedActivityCount == 1) {
                    listener.onApplicationForeground();
                    BackgroundService.hide(activity);
                    // If the channel string contains Device.CHANNEL_ID, the notification is
                    // cancelled by ID through NotificationManager; otherwise
                    // BackgroundService.hide is used.
                    if (APP.getString(R.string.hw_fix_notification_style_channel).contains(Device.CHANNEL_ID)) {
                        NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.cancel(BackgroundService.NOTIFICATION_ID);
                    } else {
                        BackgroundService.hide(activity);
                    }
                    // Posting to the decor view runs the pending deferred init on the UI thread
                    // after this start callback has returned.
                    activity.getWindow().getDecorView().post(new Runnable() {
                        @Override
                        public void run() {
                            DeferredInitHelper.runPending();
                        }
                    });
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                mStartedActivityCount--;
                // Using <= 0 rather than == 0 still reports background if the count drops below
                // zero.
                if (mStartedActivityCount <= 0) {
                    listener.onApplicationBackground();
                    // No notification when the last activity is finishing rather than merely
                    // hidden.
                    if (!activity.isFinishing()) {
                        // 0：阅读页，1：无书籍信息，2：冷阅读书籍
                        int showType = 1;
                        CharSequence chapSpan = null;
                        String chapName = null;
                        int bookId = 0;
                        String coverUrl = null;

                        // The reading-page summary is used only when the top fragment is a
                        // BookBrowserFragment.
                        if (activity instanceof Activity_BookBrowser_TXT && ((Activity_BookBrowser_TXT) activity)
                                .getCoverFragmentManager().getTopFragment() instanceof BookBrowserFragment) {
                            try {
                                bookId = ((Activity_BookBrowser_TXT) activity).getBookId();
                                // A bookId of 0 or less leaves showType 1 and all book fields
                                // null.
                                if (bookId > 0) {
                                    showType = 0;
                                    String bookName = ((Activity_BookBrowser_TXT) activity).getBookName();
                                    // The chapter index is zero-based; index 4 gives 5, shown as
                                    // "阅读至 第5章" when the chapter has no name.
                                    int chapIndex = ((Activity_BookBrowser_TXT) activity).getChapterIndex() + 1;
                                    chapSpan = bookName;
                                    chapName = ((Activity_BookBrowser_TXT) activity).getChapterName();
                                    if (TextUtils.isEmpty(chapName)) {
                                        chapName = String.format("阅读至 第%s章", chapIndex);
                                    }
                                    coverUrl = BookCoverUrlBuilder.getCoverUrl(((Activity_BookBrowser_TXT) activity).getBookPath(), bookId);
                                    // In the coin variant, the title becomes the coin prompt and
                                    // the book name moves into chapName.
                                    if (ABTestUtil.isReadCoinEnabled()) {
                                        int payCoin = ReadRewardManager.getMaxCoin();
                                        if (payCoin > 0) {
                                            String payCoinStr = String.format("继续阅读最高领%d金币", payCoin);
                                            SpannableString spannableString = new SpannableString(payCoinStr);
                                            // Index 7 is just past "继续阅读最高领"; with payCoin 50 the
                                            // text has 11 chars, so the span covers 7–11, which is
                                            // "50金币".
                                            spannableString.setSpan(new ForegroundColorSpan(0xFFFC422C), 7, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                            chapSpan = spannableString;
                                            chapName = String.format("读到《%s》第%d章", bookName, chapIndex);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // An exception after some fields are set still lets the
                                // notification show with whatever was filled in.
                                LOG.e(e);
                            }
                        } else {
                            //冷阅读
                            String coldReadJson = Util.readJson(PATH.getColdOpenBookFilePath());
                            if (!TextUtils.isEmpty(coldReadJson)) {
                                try {
                                    ColdBook book = JSON.parseObject(coldReadJson, ColdBook.class);
                                    // A parsed book counts only if it has a non-empty name;
                                    // otherwise the default summary is kept.
                                    if (book != null && !TextUtils.isEmpty(book.bookName)) {
                                        bookId = book.bookId;
                                        chapSpan = book.bookName;
                                        int chapIndex = book.currentChapIndex + 1;
                                        showType = 2;
                                        chapName = book.currentChapName;
                                        if (TextUtils.isEmpty(chapName)) {
                                            chapName = String.format("阅读至 第%s章", chapIndex);
                                        }
                                        // The cover URL is the cover download URL followed by the
                                        // book ID, with the common URL parameters appended.
                                        coverUrl = URL.appendURLParam(URL.URL_COVER_DOWNLOAD + book.bookId);
                                        if (ABTestUtil.isReadCoinEnabled()) {
                                            int payCoin = ReadRewardManager.getMaxCoin();
                                            if (payCoin > 0) {
                                                String payCoinStr = String.format("继续阅读最高领%d金币", payCoin);
                                                SpannableString spannableString = new SpannableString(payCoinStr);
                                                spannableString.setSpan(new ForegroundColorSpan(0xFFFC422C), 7, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                                chapName = String.format("读到《%s》第%d章", book.bookName, chapIndex);
                                                chapSpan = spannableString;
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    LOG.e(e);
                                }
                            }
                        }
                        // Shown unless the "noReadNoticeBar" test value is "old"; in that group
                        // only the reading-page case (showType 0) is shown.
                        if (!"old".equals(ABTestUtil.getValue("noReadNoticeBar")) || showType == 0) {
                            BackgroundService.show(activity, showType, bookId, chapSpan, chapName, coverUrl);
                        }
                    }
                }
                // Stamping stop time makes the next resume's gap measure how long the app was
                // away.
                mLastActivityTime = System.currentTimeMillis();
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }
        });

        mRegistered = true;
    }

    /**
     * Returns the stored total plus the unsaved current slice; example: saved 600000, resumed at
     * t, now t+30000 gives 630000. If the slice was already saved (0) or lies in the future, only
     * the saved total is returned.
     */
    public long getAppForegroundUseTime() {
        loadSavedUseTime();
        if (mResumedTime <= 0 || mResumedTime >= getCurrentTime()) {
            LOG.W("app_foreground_time", "getAppForegroundUseTime:mSavedUseTime: " + mSavedUseTime + "\n--mResumedTime:" + mResumedTime + "\n---currentTimeMillis:" + getCurrentTime() + "\n---curAppForegroundUseTime：" + mSavedUseTime);
            return mSavedUseTime;
        }
        long currentTime = getCurrentTime();
        //再加上，当前正在使用的时长
        long curUseTime = mSavedUseTime + (currentTime - mResumedTime);
        LOG.W("app_foreground_time", "getAppForegroundUseTime:mSavedUseTime: " + mSavedUseTime +
                "\n--mResumedTime:" + mResumedTime +
                "\n---currentTimeMillis:" + currentTime +
                "\n---当前累计在内存中使用时长:" + (currentTime - mResumedTime) +
                "\n---curAppForegroundUseTime：" + curUseTime);
        return curUseTime;
    }

    /**
     * 保存APP在前台的使用时长
     */
    private void saveForegroundUseTime() {
        LOG.W("app_foreground_time", "------------trySaveAppForegroundUseTime----------");
        // Makes sure the cached total is loaded before the cap check.
        loadSavedUseTime();
        //如果本地一共累计的前台时长已超60分钟，就不再累计了。
        if (mSavedUseTime > 60 * 60 * 1000) {
            LOG.W("app_foreground_time", "本地累计的前台应用时长超过60分钟，不再累计");
            return;
        }
        // A zero start means this slice was already saved, for example after a second pause
        // without a resume.
        if (mResumedTime <= 0) {
            LOG.W("app_foreground_time", "trySaveAppForegroundUseTime,mResumedTime : " + mResumedTime);
            return;
        }
        long currentTime = getCurrentTime();
        //时间差
        long differTime = currentTime - mResumedTime;
        // A non-positive difference, such as after a clock change, is discarded rather than
        // subtracted.
        if (differTime <= 0) {
            LOG.W("app_foreground_time", "异常情况，当前时间片段，累计的应用前台时长小于等于0：mResumedTime："
                    + mResumedTime + "--currentTimeMillis：" + System.currentTimeMillis() + "--save:" + differTime);
            return;
        }
        // Adds to the value read fresh from SPHelper rather than to the cached total.
        long preSaveTime = SPHelper.getInstance().getLong("sp_key_app_foreground_use_time", 0);
        mSavedUseTime = preSaveTime + differTime;
        LOG.W("app_foreground_time", "trySaveAppForegroundUseTime:之前保存到SP的时长: " + preSaveTime + "\n--mResumedTime:" + mResumedTime +
                "\n---currentTimeMillis:" + currentTime +
                "\n---本次时间片累计save：" + differTime +
                "\n---总计累计的前台使用时长：" + mSavedUseTime);
        SPHelper.getInstance().setLong("sp_key_app_foreground_use_time", mSavedUseTime);
        // 保存完成后，将mResumedTime置零
        LOG.E("app_foreground_time", "保存的前台使用时长是：" + mSavedUseTime);
        // Zeroing the start keeps a later pause or getAppForegroundUseTime from counting the same
        // slice twice.
        mResumedTime = 0;
    }

    /**
     * Loads from storage only while the cache is 0 or less; after that, only saveForegroundUseTime
     * updates it.
     */
    private static void loadSavedUseTime() {
        if (mSavedUseTime <= 0) {
            mSavedUseTime = SPHelper.getInstance().getLong("sp_key_app_foreground_use_time", 0);
        }
    }
}
