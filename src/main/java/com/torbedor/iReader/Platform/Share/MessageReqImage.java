package com.torbedor.iReader.Platform.Share;

import android.graphics.Bitmap;

import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.tools.BitmapUtil;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.StringUtil;

public class MessageReqImage extends MessageReq {
    public String mImageURL;
    public String mImageURLTmp;

    public MessageReqImage() {
    }

    public Bitmap getImage() {
        Bitmap img = null;
        try {
            // With no location set, no loader is called.
            if (StringUtil.isEmpty(mImageURL))
                return null;
            if (isNet()) {
                return BitmapUtil.getBitmapFromUrl(mImageURL);
            }
            // Non-network locations, including ones isLocal would reject, still go through
            // VolleyLoader.
            img = VolleyLoader.getInstance().get(mImageURL, 0, 0);
        } catch (Exception e) {
        }
        // An exception in either path yields null.
        return img;
    }

    public boolean hasImage() {
        // An existing local file or an http(s) URL counts as an image; the remote URL is not
        // checked.
        return isLocal() || isNet();
    }

    public boolean isLocal() {
        return StringUtil.isEmpty(mImageURL) ? false : FILE.isExist(mImageURL);
    }

    public boolean isNet() {
        return StringUtil.isEmpty(mImageURL) ? false : mImageURL.startsWith("http://") || mImageURL.startsWith("https://");
    }

    public MessageReqImage(String title, String content, String summary, String pos,
                           String msgType, String imageURL, String linkUrl) {
        super(title, content, summary, pos, msgType);
        mImageURL = imageURL;
        // The copy keeps the starting value even if mImageURL is reassigned later.
        mImageURLTmp = mImageURL;
        mLinkUrl = linkUrl;
    }

    public String mLinkUrl;

    public MessageReqImage(String title, String content, String summary, String pos,
                           String msgType, String imageURL) {
        super(title, content, summary, pos, msgType);
        mImageURL = imageURL;
        mImageURLTmp = mImageURL;
    }
}
