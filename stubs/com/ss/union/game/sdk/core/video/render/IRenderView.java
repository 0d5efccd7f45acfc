package com.ss.union.game.sdk.core.video.render;

import android.content.Context;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

/**
 * Stand-in for the game-ad SDK's video render view: the view a player draws on, through its holder or its
 * surface, ready once the surface exists.
 */
public interface IRenderView {
    interface RenderViewCallback {
        void onSurfaceChanged(int width, int height);

        void onSurfaceAvailable();

        void onSurfaceDestroyed();
    }

    View createView(Context context);

    void setRenderViewCallback(RenderViewCallback callback);

    SurfaceHolder getSurfaceHolder();

    Surface getSurfaceTexture();

    boolean isReady();

    void setVideoSize(int width, int height);
}
