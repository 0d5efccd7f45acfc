/*
 * Shows the pendant on the library fragment after a load. A null pendant removes any existing
 * float container. Otherwise the float view is added and either shown at once or, for a
 * transform-dialog pendant not yet shown today, hidden while its image loads into
 * PendantImageListener.
 */
package com.torbedor.iReader.ui.fragment;

import android.graphics.Bitmap;
import android.view.View;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.fetcher.PendantInfo;

class TransformPendantRunnable implements Runnable {

	final ToolbarPendantListener listener;
	final PendantInfo            pendant;

	TransformPendantRunnable(ToolbarPendantListener listener, PendantInfo pendant) {
		this.listener = listener;
		this.pendant = pendant;
	}

	@Override
	public void run() {
		if (pendant == null) {
			if (listener.fragment.mFloatContainer != null) {
				listener.fragment.mRootView.removeView(listener.fragment.mFloatContainer);
			}
			return;
		}

		listener.fragment.addFloatView(listener.fragment.createOperateFloatView(pendant));

		if (pendant.isTransformDialog()) {
			// Compared by day with the time PendantImageListener saves, so the dialog appears at
			// most once per day.
			long lastShowTime = SPHelper.getInstance().getLong("dialog_to_pendant_show_time", 0);
			if (DATE.isSameDayOfMillis(PluginRely.getServerTimeOrPhoneTime(), lastShowTime)) {
				if (PluginRely.isDebuggable()) {
					LOG.D("TransformDialogToPendant", "展示挂件：今天已经显示过转挂件弹窗了，直接展示挂件,之前的展示时间：" + DATE.getDateYMDHMS(lastShowTime));
				}
				listener.fragment.onTransformDialogFail(pendant, "今天已经显示过转挂件弹窗了");
				listener.fragment.showFloatView();
				return;
			}

			// Kept invisible until PendantImageListener shows either the dialog or the float view.
			listener.fragment.mFloatContainer.setVisibility(View.INVISIBLE);
			PluginRely.loadImage(pendant.getImageUrl(), new PendantImageListener(this), 0, 0, Bitmap.Config.ARGB_8888);
		} else {
			if (PluginRely.isDebuggable()) {
				LOG.D("TransformDialogToPendant", "展示挂件：当前不是弹窗转挂件，直接展示");
			}
			listener.fragment.showFloatView();
		}
	}
}
