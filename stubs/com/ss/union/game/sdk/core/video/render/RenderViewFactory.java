package com.ss.union.game.sdk.core.video.render;

import android.content.Context;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the game-ad SDK's choice of render view: a SurfaceView, whose holder is handed out while its
 * surface exists; setVideoSize sizes the view.
 */
public class RenderViewFactory {
    public static IRenderView create() {
        return new SurfaceRenderView();
    }

    private static class SurfaceRenderView implements IRenderView, SurfaceHolder.Callback {
        private SurfaceView mView;
        private RenderViewCallback mCallback;
        private boolean mReady;

        @Override
        public View createView(Context context) {
            mView = new SurfaceView(context);
            mView.getHolder().addCallback(this);
            return mView;
        }

        @Override
        public void setRenderViewCallback(RenderViewCallback callback) {
            mCallback = callback;
        }

        @Override
        public SurfaceHolder getSurfaceHolder() {
            return mReady ? mView.getHolder() : null;
        }

        /** A SurfaceView is drawn through its holder, never a surface of its own. */
        @Override
        public Surface getSurfaceTexture() {
            return null;
        }

        @Override
        public boolean isReady() {
            return mReady;
        }

        @Override
        public void setVideoSize(int width, int height) {
            ViewGroup.LayoutParams lp = mView.getLayoutParams();
            lp.width = width;
            lp.height = height;
            mView.setLayoutParams(lp);
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            mReady = true;
            if (mCallback != null) {
                mCallback.onSurfaceAvailable();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            if (mCallback != null) {
                mCallback.onSurfaceChanged(width, height);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            mReady = false;
            if (mCallback != null) {
                mCallback.onSurfaceDestroyed();
            }
        }
    }
}
