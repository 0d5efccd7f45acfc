/*
 * A row whose icon can be loaded from a url through VolleyLoader; the loaded bitmap replaces the
 * row's icon.
 */
package com.torbedor.iReader.ui.view.discover;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.ui.view.widget.ItemLineView;

/**
 * A row of the Discover page, whose icon may come from an address.
 */
public class DiscoverItemLineView extends ItemLineView {
    public DiscoverItemLineView(Context context) {
        super(context);
    }

    /** Loads the icon; the one set before shows until it comes. */
    public void setIconUrl(String url) {
        // Load errors are ignored, so the icon set before stays in place.
        VolleyLoader.getInstance().get(url, url, new ImageListener() {
            @Override
            public void onErrorResponse(ErrorVolley error) {
            }

            @Override
            public void onResponse(ImageContainer container, boolean isImmediate) {
                // Every response replaces the icon; isImmediate is not checked, so a reply served
                // at once sets the icon the same way.
                setIcon(new BitmapDrawable(getResources(), container.getBitmap()));
            }
        }, 0, 0, Bitmap.Config.ARGB_8888);
    }
}
