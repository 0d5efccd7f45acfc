/*
 * Shows the upload queue as a list, with an empty view when the queue is empty, and passes user
 * choices to WifiSendlistPresenter. The presenter sends whole lists through notifyDataSetChanged,
 * which also enables the clear menu item only for a non-empty list. Per-item changes go through
 * updateProgress and updateStatus, which touch only the on-screen row that getItemView finds by
 * its tag. Two dialogs, clear-all and upload-failure, call back into the presenter only for a
 * footer event of 11.
 */
package com.torbedor.iReader.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.batch.ui.view.EmptyView;
import com.torbedor.iReader.batch.ui.view.UploadStatusView;
import com.torbedor.iReader.local.fileindex.FileIndexItem;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.adapter.WifiSendlistAdapter;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.WifiSendlistPresenter;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

import java.util.List;

public class WifiSendlistFragment extends BaseFragment<WifiSendlistPresenter> {
    private RecyclerView mRecyclerView;
    private WifiSendlistAdapter mAdapter;
    private EmptyView mEmptyView;

    public WifiSendlistFragment() {
        setPresenter(new WifiSendlistPresenter(this));
    }

    /**
     * 获取上传队列列表Item View
     */
    private View getItemView(FileIndexItem uploadItem) {
        View view = null;
        if (mRecyclerView != null) {
            // Only attached children are searched, and tags are compared by reference, so an item
            // scrolled off screen, or an equal but different object, gives null.
            for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
                view = mRecyclerView.getChildAt(i);
                if (view.getTag() == uploadItem) {
                    return view;
                }
            }
        }
        return null;
    }

    @Override
    protected void initToolbar(View view) {
        super.initToolbar(view);
        mToolbar.setTitle("传输列表");
        mToolbar.inflateMenu(R.menu.menu_wifi_sendlist);
        mToolbar.getMenu().findItem(R.id.menu_wifisend_id).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The click is logged before the dialog opens, and returning true marks the menu
                // event as handled.
                ArrayMap<String, String> params = new ArrayMap<>();
                params.put("page_type", "upload_list");
                params.put("page_name", "上传列表");
                params.put("cli_res_type", "clear");
                BEvent.clickEvent(params, true, null);
                showClearDialog();
                return true;
            }
        });
    }

    // 显示清空列表dialog
    private void showClearDialog() {
        APP.showDialog(getResources().getString(R.string.wifi_client_upload_clear_title), getResources().getString(R.string.wifi_client_upload_clear_content), R.array.alert_btn_d, new IDefaultFooterListener() {
            @Override
            public void onEvent(int which, Object msg) {
                // Any footer value other than 11 closes the dialog without clearing.
                if (which == 11) {
                    mPresenter.onClickClear();
                }

            }
        }, null);
    }

    public void notifyDataSetChanged(List<FileIndexItem> list) {
        if (mToolbar.getMenu() != null && mToolbar.getMenu().findItem(R.id.menu_wifisend_id) != null) {//列表无数据时,menu不可点击
            mToolbar.getMenu().findItem(R.id.menu_wifisend_id).setEnabled(list != null && list.size() > 0);
        }

        // A null or empty list does not call setData, so the adapter keeps its previous rows while
        // the recycler view is hidden.
        if (list == null || list.size() == 0) {
            mEmptyView.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        } else {
            mEmptyView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            // The adapter is created once, from the first non-empty list; later lists replace its
            // data.
            if (mAdapter == null) {
                mAdapter = new WifiSendlistAdapter(getActivity(), mPresenter);
                mAdapter.setData(list);
                mRecyclerView.setAdapter(mAdapter);
            } else {
                mAdapter.setData(list);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent. No adapter is set here; it is attached with the first
        // non-empty list.
        View root = inflater.inflate(R.layout.wifi_sendlist, null);
        mRecyclerView = root.findViewById(R.id.wifi_send_recycle);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mEmptyView = root.findViewById(R.id.wifi_send_empty);
        mEmptyView.setEmptyText("暂无上传内容");
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public void showUploadFailDialog(String strFailed) {
        String title = getResources().getString(R.string.ask_tital);
        // The host must be an ActivityBase; if it has no controller, no dialog is shown.
        AlertDialogController alertDialogController = ((ActivityBase) getActivity()).getAlertDialogController();
        if (alertDialogController != null) {
            alertDialogController.showDialog(getActivity(), strFailed, title, R.array.shelf_sync_tip, false);
            // The listener is attached after showDialog, and only the 11 event reaches the
            // presenter.
            alertDialogController.setListenerResult(new IDefaultFooterListener() {

                @Override
                public void onEvent(int which, Object msg) {
                    if (which == 11) {
                        mPresenter.onClickKnowFail();

                    }
                }
            });
        }
    }

    // 更新文件大小
    public void updateProgress(FileIndexItem fileIndexItem) {
        View v = getItemView(fileIndexItem);
        if (v != null && v.findViewById(R.id.progress) != null) {
            // The text is the uploaded size and the total size, each formatted, joined by a slash.
            String fileSize = String.format("%s/%s", Util.getFileSizeFormatStr(fileIndexItem.mUploadSize), Util.getFileSizeFormatStr(fileIndexItem.mTotalSize));
            ((TextView) v.findViewById(R.id.progress)).setText(fileSize);
        }
    }

    // 上传状态
    public void updateStatus(FileIndexItem fileIndexItem) {
        View v = getItemView(fileIndexItem);
        if (v != null && v.findViewById(R.id.status) != null) {
            UploadStatusView view = v.findViewById(R.id.status);
            view.setStatus(fileIndexItem.mUploadStatus);
        }

        // The same progress field is overwritten with a status label, replacing the size text from
        // updateProgress; any status other than success or failure reads as waiting.
        if (v != null && v.findViewById(R.id.progress) != null) {
            TextView status = v.findViewById(R.id.progress);
            switch (fileIndexItem.mUploadStatus) {
                case FileIndexItem.STATUS_SUCCESS:
                    status.setText("传输成功");
                    break;
                case FileIndexItem.STATUS_FAIL:
                    status.setText("传输失败");
                    break;
                default:
                    status.setText("等待传输");
                    break;
            }
        }
    }
}
