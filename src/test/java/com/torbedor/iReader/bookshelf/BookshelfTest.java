/*
 * Robolectric tests of the bookshelf container and its pages. The pages are the book shelf, the
 * read history and the dramas, which are shown only while the short-play gate is open. The tests
 * cover edit mode, deleting, dragging books into and out of a folder, dramas, and database misses.
 * setUp launches the app and takes the container fragment and its pager. The helpers find grid
 * cells by content description, fake long clicks and drops, and advance the main looper, since
 * most UI changes are posted. Books are inserted directly through DBAdapter and picked up when a
 * page is resumed.
 */
package com.torbedor.iReader.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Intent;
import android.os.Looper;
import android.view.DragEvent;
import android.view.SurfaceControl;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.chaozh.iReaderFree.R;
import com.torbedor.app.vod.scene.data.ShortPlayDetailResponsePage.ShortPlayItem;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.AppLauncher;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.StandInTest;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.coldread.ShortPlayConvertKtKt;
import com.torbedor.iReader.bookshelf.coldread.ShortPlayUtil;
import com.torbedor.iReader.bookshelf.item.BookshelfItem;
import com.torbedor.iReader.bookshelf.ui.BKShelfContainerFragment;
import com.torbedor.iReader.bookshelf.ui.BaseFAVFragment;
import com.torbedor.iReader.bookshelf.ui.BookImageView;
import com.torbedor.iReader.bookshelf.ui.BookShelfFragment;
import com.torbedor.iReader.bookshelf.ui.SerialFAVFragment;
import com.torbedor.iReader.read.history.ui.ReadHistoryFragment;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.ui.extension.view.ZYViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class BookshelfTest extends StandInTest {
    private ActivityBase shelf;
    private BKShelfContainerFragment container;
    private ZYViewPager pager;

    @Before
    public void setUp() throws Exception {
        ShortPlayUtil.INSTANCE.isShowShortPlay();
        shelf = (ActivityBase) AppLauncher.launch();
        // The container is the first fragment in the launched activity's support manager.
        container = (BKShelfContainerFragment) shelf.getSupportFragmentManager().getFragments().get(0);
        pager = (ZYViewPager) container.getView().findViewById(R.id.Id_shelf_container_viewPage);
    }

    private static long addBook(String name) {
        return DBAdapter.getInstance().insertBook(new BookshelfItem.Builder().bookName(name).type(1).build());
    }

    /**
     * Advances the main looper by the given time, running posted tasks that fall due; idle(0) runs
     * only what is due now.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Up to 100 rounds of a 20 ms sleep plus a looper run, about two seconds, before the final
     * assertion fails.
     */
    private static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle(0);
        }
        assertTrue(done.getAsBoolean());
    }

    private BaseFAVFragment showPage(int index) {
        // false skips the smooth scroll; idling lets the new page attach before the current
        // fragment is read.
        pager.setCurrentItem(index, false);
        idle(0);
        return (BaseFAVFragment) container.getCurrentFragment();
    }

    private static GridView grid(View root) {
        // The grid is the first child of the shelf's grid container.
        return (GridView) ((android.view.ViewGroup) root.findViewById(R.id.shelf_grid_container)).getChildAt(0);
    }

    private static BookImageView cell(GridView grid, String name) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            BookImageView cell = (BookImageView) grid.getChildAt(i);
            // Cells are matched by content description, which carries the shown name, for example
            // "文件夹1" for a folder.
            if (name.equals(cell.getContentDescription().toString())) {
                return cell;
            }
        }
        // An unknown name fails the test at once instead of returning null.
        throw new AssertionError("no cell " + name);
    }

    private static void longClick(GridView grid, View cell) {
        // The listener is called directly, with the child's index as position and 0 as id.
        grid.getOnItemLongClickListener().onItemLongClick(grid, cell, grid.indexOfChild(cell), 0);
        idle(0);
    }

    /** A drag that starts and ends on the target, as Android delivers it. */
    private static void drop(View target) throws Exception {
        // A view receives ACTION_DROP only after DRAG_STARTED, so the start is always sent first.
        target.dispatchDragEvent(dragEvent(DragEvent.ACTION_DRAG_STARTED));
        target.dispatchDragEvent(dragEvent(DragEvent.ACTION_DROP));
    }

    private static DragEvent dragEvent(int action) throws Exception {
        // DragEvent.obtain is reached by reflection. The parameter types must match its signature
        // exactly or the lookup fails. All coordinates are 0 and there is no clip data.
        return ReflectionHelpers.callStaticMethod(DragEvent.class, "obtain",
                ClassParameter.from(int.class, action), ClassParameter.from(float.class, 0f),
                ClassParameter.from(float.class, 0f), ClassParameter.from(float.class, 0f),
                ClassParameter.from(float.class, 0f), ClassParameter.from(int.class, 0),
                ClassParameter.from(Object.class, null), ClassParameter.from(ClipDescription.class, null),
                ClassParameter.from(ClipData.class, null), ClassParameter.from(SurfaceControl.class, null),
                ClassParameter.from(Class.forName("com.android.internal.view.IDragAndDropPermissions"), null),
                ClassParameter.from(boolean.class, false));
    }

    @Test
    public void containerShowsItsPagesAndFollowsTheGate() {
        // With the short-play gate open there are three pages: shelf, history and dramas.
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(showPage(0) instanceof BookShelfFragment);
        pager.setCurrentItem(1, false);
        idle(0);
        assertTrue(container.getCurrentFragment() instanceof ReadHistoryFragment);
        // The manage button stays visible on the history page.
        assertEquals(View.VISIBLE, container.getView().findViewById(R.id.Id_shelf_menu_manager).getVisibility());
        assertTrue(showPage(2) instanceof SerialFAVFragment);

        // Turning the flag off and updating the gate removes the drama page, leaving 2 pages with
        // history current.
        SPHelper.getInstance().setBoolean(ABTestUtil.KEY_SHORT_PLAY, false);
        ShortPlayUtil.INSTANCE.updateShortPlayShowStatus();
        idle(0);
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(container.getCurrentFragment() instanceof ReadHistoryFragment);

        // The first argument switches pager scrolling, 0 locking it and 1 unlocking it.
        APP.sendMessage(920046, 0, 0);
        idle(0);
        assertFalse(pager.canScroll());
        APP.sendMessage(920046, 1, 0);
        idle(0);
        assertTrue(pager.canScroll());
    }

    @Test
    public void gateFollowsTheAbFlagAndTheWholeUserNamesListed() {
        SPHelper.getInstance().setBoolean(ABTestUtil.KEY_SHORT_PLAY, false);
        ShortPlayUtil.INSTANCE.updateShortPlayShowStatus();
        assertFalse(ShortPlayUtil.INSTANCE.isShowShortPlay());
        // The user name 12 is only part of the listed 123, and the gate stays shut, so whole names
        // must match.
        Account.getInstance().setUserName("12");
        SPHelper.getInstance().setString("sp_key_open_shortplay_by_toufang", ",123");
        ShortPlayUtil.INSTANCE.updateShortPlayShowStatus();
        assertFalse(ShortPlayUtil.INSTANCE.isShowShortPlay());
        // Appends ",12" to the list, giving ",123,12", which opens the gate for this user.
        ShortPlayUtil.INSTANCE.setHasOpenShortPlayByTouFang();
        assertEquals(",123,12", SPHelper.getInstance().getString("sp_key_open_shortplay_by_toufang", ""));
        assertTrue(ShortPlayUtil.INSTANCE.isShowShortPlay());
        // Resets the user name so later tests do not see it.
        Account.getInstance().setUserName(null);
    }

    @Test
    public void shelfListsBooksAndEditModeDeletesTheSelection() throws Exception {
        addBook("A");
        addBook("B");
        BaseFAVFragment page = showPage(0);
        // onResume is called directly to make the page load the books just inserted.
        page.onResume();
        idle(0);
        GridView grid = grid(page.getView());
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("B", cell(grid, "B").getItem().book.mName);

        // A long click enters edit mode with A selected, gives the title for one selected book,
        // and locks the pager.
        longClick(grid, cell(grid, "A"));
        assertTrue(page.isEditMode());
        assertEquals("已选择1本", ((TextView) page.getView().findViewById(R.id.shelf_edit_title)).getText().toString());
        assertFalse(pager.canScroll());
        page.getView().findViewById(R.id.shelf_edit_delete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirms the delete dialog; the deletion finishes asynchronously, hence the wait for one
        // cell.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> grid.getAdapter().getCount() == 1);
        // A second of looper time lets edit mode end, after which the title is removed and the
        // bottom bar is gone.
        idle(1000);
        assertFalse(page.isEditMode());
        assertTrue(pager.canScroll());
        assertNull(page.getView().findViewById(R.id.shelf_edit_title));
        assertEquals(View.GONE, page.getView().findViewById(R.id.shelf_edit_bottom).getVisibility());
    }

    @Test
    public void draggingBooksMakesAFolderAndBackOut() throws Exception {
        long a = addBook("A");
        long b = addBook("B");
        addBook("C");
        BaseFAVFragment page = showPage(0);
        page.onResume();
        idle(0);
        GridView grid = grid(page.getView());
        // The first long click enters edit mode with A selected; the second, on the selected book,
        // starts dragging it.
        longClick(grid, cell(grid, "A"));
        longClick(grid, cell(grid, "A"));
        // After 300 ms the edit bars are hidden for the drag.
        idle(300);
        // while books are dragged the edit bars are hidden, edit mode goes on
        assertEquals(View.INVISIBLE, page.getView().findViewById(R.id.shelf_edit_bottom).getVisibility());
        assertTrue(page.isEditMode());
        BookImageView target = cell(grid, "B");
        // Dropping onto B puts A and B in the new folder "文件夹1", and the target reports two pushed
        // books.
        drop(target);
        waitFor(() -> target.getPushFolderBookCount() == 2);
        assertEquals("文件夹1", DBAdapter.getInstance().queryShelfItemClassById(a));
        assertEquals("文件夹1", DBAdapter.getInstance().queryShelfItemClassById(b));
        idle(1000);
        // A and B are now one folder cell beside C, so 2 cells remain and edit mode has ended.
        assertEquals(2, grid.getAdapter().getCount());
        assertFalse(page.isEditMode());

        BookImageView folder = cell(grid, "文件夹1");
        // Clicking the folder cell opens its panel with its own grid.
        grid.performItemClick(folder, grid.indexOfChild(folder), 0);
        idle(0);
        android.view.ViewGroup folderGridContainer = page.getView().findViewById(R.id.shelf_folder_grid_container);
        GridView folderGrid = (GridView) folderGridContainer.getChildAt(0);
        longClick(folderGrid, cell(folderGrid, "A"));
        longClick(folderGrid, cell(folderGrid, "B"));
        // dropped outside the folder's panel
        drop((View) folderGridContainer.getParent().getParent());
        waitFor(() -> folder.getPushFolderBookCount() == 2);
        // The moved book's class returns to CLASS_SHELF.
        assertEquals(DBAdapter.CLASS_SHELF, DBAdapter.getInstance().queryShelfItemClassById(a));
        idle(1000);
        // The folder is gone, leaving A, B and C as 3 cells, and the folder name view is removed.
        assertEquals(3, grid.getAdapter().getCount());
        assertNull(page.getView().findViewById(R.id.shelf_folder_name));
    }

    @Test
    public void dramasAreSavedListedAndBatchEditedFromTheManageButton() throws Exception {
        ShortPlayItem item = new ShortPlayItem();
        item.dramaId = 42;
        item.dramaName = "Drama";
        item.totalCount = 30;
        item.playOrder = 3;
        long before = System.currentTimeMillis();
        // Conversion stamps the row's update time with the current time, so it is no earlier than
        // before.
        BookshelfItem row = ShortPlayConvertKtKt.toBookshelfItem(item);
        assertTrue(row.mUpdateTime >= before);
        ShortPlayUtil.INSTANCE.addShortPlayToShelf(row);
        assertTrue(ShortPlayUtil.INSTANCE.isExistInShortPlayShelf("42"));

        // Page 2 is the drama page that lists the saved row.
        BaseFAVFragment page = showPage(2);
        page.onResume();
        idle(0);
        GridView grid = grid(page.getView());
        assertEquals(1, grid.getAdapter().getCount());
        idle(1000);
        // The container's manage button enters edit mode on the current page, titled for choosing
        // dramas while nothing is selected.
        container.getView().findViewById(R.id.Id_shelf_menu_manager).performClick();
        idle(0);
        assertTrue(page.isEditMode());
        assertEquals("请选择短剧", ((TextView) page.getView().findViewById(R.id.shelf_edit_title)).getText().toString());

        // Selects the drama cell at position 0 before deleting.
        grid.performItemClick(cell(grid, "Drama"), 0, 0);
        page.getView().findViewById(R.id.shelf_edit_delete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !ShortPlayUtil.INSTANCE.isExistInShortPlayShelf("42"));
        // deleteDrama returns false both for an id already removed and for the non-numeric "x".
        assertFalse(ShortPlayUtil.INSTANCE.deleteDrama("42"));
        assertFalse(ShortPlayUtil.INSTANCE.deleteDrama("x"));
    }

    @Test
    public void aDramaOpensThePlayerAndIsRememberedForHistoryAndColdStart() throws Exception {
        ShortPlayItem item = new ShortPlayItem();
        item.dramaId = 7;
        item.dramaName = "Seven";
        item.playOrder = 2;
        // The drama is saved as a history entry and comes first in the history list.
        ShortPlayUtil.INSTANCE.updateShortPlayHistory(ShortPlayConvertKtKt.toReadHistoryModel(item));
        assertEquals("Seven", DBAdapter.getInstance().queryHistory().get(0).bookName);
        // The cold-open file receives the drama id as bookId 7 and its play order as
        // currentChapIndex 2.
        ShortPlayUtil.INSTANCE.saveColdBookInfo(ShortPlayConvertKtKt.toReadHistoryModel(item));
        String cold = new String(Files.readAllBytes(new File(PATH.getColdOpenBookFilePath()).toPath()));
        assertTrue(cold.contains("\"bookId\":7") && cold.contains("\"currentChapIndex\":2"));

        ShortPlayUtil.INSTANCE.openShortPlayPage("7");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.torbedor.app.vod.scene.ui.guanyue.ShortPlayActivity", intent.getComponent().getClassName());
        // The id string "7" arrives as the int extra short_play_id.
        assertEquals(7, intent.getIntExtra("short_play_id", 0));
    }

    @Test
    public void databaseMissesGiveEmptyAnswers() {
        // Ids that do not exist give null, false, false and 0. CLASS_SHELF counts as a folder-type
        // shelf, while a folder name such as "文件夹1" does not.
        assertNull(DBAdapter.getInstance().queryShelfItemClassById(99L));
        assertFalse(DBAdapter.getInstance().queryDramaIdIsExist(99));
        assertFalse(DBAdapter.getInstance().delete2DramaID(99));
        assertEquals(0, DBAdapter.getInstance().queryFirstOrder());
        assertTrue(DBAdapter.isFolderTypeBookShelf(DBAdapter.CLASS_SHELF));
        assertFalse(DBAdapter.isFolderTypeBookShelf("文件夹1"));
    }
}
