/*
 * The shelf page fragment. onCreateView builds a grid from the subclass's adapter and view, and
 * onResume reloads rows from DBAdapter. Taps, long presses and drops move the page between Normal
 * and edit mode. The selection lives in the shared AdNativeImpl map, so refresh only redraws and
 * recounts. Deletes and moves run on other threads and come back through handleMessage or a
 * callback, both of which call loadData. An open folder is a second grid in a panel, which
 * loadData keeps in step with the data.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.coldread.ShortPlayUtil;
import com.torbedor.iReader.bookshelf.item.ShelfBookItem;
import com.torbedor.iReader.bookshelf.manager.DeleteThread;
import com.torbedor.iReader.bookshelf.manager.ShelfManager;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import callback.RestoreCallback;

/**
 * A page of the bookshelf: the shelf's cells from the database in a grid. A tap opens a folder, a book or a drama; a
 * long press enters edit mode, where taps select, the bottom bar deletes the selection, and a long press on a
 * selected book drags the selection onto a folder, onto another book (a new folder), or out of an open folder.
 * Subclasses choose what the page lists and its texts.
 */
public abstract class BaseFAVFragment extends BaseFragment {
    protected boolean mIsInitOperateFloatAd;
    /** Set while books are being moved; clearing it stops the move. */
    volatile boolean mIsLoading;
    /**
     * dismissEditTopBottomBarIfShow returns early while this is true.
     */
    boolean mEditTopBottomAnimationRun;
    /**
     * The bottom edit bar from the layout. The folder panel is inserted just before it, so the bar
     * stays drawn above the panel.
     */
    View mBottomLl;
    /**
     * Inflated on the first entry into edit mode and kept afterwards.
     */
    View mEditTopLayout;
    View mSortMenus;
    TextView mEditTitleLayout;

    private FrameLayout mRoot;
    private BookShelfGridAdapter mAdapter;
    /**
     * Normal means not editing; any other value counts as edit mode.
     */
    private ShelfMode mMode = ShelfMode.Normal;
    /**
     * The latest query result. It starts empty, so findFolder and confirmDelete still work before
     * the first load.
     */
    private List<ShelfBookItem> mItems = new ArrayList<>();
    private View mFolderPanel;
    private BookShelfGridAdapter mFolderAdapter;
    /**
     * The class name of the open folder, or null. loadData uses it to find the folder again in
     * fresh data.
     */
    private String mOpenFolder;
    /**
     * The folder cell that was tapped. A drop outside the panel passes it to the move as the
     * target.
     */
    private BookImageView mOpenFolderView;

    /**
     * A hook that runs on every resume, before any reload.
     */
    protected void enterPage() {
    }

    protected String getPage() {
        return APP.getString(R.string.bookshelf_tab_shelf);
    }

    protected String getPageType() {
        return "shelf";
    }

    public boolean isBookShelf() {
        return true;
    }

    protected boolean isListShelf() {
        return false;
    }

    protected BookShelfGridAdapter getAdapterGridList() {
        return new BookShelfGridAdapter(getActivity(), this, true);
    }

    protected ViewGridBookShelf getViewGridShelf() {
        return new ViewGridBookShelf(getActivity(), true);
    }

    /**
     * Leaves two vertical cover margins above the grid.
     */
    protected int getViewGridShelfTopMargin() {
        return CoverLayoutConfig.verticalMargin * 2;
    }

    /** Whether the page must read the database again when it shows. */
    protected boolean dataChange() {
        return true;
    }

    protected boolean isShowGridAd() {
        return false;
    }

    protected boolean isShowVideoBook() {
        return true;
    }

    protected String getDeleteDialogMsg() {
        return APP.getString(R.string.shelf_dialog_delete_msg);
    }

    protected String getDeleteDialogTitle() {
        return APP.getString(R.string.remove_book);
    }

    /**
     * The default delete reports to this fragment's handler, where handleMessage reloads the page.
     */
    protected DeleteThread getDeleteThread(boolean selectAll) {
        return new DeleteThread(getHandler(), selectAll, true);
    }

    protected String getSelectTitleString() {
        return getResources().getString(R.string.shelf_selected_none);
    }

    protected String getSelectString(int selectNumNotShelf) {
        // The count fills the string's format argument.
        return getResources().getString(R.string.shelf_fold_selected_num, selectNumNotShelf);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, because the fragment manager attaches the returned
        // root itself.
        mRoot = (FrameLayout) inflater.inflate(R.layout.bookshelf_fav_page, container, false);
        mAdapter = getAdapterGridList();
        ViewGridBookShelf grid = getViewGridShelf();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        params.topMargin = getViewGridShelfTopMargin();
        ((ViewGroup) mRoot.findViewById(R.id.shelf_grid_container)).addView(grid, params);
        setUpGrid(grid, mAdapter);
        mBottomLl = mRoot.findViewById(R.id.shelf_edit_bottom);
        mRoot.findViewById(R.id.shelf_edit_delete).setOnClickListener(v -> confirmDelete());
        mRoot.findViewById(R.id.shelf_edit_select_all).setOnClickListener(v -> selectAll());
        return mRoot;
    }

    private void setUpGrid(ViewGridBookShelf grid, BookShelfGridAdapter adapter) {
        grid.setAdapter(adapter);
        // The cast assumes the grid's adapter supplies BookImageView cells.
        grid.setOnItemClickListener((parent, view, position, id) -> onItemClick((BookImageView) view));
        grid.setOnItemLongClickListener((parent, view, position, id) -> onItemLongClick((BookImageView) view));
    }

    @Override
    public void onResume() {
        super.onResume();
        enterPage();
        // A subclass can skip the reload when nothing has changed; by default the page always
        // reloads.
        if (dataChange()) {
            loadData();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the flag when the view is torn down tells a running move to stop.
        mIsLoading = false;
    }

    /** Reads the page's cells from the database. */
    void loadData() {
        // The query flag is true for the drama page. After a drama load the data is marked clean,
        // so ShelfManager reports no change until someone sets the flag again.
        mItems = DBAdapter.getInstance().queryShelf(!isBookShelf());
        if (!isBookShelf()) {
            ShelfManager.getInstance().setDataChanged(false);
        }
        mAdapter.setItems(mItems);
        // An open folder is refilled from the new data, or closed when no folder of that name is
        // left, for example after all its books were moved out or deleted.
        if (mOpenFolder != null) {
            ShelfBookItem folder = findFolder(mOpenFolder);
            if (folder == null) {
                closeFolder();
            } else {
                mFolderAdapter.setItems(folder.folderBooks);
            }
        }
    }

    private ShelfBookItem findFolder(String name) {
        for (ShelfBookItem item : mItems) {
            // Only folders are matched, and the first folder whose name is equal wins.
            if (item.isFolder() && item.className.equals(name)) {
                return item;
            }
        }
        return null;
    }

    public boolean isEditMode() {
        return mMode != ShelfMode.Normal;
    }

    private void onItemClick(BookImageView view) {
        ShelfBookItem item = view.getItem();
        // Folders open even in edit mode. In edit mode a book tap toggles its selection; otherwise
        // the page type decides between opening a drama and opening a book.
        if (item.isFolder()) {
            openFolder(item, view);
        } else if (isEditMode()) {
            Map<Long, ShelfBookItem> selected = AdNativeImpl.getInstance().getDraggedItems();
            // remove returns the old entry when the book was already selected, so one call both
            // tests and unselects it. A null result means it was not selected, so it is added.
            if (selected.remove(item.id) == null) {
                AdNativeImpl.getInstance().putItem(item);
            }
            refresh();
        } else if (!isBookShelf()) {
            // A drama opens by its book id, while a book opens by its row id.
            ShortPlayUtil.INSTANCE.openShortPlayPage(String.valueOf(item.book.mBookID));
        } else {
            Activity_BookBrowser_TXT.open(getActivity(), item.id);
        }
    }

    private boolean onItemLongClick(BookImageView view) {
        ShelfBookItem item = view.getItem();
        if (item.isFolder()) {
            // Returning false leaves the press unconsumed, so folders are never dragged.
            return false;
        }
        if (!isEditMode()) {
            // The first long press only enters edit mode, with this book selected.
            changeStatus(ShelfMode.Edit_Normal, view, null);
        } else {
            // Later long presses select the book and start a system drag, with the item as local
            // state. The bars slide away during the drag.
            AdNativeImpl.getInstance().putItem(item);
            refresh();
            hideEditTopBottomBars();
            view.startDragAndDrop(null, new View.DragShadowBuilder(view), item, 0);
        }
        return true;
    }

    /** Books were dropped on a cell: a folder takes them; another book makes a new folder with them. */
    void onDropOnItem(BookImageView target) {
        ShelfBookItem item = target.getItem();
        // Ignored outside edit mode, and when the target is itself selected, so books cannot be
        // dropped onto the selection.
        if (!isEditMode() || AdNativeImpl.getInstance().getDraggedItems().containsKey(item.id)) {
            return;
        }
        if (item.isFolder()) {
            moveBooksToClass(item.className, target);
        } else if (isBookShelf()) {
            // The target book joins the selection, so it moves into the new folder along with the
            // dragged ones.
            AdNativeImpl.getInstance().putItem(item);
            int number = 1;
            // Finds the lowest number whose folder name is free: if the names for 1 and 2 exist,
            // the loop stops at 3.
            while (findFolder(getString(R.string.shelf_new_folder, number)) != null) {
                number++;
            }
            moveBooksToClass(getString(R.string.shelf_new_folder, number), target);
        }
    }

    private void moveBooksToClass(String className, BookImageView target) {
        // Set before the thread starts, so the task sees it. The callback reloads the page and
        // leaves edit mode.
        mIsLoading = true;
        new Thread(new MoveBooksToClassTask(this, className, target, () -> {
            loadData();
            dismissEditTopBottomBarIfShow();
        })).start();
    }

    /** Called by the move when it is done. */
    void dismissLoad() {
        mIsLoading = false;
    }

    private void refresh() {
        // Both grids are redrawn, since either may show selection marks.
        mAdapter.notifyDataSetChanged();
        if (mFolderAdapter != null) {
            mFolderAdapter.notifyDataSetChanged();
        }
        if (mEditTitleLayout != null) {
            int count = AdNativeImpl.getInstance().getDraggedItems().size();
            // With nothing selected the title shows the none text; otherwise, for example, 3
            // selected formats the count string with 3.
            mEditTitleLayout.setText(count == 0 ? getSelectTitleString() : getSelectString(count));
        }
    }

    private void openFolder(ShelfBookItem folder, BookImageView folderView) {
        // The name is kept rather than the object, because loadData replaces every item.
        mOpenFolder = folder.className;
        mOpenFolderView = folderView;
        mFolderPanel = LayoutInflater.from(getContext()).inflate(R.layout.bookshelf_folder_panel, mRoot, false);
        ((TextView) mFolderPanel.findViewById(R.id.shelf_folder_name)).setText(folder.className);
        ViewGridBookShelf grid = getViewGridShelf();
        ((ViewGroup) mFolderPanel.findViewById(R.id.shelf_folder_grid_container)).addView(grid);
        // The folder grid gets a fresh adapter of the same kind and the same listeners, so taps
        // and long presses inside it behave as they do on the shelf.
        mFolderAdapter = getAdapterGridList();
        setUpGrid(grid, mFolderAdapter);
        mFolderAdapter.setItems(folder.folderBooks);
        // a book dropped outside the folder's panel goes back to the shelf itself
        mFolderPanel.setOnDragListener((v, event) -> {
            if (event.getAction() == DragEvent.ACTION_DROP && isEditMode()) {
                // The shelf itself is the class named by bksh_all_class.
                moveBooksToClass(APP.getString(R.string.bksh_all_class), mOpenFolderView);
            }
            // Returning true accepts every drag event, so the panel keeps receiving them until the
            // drop.
            return true;
        });
        mFolderPanel.setOnClickListener(v -> dismissFolderAnimation(null, null));
        // The panel goes in just below the bottom bar in drawing order, so the edit bar stays
        // usable over an open folder.
        mRoot.addView(mFolderPanel, mRoot.indexOfChild(mBottomLl));
    }

    private void closeFolder() {
        BookSHUtil.removeFromParent(mFolderPanel);
        mFolderPanel = null;
        mFolderAdapter = null;
        mOpenFolder = null;
    }

    /** Closes the open folder, fading it out; then runs endAction. */
    public void dismissFolderAnimation(View target, Runnable endAction) {
        // With no folder open, nothing happens and endAction is never run.
        if (mFolderPanel == null) {
            return;
        }
        Animation fade = new AlphaAnimation(1, 0);
        fade.setDuration(200);
        fade.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The panel is removed only after the fade, so it stays visible while it fades
                // out.
                closeFolder();
                if (endAction != null) {
                    endAction.run();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mFolderPanel.startAnimation(fade);
    }

    /**
     * Enters edit mode with the cell's book selected (a cell with no book selects nothing), showing the edit bars and
     * locking the pager; Normal leaves edit mode.
     */
    public void changeStatus(ShelfMode mode, BookImageView view, RestoreCallback callback) {
        if (mode == ShelfMode.Normal) {
            restoreNormal(callback);
            return;
        }
        // The selection is cleared only when entering from Normal, so a repeated call while
        // editing keeps the books already picked.
        if (!isEditMode()) {
            AdNativeImpl.getInstance().getDraggedItems().clear();
        }
        mMode = mode;
        // Folders and empty cells are never added to the selection.
        if (view != null && view.getItem() != null && !view.getItem().isFolder()) {
            AdNativeImpl.getInstance().putItem(view.getItem());
        }
        if (mEditTopLayout == null) {
            mEditTopLayout = LayoutInflater.from(getContext()).inflate(R.layout.bookshelf_edit_top, mRoot, false);
            mEditTitleLayout = mEditTopLayout.findViewById(R.id.shelf_edit_title);
            mEditTopLayout.findViewById(R.id.shelf_edit_done).setOnClickListener(v -> dismissEditTopBottomBarIfShow());
            mRoot.addView(mEditTopLayout);
        }
        mEditTopLayout.setVisibility(View.VISIBLE);
        mBottomLl.setVisibility(View.VISIBLE);
        // Any pending 920046 is removed before a new one is sent, so at most one waits in the
        // queue.
        APP.removeMessage(920046);
        APP.sendMessage(920046, 0, 0);
        refresh();
    }

    private Animation slide(boolean top, boolean out, Animation.AnimationListener listener) {
        // Offsets are in the view's own height: the top bar moves up by one, the bottom bar down
        // by one. Sliding out runs from 0 to the offset; sliding in runs from the offset back to
        // 0.
        float offScreen = top ? -1 : 1;
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, out ? 0 : offScreen, Animation.RELATIVE_TO_SELF, out ? offScreen : 0);
        animation.setDuration(200);
        animation.setAnimationListener(listener);
        return animation;
    }

    /** Hides the edit bars while books are dragged; edit mode goes on. */
    private void hideEditTopBottomBars() {
        // Both bars slide out for the drag.
        mBottomLl.startAnimation(slide(false, true, new EditTopBottomAnimationListener(this, true, null)));
        mEditTopLayout.startAnimation(slide(true, true, new EditTopLayoutAnimationListener(this, true)));
    }

    /** Leaves edit mode: the edit bars slide out, then the page is back to normal and the pager unlocked. */
    public void dismissEditTopBottomBarIfShow() {
        // Returns when not editing, or while a slide-out already runs, so a second set of
        // animations is never started.
        if (!isEditMode() || mEditTopBottomAnimationRun) {
            return;
        }
        mBottomLl.startAnimation(slide(false, true, new EditTopBottomAnimationListener(this, false, null)));
        // The top bar exists only once changeStatus has inflated it.
        if (mEditTopLayout != null) {
            mEditTopLayout.startAnimation(slide(true, true, new EditTopLayoutAnimationListener(this, false)));
        }
    }

    /** Back in normal mode: nothing selected, no edit bars. */
    void restoreNormal(RestoreCallback callback) {
        mMode = ShelfMode.Normal;
        // Clears the shared selection, so no other page sees books picked here.
        AdNativeImpl.getInstance().getDraggedItems().clear();
        mBottomLl.setVisibility(View.GONE);
        refresh();
        if (callback != null) {
            callback.onRestore();
        }
    }

    private void selectAll() {
        // Inside an open folder only that folder's books are selected. findFolder finds it as long
        // as loadData keeps mOpenFolder in step with the data.
        for (ShelfBookItem item : mOpenFolder != null ? findFolder(mOpenFolder).folderBooks : mItems) {
            if (!item.isFolder()) {
                AdNativeImpl.getInstance().putItem(item);
            }
        }
        refresh();
    }

    private void confirmDelete() {
        int count = AdNativeImpl.getInstance().getDraggedItems().size();
        // With nothing selected, no dialog opens.
        if (count == 0) {
            return;
        }
        int books = 0;
        for (ShelfBookItem item : mItems) {
            // Counts every book, including those inside folders. For example, 3 loose books and a
            // folder of 2 give 5, and 5 selected means all is passed to the delete.
            books += item.isFolder() ? item.folderBooks.size() : 1;
        }
        boolean all = count == books;
        new AlertDialog.Builder(requireContext()).setTitle(getDeleteDialogTitle()).setMessage(getDeleteDialogMsg())
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> getDeleteThread(all).start())
                .show();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // The delete is done: reload and leave edit mode. Every other message goes to the base
        // fragment.
        if (msg.what == DeleteThread.MSG_DELETE_DONE) {
            loadData();
            dismissEditTopBottomBarIfShow();
            return true;
        }
        return super.handleMessage(msg);
    }

    @Override
    public boolean onBackPress() {
        // Back first leaves edit mode, then closes a folder. Returning true marks it consumed, so
        // ActivityBase takes no further step.
        if (isEditMode()) {
            dismissEditTopBottomBarIfShow();
            return true;
        }
        if (mFolderPanel != null) {
            dismissFolderAnimation(null, null);
            return true;
        }
        return false;
    }

    /** The shelf tab was tapped again: show the shelf afresh from its top. */
    public void onTabClickToShelf() {
        loadData();
    }

    /** Another main tab was tapped: close the open folder and leave edit mode. */
    public void onMainTabOtherClick() {
        // The folder closes with its fade, and edit mode is left on its own, whichever of the two
        // is active.
        dismissFolderAnimation(null, null);
        dismissEditTopBottomBarIfShow();
    }
}
