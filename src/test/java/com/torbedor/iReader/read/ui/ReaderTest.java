/*
 * Drives the TXT and serialized-EPUB reader end to end under Robolectric. Each test writes a
 * four-chapter book, registers it through DBAdapter and opens it by clicking the first shelf cell.
 * It then acts on the resulting BookBrowserFragment through taps, menu-bar actions, listener
 * objects and dialog buttons. The main looper only advances when idle or waitFor is called, so
 * page turns, speech, plugin installs and server answers complete only inside those calls.
 * openBook sets the shared fields shelf, reader and page, and must run before tap, openMenu, menu
 * or pageText; the @After hook stops speech so a playing book cannot leak into the next test.
 */
package com.torbedor.iReader.read.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.DB.BookItem;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.AppLauncher;
import com.torbedor.iReader.app.StandInTest;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.item.BookshelfItem;
import com.torbedor.iReader.core.fee.FeeManager;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.TtsNew.TTSEntryUtils;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.window.WindowReadMenu;
import com.torbedor.stubserver.AppServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest extends StandInTest {
    /**
     * The launched shelf activity, kept so a test can go back to it after the reader finishes and
     * reopen a book from there.
     */
    private ActivityBase shelf;
    /**
     * Set by openBook and reassigned when a book is reopened from the reading history.
     */
    private Activity_BookBrowser_TXT reader;
    /**
     * First fragment of the reader activity; most assertions read its fields directly (mCore,
     * mBook, mControl, mPresenter).
     */
    private BookBrowserFragment page;

    /**
     * Runs every main-looper task due within the given simulated time, so delayed posts such as
     * the 200 ms finish or the once-a-second listening counter fire without real waiting.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Polls at most 200 times, sleeping 10 ms of real time and then draining tasks already due, so
     * work done on other threads can post its result back. That allows about 2 s of real time
     * before the final assert fails; the simulated clock does not move.
     */
    private static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle(0);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Puts a four-chapter book on the shelf, then opens it from the shelf as the user does. */
    private void openBook(int type, int bookId) throws Exception {
        // The file is named after bookId, so the two books opened in one listening test do not
        // overwrite each other.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "book" + bookId + ".txt");
        StringBuilder text = new StringBuilder();
        for (int chapter = 1; chapter <= 4; chapter++) {
            text.append("第").append(chapter).append("章 标题").append(chapter).append("\n");
            for (int line = 0; line < 40; line++) {
                text.append("这是第").append(chapter).append("章第").append(line).append("段的文字，内容在此。\n");
            }
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.toString().getBytes(StandardCharsets.UTF_8));
        }
        // The book must be in the database before launch, so that the shelf built by AppLauncher
        // shows it in its first grid cell.
        DBAdapter.getInstance().insertBook(new BookshelfItem.Builder().bookId(bookId).bookName("书" + bookId).type(type)
                .file(file.getPath()).build());
        shelf = (ActivityBase) AppLauncher.launch();
        // Walks from the shelf container fragment to its current page, then takes the first child
        // of shelf_grid_container as the grid.
        androidx.fragment.app.Fragment container = shelf.getSupportFragmentManager().getFragments().get(0);
        View pageView = ((com.torbedor.iReader.bookshelf.ui.BKShelfContainerFragment) container).getCurrentFragment().getView();
        GridView grid = (GridView) ((android.view.ViewGroup) pageView.findViewById(R.id.shelf_grid_container)).getChildAt(0);
        // Clicking position 0 opens whichever book sits first on the shelf; the tests expect that
        // to be the book just inserted.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        reader = (Activity_BookBrowser_TXT) AppLauncher.settle(shelf, 0);
        // The reader's first fragment is the page all helpers below act on.
        page = (BookBrowserFragment) reader.getSupportFragmentManager().getFragments().get(0);
    }

    private void tap(float xFraction) {
        tap(page.getView().findViewById(R.id.book_browser_page), xFraction);
    }

    /**
     * Sends a down and an up at the same point, 200 px from the top, with x as a fraction of the
     * width. Tests use 0.9 to turn forward, 0.1 to turn back and 0.5 to toggle the menu. The 400
     * ms idle lets any delayed handling of the tap run before the caller asserts.
     */
    private static void tap(View surface, float xFraction) {
        float x = surface.getWidth() * xFraction;
        long now = SystemClock.uptimeMillis();
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 200, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, 200, 0));
        idle(400);
    }

    /**
     * Opens the menu with a middle tap and asserts at once, so a tap that failed to open it fails
     * here rather than in a later step.
     */
    private WindowReadMenu openMenu() {
        tap(0.5f);
        assertTrue(page.mControl.isShowing(WindowReadMenu.ID));
        return page.mWindowMenu;
    }

    /**
     * Sends the action code straight to the menu-bar listener of a fresh TtsMenuListeners instead
     * of clicking a button, then idles 10 ms so posted work runs. Each code's effect is what the
     * calling test asserts.
     */
    private void menu(int action) {
        new TtsMenuListeners(page).menuBar.onMenuBar(WindowReadMenu.ID, action, 0, 0);
        idle(10);
    }

    /**
     * The page surface is read as a TextView, so this is the text of the page currently shown.
     */
    private String pageText() {
        return ((TextView) page.getView().findViewById(R.id.book_browser_page)).getText().toString();
    }

    @Test
    public void aBookOnTheShelfOpensAndItsPagesTurn() throws Exception {
        openBook(BookItem.TYPE_TXT, 0);
        // The first page starts with the first body line of chapter 1.
        assertTrue(pageText().startsWith("这是第1章第0段"));
        tap(0.9f);
        assertEquals(1, page.mCore.getPageIndexCur());
        tap(0.1f);
        assertEquals(0, page.mCore.getPageIndexCur());
        // the place is kept: it opens where it was left
        tap(0.9f);
        // After a forward turn, the position stored in the database under the book's mID equals
        // the core's current position.
        assertEquals(page.mCore.getPosition(), DBAdapter.getInstance().queryBookItem(page.mBook.getBookItem().mID).mReadPosition);
    }

    @Test
    public void theMenuBarAddsAndDeletesBookmarksAndGoesBack() throws Exception {
        openBook(BookItem.TYPE_TXT, 0);
        openMenu();
        // Action 3 adds a bookmark on the current page; sending it a second time on the same page
        // is refused with a toast instead of adding a duplicate.
        menu(3);
        assertEquals(1, page.mBook.getBookMarks().size());
        assertTrue(page.mHighLighter.currPageIsHasBookMark());
        menu(3);
        assertEquals("添加书签失败", ShadowToast.getTextOfLatestToast());
        // Action 16 removes that bookmark, clearing both the book's list and the page's highlight
        // flag.
        menu(16);
        assertTrue(page.mBook.getBookMarks().isEmpty());
        assertFalse(page.mHighLighter.currPageIsHasBookMark());

        menu(18);
        assertEquals("已加入书架", ShadowToast.getTextOfLatestToast());
        // the book detail page of the book-detail plugin, in a screen of its own
        menu(17);
        // getNextStartedActivity consumes the intent, so the later chooser check sees only the
        // intent started after this one.
        Intent detail = shadowOf(reader).getNextStartedActivity();
        assertEquals("plugin://pluginwebdiff_djbookdetail/BookDetailFragment", detail.getStringExtra("url"));
        // The bookid extra is the book id as a string; the book opened here has id 0.
        assertEquals("0", detail.getStringExtra("bookid"));

        menu(4);
        AlertDialog more = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(more.isShowing());
        // Action 23 opens a list dialog, and clicking its first row starts a share chooser.
        menu(23);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Intent chooser = shadowOf(reader).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

        // Action 1 finishes the reader only after a delay: it is still open right away and
        // finishing after 200 ms.
        menu(1);
        assertFalse(reader.isFinishing());
        idle(200);
        assertTrue(reader.isFinishing());
    }

    @Test
    public void theBrightnessPanelSetsDayNightAndSystemBrightness() throws Exception {
        openBook(BookItem.TYPE_TXT, 0);
        TtsMenuListeners listeners = new TtsMenuListeners(page);
        // Brightness is the slider value divided by 100, so 40 gives a window brightness of 0.4;
        // switching to night mode keeps setting it the same way (20 gives 0.2).
        listeners.bright.onChangeBright(40);
        assertEquals(0.4f, reader.getWindow().getAttributes().screenBrightness, 0.001f);
        listeners.bright.onSwitchNight(true);
        assertTrue(ConfigMgr.getInstance().getReadConfig().isNightMode());
        listeners.bright.onChangeBright(20);
        assertEquals(0.2f, reader.getWindow().getAttributes().screenBrightness, 0.001f);
        // Following the system replaces the override with BRIGHTNESS_OVERRIDE_NONE.
        listeners.bright.onSwitchSys(true);
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, reader.getWindow().getAttributes().screenBrightness, 0.001f);
        listeners.bright.onSwitchProtectEyes(true);
        assertTrue(page.needCheckOverlayPermission);
        // the panel opens at the stored brightness and flags
        listeners.bright.onSwitchSys(false);
        WindowReadMenu menu = openMenu();
        List<View> controls = new ArrayList<>();
        // collect walks in layout order, so the seek bar comes first and is followed by three
        // switches. The first two switches are on and the third, used below as the system switch,
        // is off.
        collect(menu, controls, v -> v instanceof SeekBar || v instanceof Switch);
        assertEquals(20, ((SeekBar) controls.get(0)).getProgress());
        assertEquals(List.of(true, true, false), controls.subList(1, 4).stream().map(v -> ((Switch) v).isChecked()).collect(java.util.stream.Collectors.toList()));
        // following the system, a drag of the slider turns the switch off; one tap follows the system again
        Switch system = (Switch) controls.get(3);
        system.performClick();
        // The drag is simulated through the bar's own listener with fromUser true; moving to 40
        // sets 0.4 and unchecks the system switch.
        shadowOf((SeekBar) controls.get(0)).getOnSeekBarChangeListener().onProgressChanged((SeekBar) controls.get(0), 40, true);
        assertEquals(0.4f, reader.getWindow().getAttributes().screenBrightness, 0.001f);
        assertFalse(system.isChecked());
        system.performClick();
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, reader.getWindow().getAttributes().screenBrightness, 0.001f);
    }

    /**
     * Depth-first, in child order; a matching view is added without searching its children, while
     * a non-matching group is searched.
     */
    private static void collect(View view, List<View> out, java.util.function.Predicate<View> which) {
        if (which.test(view)) {
            out.add(view);
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), out, which);
            }
        }
    }

    @Test
    public void aTapOnTheMenuClosesItAndAMenuClosedForListeningOpensAgainWithOneTap() throws Exception {
        openBook(BookItem.TYPE_TXT, 0);
        WindowReadMenu menu = openMenu();
        // A tap in the middle of the menu view itself closes the menu.
        tap(menu, 0.5f);
        assertFalse(page.mControl.isShowing(WindowReadMenu.ID));
        openMenu();
        // Action 9 starts listening and closes the menu, and the menu can then be opened again
        // with a single tap. The wait below covers installing the listening plugin.
        menu(9);
        assertFalse(page.mControl.isShowing(WindowReadMenu.ID));
        openMenu();
        // listening starts once its plugin is installed
        waitFor(this::listening);
    }

    @After
    public void stopListening() {
        // Stops any book still being spoken, whatever the test left behind.
        TTSEntryUtils.stopTTS(com.torbedor.iReader.Platform.Collection.behavior.BID.TTSStopBy.close);
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void everyItemOfTheBottomBarShowsOnAPhone() {
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        WindowReadMenu menu = new WindowReadMenu(activity);
        // The menu is built on a plain activity with no book and every flag false.
        menu.setUp(null, null, null, null, false, false, false, false);
        activity.setContentView(menu);
        idle(10);
        // The bottom bar is the parent of the read-and-listen item and must hold exactly 6 items.
        android.view.ViewGroup bar = (android.view.ViewGroup) menu.getReadAndListenView().getParent();
        assertEquals(6, bar.getChildCount());
        for (int i = 0; i < bar.getChildCount(); i++) {
            TextView item = (TextView) bar.getChildAt(i);
            // An item fits when its width is at least its measured text width plus its left and
            // right padding; the failure message shows the text and both numbers.
            float needed = item.getPaint().measureText(item.getText().toString()) + item.getPaddingLeft() + item.getPaddingRight();
            assertTrue(item.getText() + " " + item.getWidth() + " < " + needed, item.getWidth() >= needed);
        }
    }

    @Test
    public void aFlingOverTheMenuTurnsThePage() throws Exception {
        openBook(BookItem.TYPE_TXT, 0);
        TtsMenuListeners listeners = new TtsMenuListeners(page);
        // A fling to the left turns to the next page and a fling to the right turns back, without
        // any touch events.
        listeners.flying.onFlyingLeft();
        assertEquals(1, page.mCore.getPageIndexCur());
        listeners.flying.onFlyingRight();
        assertEquals(0, page.mCore.getPageIndexCur());
    }

    @Test
    public void openingAndClosingTheMenuShowTheGuideAndTheTips() throws Exception {
        openBook(BookItem.TYPE_TXT, 0);
        openMenu();
        // the menu's exposure reaches the event collection
        waitFor(() -> com.torbedor.stubserver.AppServer.collectedEvents().stream().anyMatch(event ->
                event.contains("\"topic\":\"menu_operation\"") && event.contains("\"operation\":\"menu_expose\"")));
        assertNotNull(page.guideListenAndReadView);
        assertTrue(page.guideListenAndReadView.isShowing());
        // Closing the menu hides both the menu and the guide, and shows the double-tap tips view.
        tap(0.5f);
        assertFalse(page.mControl.isShowing(WindowReadMenu.ID));
        assertFalse(page.guideListenAndReadView.isShowing());
        assertTrue(page.mTtsDoubleClickTipsView.isShown());
    }

    private boolean listening() {
        // Playing state is asked for by the book's file path and its id, so the check is about the
        // book on screen.
        return TTSEntryUtils.isCurrentBookTTSPlaying(page.getBookFilePath(), page.getBookID());
    }

    /**
     * 听书 on a store book: the plugin comes from the server, then the pages are spoken up to the fee chapter; on a text
     * book, up to its end. Either way listening ends there.
     */
    @Test
    public void listeningInstallsItsPluginSpeaksThePagesAndEndsAtAFeeChapterOrTheBooksEnd() throws Exception {
        // Book 7005 is a serialized EPUB, so its last chapter is a fee chapter.
        openBook(BookItem.TYPE_SERIALIZED_EPUB, 7005);
        WindowReadMenu menu = openMenu();
        String firstPage = pageText();
        menu(9);
        // With the plugin absent, the toast appears first, and waitFor then covers the download
        // and install until playback starts.
        assertEquals("听书插件未安装", ShadowToast.getTextOfLatestToast());
        waitFor(this::listening);
        // the float's cover pauses and plays on
        List<View> floats = new ArrayList<>();
        collect(menu, floats, v -> v instanceof com.torbedor.iReader.read.TtsNew.floatView.TTSFloatingView);
        // Child 0 of the floating view is the cover; each click toggles between paused and
        // playing.
        View cover = ((android.view.ViewGroup) floats.get(0)).getChildAt(0);
        cover.performClick();
        assertFalse(listening());
        cover.performClick();
        assertTrue(listening());

        // once the voice is ready it speaks the page shown, then each next page as the screen turns to it
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // Speaking waits for the engine's init callback. Once it reports SUCCESS, the 10 ms idle
        // lets the reader speak page after page until the fee chapter at index 3.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        idle(10);
        assertEquals(firstPage, tts.getSpokenTextList().get(0));
        assertTrue(tts.getSpokenTextList().size() > 3);
        assertEquals(3, page.mCore.getChapIndexCur());
        // At the end, listening is torn down completely: no book is registered for speech and the
        // engine is shut down.
        assertEquals(-1, TTSEntryUtils.getOnlyTTSBookId());
        assertTrue(tts.isShutdown());
        // the fee chapter's dialog shows
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(10);

        // at a text book's end no free seconds count, and the menu offers 听书 again, from the page shown
        openBook(BookItem.TYPE_TXT, 0);
        openMenu();
        menu(9);
        tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        idle(10);
        // The TXT book has been spoken through to its final line.
        assertTrue(pageText().contains("这是第4章第39段"));
        int free = SPHelper.getInstance().getInt("tts_free_seconds", 0);
        idle(3000);
        // Three seconds after the book's end, the free-seconds counter is unchanged, so nothing
        // counts while nothing is spoken.
        assertEquals(free, SPHelper.getInstance().getInt("tts_free_seconds", 0));
        WindowReadMenu end = openMenu();
        assertFalse(end.isTTSFloatShowing());
        assertNotNull(end.getReadAndListenView());
        // Going back to chapter index 1 and starting again speaks that page first, not the end of
        // the book.
        page.mCore.onGotoChap(1);
        String earlier = pageText();
        menu(9);
        tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(earlier, tts.getSpokenTextList().get(0));
    }

    @Test
    public void whileTheBookIsListenedToItsMenuShowsTheFloatThatPausesPlaysOnAndStops() throws Exception {
        openBook(BookItem.TYPE_TXT, 0);
        openMenu();
        menu(9);
        waitFor(this::listening);
        WindowReadMenu menu = openMenu();
        assertTrue(menu.isTTSFloatShowing());
        assertNull(menu.getReadAndListenView());
        List<View> floats = new ArrayList<>();
        collect(menu, floats, v -> v instanceof com.torbedor.iReader.read.TtsNew.floatView.TTSFloatingView);
        ((android.view.ViewGroup) floats.get(0)).getChildAt(0).performClick();
        assertFalse(listening());
        // paused, the next menu shows it too: it plays on, and 关闭 stops listening
        tap(0.5f);
        floats.clear();
        collect(openMenu(), floats, v -> v instanceof com.torbedor.iReader.read.TtsNew.floatView.TTSFloatingView);
        ((android.view.ViewGroup) floats.get(0)).getChildAt(0).performClick();
        assertTrue(listening());
        ((android.view.ViewGroup) floats.get(0)).getChildAt(2).performClick();
        assertEquals(-1, TTSEntryUtils.getOnlyTTSBookId());
    }

    @Test
    public void listeningCountsDownTheFreeMinutesAndIntoTheTaskUntilTheyAreUsedUp() throws Exception {
        openBook(BookItem.TYPE_TXT, 0);
        openMenu();
        menu(9);
        waitFor(this::listening);
        int free = SPHelper.getInstance().getInt("tts_free_seconds", 0);
        // While playing, the counters move once per simulated second: after 2000 ms the free
        // seconds are 2 fewer and the task seconds are 2.
        idle(2000);
        assertEquals(free - 2, SPHelper.getInstance().getInt("tts_free_seconds", 0));
        assertEquals(2, SPHelper.getInstance().getInt("listen_task_seconds", 0));
        // Setting the free seconds to 1 makes the next second use them up, which stops playback
        // and shows the dialog whose title is checked.
        SPHelper.getInstance().setInt("tts_free_seconds", 1);
        idle(1000);
        assertFalse(listening());
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.Id_dialog_title_tv)).getText().toString().startsWith("今日免费时长已用完"));
    }

    @Test
    public void aBookReadIsInTheHistoryAndOpensFromThere() throws Exception {
        openBook(BookItem.TYPE_TXT, 0);
        // Chapter index 2 is the third chapter, which the history row shows as chapter 3.
        page.mCore.onGotoChap(2);
        reader.finish();
        com.torbedor.iReader.bookshelf.ui.BKShelfContainerFragment container =
                (com.torbedor.iReader.bookshelf.ui.BKShelfContainerFragment) shelf.getSupportFragmentManager().getFragments().get(0);
        ((androidx.viewpager.widget.ViewPager) container.getView().findViewById(R.id.Id_shelf_container_viewPage)).setCurrentItem(1, false);
        idle(0);
        android.widget.ListView history = container.getCurrentFragment().getView().findViewById(R.id.read_history_list);
        assertEquals("书0 · 第3章", history.getAdapter().getItem(0));
        history.performItemClick(null, 0, 0);
        // The reopened book replaces reader and page, and it opens at the chapter left.
        reader = (Activity_BookBrowser_TXT) AppLauncher.settle(shelf, 0);
        page = (BookBrowserFragment) reader.getSupportFragmentManager().getFragments().get(0);
        assertTrue(pageText().startsWith("这是第3章"));
    }

    @Test
    public void theChapterListOpensAChapter() throws Exception {
        openBook(BookItem.TYPE_TXT, 0);
        openMenu();
        new TtsMenuListeners(page).directory.run();
        // The 200 ms idle lets the chapter dialog show; it lists one row per chapter, 4 in all.
        idle(200);
        AlertDialog chapters = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(4, chapters.getListView().getAdapter().getCount());
        // Row 2 opens chapter index 2, whose text is chapter 3.
        chapters.getListView().performItemClick(null, 2, 2);
        assertEquals(2, page.mCore.getChapIndexCur());
        assertTrue(pageText().startsWith("这是第3章"));
    }

    @Test
    public void aThoughtOnAParagraphIsKeptAndShared() throws Exception {
        openBook(BookItem.TYPE_TXT, 0);
        // Runs the note dialog directly with its selection arguments, instead of through a text
        // selection on the page.
        new IdeaDialogLauncher(page, "0:0", "0:20", 0, "这是第1章第0段", 0, 20, new android.os.Bundle()).run();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        findEdit(dialog.getWindow().getDecorView()).setText("好段落");
        // Confirming stores one note for the book and starts a share chooser.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(10);
        assertEquals(1, DBAdapter.getInstance().queryIdeaCount(page.mBook.getBookItem().mID, 1));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(reader).getNextStartedActivity().getAction());
    }

    /**
     * Depth-first search returning the first EditText in child order, or null when the tree holds
     * none.
     */
    private static EditText findEdit(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                EditText found = findEdit(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aLockedChapterIsBoughtOnlyWhenTheServerSaysPaid() throws Exception {
        openBook(BookItem.TYPE_SERIALIZED_EPUB, 7001);
        page.mCore.onGotoChap(3);
        // Chapter index 3 of book 7001 is a fee page, and reaching it shows a DRM dialog.
        assertTrue(page.mCore.isHtmlFeePageCur());
        AlertDialog drm = (AlertDialog) ShadowDialog.getLatestDialog();
        drm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The wait ends once a dialog other than the DRM one has appeared and been closed. The
        // server has not been paid yet, so the chapter stays locked and the reader stays open.
        waitFor(() -> ShadowDialog.getLatestDialog() != drm && !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(page.mCore.isChapterLocked(3));
        assertFalse(reader.isFinishing());

        // After the purchase is granted for chapter 3, the same DRM error offered again unlocks
        // the chapter and the page shows chapter 4.
        AppServer.grantPurchase(7001, 3);
        page.handleDrmError(infoFor(3));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !page.mCore.isChapterLocked(3));
        assertTrue(pageText().startsWith("这是第4章"));

        // cancel on a book that opened keeps the reader open
        page.handleDrmError(infoFor(3));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(reader.isFinishing());
    }

    @Test
    public void reopeningFromTheFeePageMovesTheBookToItsStart() throws Exception {
        openBook(BookItem.TYPE_SERIALIZED_EPUB, 7004);
        page.mCore.onGotoChap(3);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle(10);
        assertFalse(page.mCore.isHtmlFeePageCur());
        assertTrue(pageText().startsWith("这是第1章第0段"));
        assertEquals("0:0", DBAdapter.getInstance().queryBookItem(page.mBook.getBookItem().mID).mReadPosition);
    }

    @Test
    public void theChapterOnScreenGetsItsVipAnswerFromTheServer() throws Exception {
        openBook(BookItem.TYPE_SERIALIZED_EPUB, 7002);
        // The chapter's VIP answer arrives from the server asynchronously; for chapter 0 it is not
        // VIP.
        waitFor(() -> page.mPresenter.mChapterVip != null);
        assertEquals("0", page.mPresenter.mChapterVip.chapterId);
        assertFalse(page.mPresenter.mChapterVip.vip);
        // Once the purchase for chapter 1 is granted, moving to chapter 1 brings an answer marked
        // bought.
        AppServer.grantPurchase(7002, 1);
        page.mCore.onGotoChap(1);
        waitFor(() -> "1".equals(page.mPresenter.mChapterVip.chapterId));
        assertTrue(page.mPresenter.mChapterVip.bought);
    }

    private com.torbedor.iReader.core.serializedEpub.bean.DrmResultInfo infoFor(int chapter) {
        // Always built for book 7001, the book of the locked-chapter test, with chapter id taken
        // from the argument and mStatus 2.
        com.torbedor.iReader.core.serializedEpub.bean.DrmResultInfo info = new com.torbedor.iReader.core.serializedEpub.bean.DrmResultInfo();
        info.bookId = 7001;
        info.chapterId = chapter;
        info.mStatus = 2;
        return info;
    }

    @Test
    public void automaticBuyingIsSwitchedOnFromTheFeePage() throws Exception {
        openBook(BookItem.TYPE_SERIALIZED_EPUB, 7002);
        page.mCore.onGotoChap(3);
        ShadowDialog.getLatestDialog().dismiss();
        // The fee dialog is dismissed first so the fee page's auto-buy button can be clicked.
        page.getView().findViewById(R.id.book_browser_fee_auto).performClick();
        waitFor(() -> page.mBook.getBookItem().mAutoOrder == 1);
        assertTrue(FeeManager.isAutoBuyLocal(7002));
        // Read orders are cached under the book id string followed by the chapter, here 70023.
        assertNotNull(BookBrowserPresenter.mCacheReadOrders.get("7002" + 3));
        // automatic buying asks the server; it is not paid, so the chapter stays locked
        waitFor(() -> "购买未完成".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(page.mCore.isChapterLocked(3));
    }

    @Test
    public void aRewardTheServerConfirmsOpensTheChapter() throws Exception {
        openBook(BookItem.TYPE_SERIALIZED_EPUB, 7003);
        page.mCore.onGotoChap(3);
        ShadowDialog.getLatestDialog().dismiss();
        page.getView().findViewById(R.id.book_browser_fee_reward).performClick();
        // A reward the server has not confirmed keeps the chapter locked.
        waitFor(() -> "打赏未完成".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(page.mCore.isChapterLocked(3));

        // After the server confirms the reward, the same click unlocks chapter index 3 without
        // turning on automatic buying or moving off the chapter.
        AppServer.grantReward(7003, 4);
        page.getView().findViewById(R.id.book_browser_fee_reward).performClick();
        waitFor(() -> "打赏成功，本章已解锁".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(page.mCore.isChapterLocked(3));
        assertEquals(0, page.mBook.getBookItem().mAutoOrder);
        assertEquals(3, page.mCore.getChapIndexCur());
    }
}
