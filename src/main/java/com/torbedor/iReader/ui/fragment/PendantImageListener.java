/*
 * Finishes the transform-dialog path that TransformPendantRunnable starts once the pendant image
 * load ends. Both outcomes store the current server-or-phone time under the key that
 * TransformPendantRunnable reads to allow the dialog once per day. A failed load therefore also
 * uses up that day's attempt.
 */
package com.torbedor.iReader.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.cache.glide.ZyImageLoaderListener;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;

class PendantImageListener implements ZyImageLoaderListener {

    final TransformPendantRunnable runnable;

    PendantImageListener(TransformPendantRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onError(Exception e, String url, Drawable errorDrawable) {
        SPHelper.getInstance().setLong("dialog_to_pendant_show_time", PluginRely.getServerTimeOrPhoneTime());
        if (PluginRely.isDebuggable()) {
            LOG.D("TransformDialogToPendant", "展示挂件：onError 图片加载失败了，直接显示悬浮挂件");
        }
        // On failure the fragment is told why, and the pendant is shown as a plain float view
        // instead.
        runnable.listener.fragment.onTransformDialogFail(runnable.pendant, "图片加载失败了");
        runnable.listener.fragment.showFloatView();
    }

    @Override
    public void onResponse(Bitmap bitmap, String url, boolean isImmediate) {
        SPHelper.getInstance().setLong("dialog_to_pendant_show_time", PluginRely.getServerTimeOrPhoneTime());
        // If the fragment declines to show the dialog, fall back to the float view.
        if (!runnable.listener.fragment.showTransformPendantDialog(bitmap, runnable.pendant)) {
            if (PluginRely.isDebuggable()) {
                LOG.D("TransformDialogToPendant", "展示挂件：直接显示悬浮挂件");
            }
            runnable.listener.fragment.showFloatView();
        }
    }
}
