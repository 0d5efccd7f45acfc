/*
 * Shows the stored history as a plain text list, rebuilt from the database on every resume and
 * every mode change. mModels and the list rows share one order, so a tapped or ticked position
 * indexes the model directly. Management mode switches the list to multiple choice and shows the
 * delete button. Deleting gathers the ticked rows, removes them from the database and leaves the
 * mode, which reloads the list. The manage message and the back press enter and leave the mode.
 */
package com.torbedor.iReader.read.history.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.bookshelf.coldread.ShortPlayUtil;
import com.torbedor.iReader.bookshelf.item.BookshelfItem;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The history of books read and dramas watched, latest first. The manage button (message 920055) enters
 * management mode, where the ticked entries can be deleted.
 */
public class ReadHistoryFragment extends BaseFragment {
    private ListView mList;
    private View mDelete;
    private List<ReadHistoryModel> mModels = new ArrayList<>();
    private boolean mMgrMode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.read_history_page, container, false);
        mList = root.findViewById(R.id.read_history_list);
        mDelete = root.findViewById(R.id.read_history_delete);
        mDelete.setOnClickListener(v -> deleteChecked());
        mList.setOnItemClickListener((parent, view, position, id) -> {
            if (!mMgrMode) {
                // Outside management mode a tap opens the entry; inside it the list's choice mode
                // turns the tap into a tick.
                open(mModels.get(position));
            }
        });
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        notifyAdapter();
    }

    /** Reads the history again. */
    public void notifyAdapter() {
        // Before onCreateView has run there is no list to fill, so an outside call does nothing.
        if (mList == null) {
            return;
        }
        // Replacing mModels with the fresh query keeps each position aligned with the rows built
        // below.
        mModels = DBAdapter.getInstance().queryHistory();
        List<String> rows = new ArrayList<>();
        for (ReadHistoryModel model : mModels) {
            // a drama keeps its episode's number (from 1), a book its chapter's index (from 0)
            rows.add(getString(R.string.read_history_row, model.bookName,
                    model.type == BookshelfItem.TYPE_DRAMA ? model.chapIndex : model.chapIndex + 1));
        }
        // Management mode uses a row layout with tick boxes; otherwise each row is plain text.
        mList.setAdapter(new ArrayAdapter<>(requireContext(), mMgrMode ? android.R.layout.simple_list_item_multiple_choice
                : android.R.layout.simple_list_item_1, rows));
    }

    /** Opens an entry: a drama in the player at its episode, a book (its shelf row) in the reader. */
    private void open(ReadHistoryModel model) {
        if (model.type == BookshelfItem.TYPE_DRAMA) {
            ShortPlayUtil.INSTANCE.openShortPlayPage(model.bookId);
        } else {
            // A book entry's bookId must parse as a long here, or parseLong throws.
            Activity_BookBrowser_TXT.open(getActivity(), Long.parseLong(model.bookId));
        }
    }

    public boolean isInMgrMode() {
        return mMgrMode;
    }

    private void setMgrMode(boolean mgrMode) {
        // mMgrMode is set first because notifyAdapter chooses the row layout from it.
        mMgrMode = mgrMode;
        mList.setChoiceMode(mgrMode ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_NONE);
        mDelete.setVisibility(mgrMode ? View.VISIBLE : View.GONE);
        notifyAdapter();
    }

    public void exitMgrMode() {
        setMgrMode(false);
    }

    private void deleteChecked() {
        List<ReadHistoryModel> checked = new ArrayList<>();
        for (int i = 0; i < mModels.size(); i++) {
            if (mList.isItemChecked(i)) {
                checked.add(mModels.get(i));
            }
        }
        DBAdapter.getInstance().deleteHistory(checked);
        // Leaving the mode reloads the list from the database, so the deleted rows disappear.
        exitMgrMode();
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 920055) {
            setMgrMode(true);
            return true;
        }
        // Any other message goes to the base fragment.
        return super.handleMessage(msg);
    }

    @Override
    public boolean onBackPress() {
        if (mMgrMode) {
            exitMgrMode();
            return true;
        }
        // Outside management mode, false lets the back press go on as usual.
        return false;
    }
}
