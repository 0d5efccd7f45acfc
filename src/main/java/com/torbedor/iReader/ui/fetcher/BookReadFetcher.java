/*
 * Requests VIP data for one book chapter and reports the outcome through the LoadCallback given at
 * construction. requestVipInfo builds the URL from the book and chapter ids and sends it over an
 * HttpChannel. A response body counts as success only when its JSON has code 0, and then the whole
 * body is mapped to a VipBean. Any other code, unparseable JSON or a channel error ends in
 * onLoadFail, and other event types are ignored.
 */
package com.torbedor.iReader.ui.fetcher;

import android.text.TextUtils;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.JsonHelper;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书籍章节的会员信息
 */
public class BookReadFetcher {
    public static final String BOOK_READ_URL = URL.URL_BASE_PHP + "/zybk/api/book/read";
    /**
     * May be null; every use below is guarded, so a null callback just drops the result.
     */
    private LoadCallback callback;

    public BookReadFetcher(LoadCallback callback) {
        this.callback = callback;
    }

    /**
     * 构建url
     */
    private String buildUrl(String bookId, String chapterId) {
        StringBuilder urlBuilder = new StringBuilder(BOOK_READ_URL);
        urlBuilder.append("?bid=");
        urlBuilder.append(bookId);
        urlBuilder.append("&chapterId=");
        // A null or empty chapterId is written as nothing, so bookId 12 with no chapter gives
        // ...?bid=12&chapterId= before appendURLParam adds its parameters.
        chapterId = TextUtils.isEmpty(chapterId) ? "" : chapterId;
        urlBuilder.append(chapterId);
        return URL.appendURLParam(urlBuilder.toString());
    }

    /**
     * Returns null instead of throwing when the body can't be mapped, so onLoadSuccess can receive
     * null.
     */
    private VipBean parseVip(String content) {
        VipBean vip = null;
        try {
            vip = JsonHelper.fromJson(content, VipBean.class);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return vip;
    }

    public void requestVipInfo(String bookId, String chapterId) {

        HttpChannel httpChannel = new HttpChannel();
        httpChannel.setOnHttpEventListener(new OnHttpEventListener() {

            @Override
            public void onHttpEvent(AbsHttpChannel channel, int msgType, Object msgObj) {
                switch (msgType) {
                    case HttpChannel.EVENT_BODY: {// 加载成功
                        final String result = (String) msgObj;
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // A missing code reads as -1 and is treated as a failure, like any
                            // non-zero code.
                            int code = jsonObject.optInt("code", -1);
                            if (code == 0) {
                                // The full body, not a sub-object, is mapped into VipBean.
                                VipBean vip = parseVip(result);
                                if (callback != null) {
                                    callback.onLoadSuccess(vip);
                                }
                            } else {
                                if (callback != null) {
                                    callback.onLoadFail();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (callback != null) {
                                callback.onLoadFail();
                            }
                        }
                    }
                    break;

                    case HttpChannel.EVENT_ERROR: {// 加载失败

                        if (callback != null) {
                            callback.onLoadFail();
                        }
                    }

                }
            }
        });

        String url = buildUrl(bookId, chapterId);
        httpChannel.getUrlString(url, 2, 1);

    }


    public interface LoadCallback {
        void onLoadSuccess(VipBean vip);

        void onLoadFail();
    }
}
