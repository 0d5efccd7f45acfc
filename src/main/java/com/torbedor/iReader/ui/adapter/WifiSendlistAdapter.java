/*
 * Binds FileIndexItem rows of the Wi-Fi transfer list and forwards each delete click to the
 * presenter with that row's item. The caller owns the list: setData replaces the reference without
 * notifying the RecyclerView, so the caller must refresh it afterwards.
 */
package com.torbedor.iReader.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.batch.ui.view.UploadStatusView;
import com.torbedor.iReader.local.fileindex.FileIndexItem;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.presenter.WifiSendlistPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the transfer list: name, sizes or final state, state dot, delete. Each row is tagged with its item.
 */
public class WifiSendlistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context mContext;
    private final WifiSendlistPresenter mPresenter;
    private List<FileIndexItem> mData = new ArrayList<>();

    public WifiSendlistAdapter(Context context, WifiSendlistPresenter presenter) {
        mContext = context;
        mPresenter = presenter;
    }

    public void setData(List<FileIndexItem> data) {
        mData = data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is made. Its views
        // are looked up again on every bind.
        return new RecyclerView.ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_wifi_send, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FileIndexItem item = mData.get(position);
        holder.itemView.setTag(item);
        ((TextView) holder.itemView.findViewById(R.id.name)).setText(item.mFileName);
        ((UploadStatusView) holder.itemView.findViewById(R.id.status)).setStatus(item.mUploadStatus);
        TextView progress = holder.itemView.findViewById(R.id.progress);
        // Success and failure show fixed texts. Any other state shows uploaded size over total
        // size, so 512 and 1536 bytes give "512B/1.5K".
        if (item.mUploadStatus == FileIndexItem.STATUS_SUCCESS) {
            progress.setText("传输成功");
        } else if (item.mUploadStatus == FileIndexItem.STATUS_FAIL) {
            progress.setText("传输失败");
        } else {
            progress.setText(Util.getFileSizeFormatStr(item.mUploadSize) + "/" + Util.getFileSizeFormatStr(item.mTotalSize));
        }
        // Set on every bind, so a recycled row's button deletes the item it now shows, not the one
        // it showed before.
        holder.itemView.findViewById(R.id.delete).setOnClickListener(v -> mPresenter.onClickDel(item));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mData == null ? 0 : mData.size();
    }
}
