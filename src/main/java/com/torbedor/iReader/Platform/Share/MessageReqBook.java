/*
 * Book share request that adds a book name, an author and a local file path to MessageReqLink's
 * link and image fields.
 */
package com.torbedor.iReader.Platform.Share;

import android.graphics.Bitmap;

import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.StringUtil;

public class MessageReqBook extends MessageReqLink {
    public String mBookName;
    public String mAuthor;
    public String mFilePath;

    public MessageReqBook(String title, String content, String summary, String pos, String msgType,
                          String url, String imageURL, String filePath) {
        super(title, content, summary, pos, msgType, url, imageURL);
        mFilePath = filePath;
    }

    @Override
    public Bitmap getImage() {
        // Only delegates to MessageReqLink.
        return super.getImage();
    }

    public boolean hasFile() {
        // True only when a path is set and FILE reports that it exists.
        return StringUtil.isEmpty(mFilePath) ? false : FILE.isExist(mFilePath);
    }

}
