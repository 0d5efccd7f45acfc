/*
 * Works for the reading screen it was made with, reading the book name, book id and Activity from
 * it. VIP state is fetched once per chapter through BookReadFetcher into mChapterVip, and the VIP
 * purchase page and the share sheet are opened from here. Read orders are fetched synchronously by
 * a static method and kept in the shared mCacheReadOrders. That map is concurrent because the
 * fetch runs off the main thread.
 */
package com.torbedor.iReader.ui.presenter;

import com.torbedor.iReader.ui.fetcher.BookReadFetcher;
import com.torbedor.iReader.ui.fetcher.VipBean;


import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.Platform.Share.MessageReqBook;
import com.torbedor.iReader.Platform.Share.UIShareCard;
import com.torbedor.iReader.Entrance.WebJumpUtil;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.serializedEpub.bean.FeePreInfo;
import com.torbedor.iReader.core.serializedEpub.bean.ReadOrder;
import com.torbedor.iReader.read.ui.BookBrowserFragment;
import com.torbedor.iReader.tools.NetUtil;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import w8.VipUrlConfig;

/**
 * The reading screen's dealings with the server: VIP, sharing, and the read orders of fee chapters.
 */
public class BookBrowserPresenter extends FragmentPresenter<BookBrowserFragment> {
    /** Read orders fetched, by book id followed by chapter id. */
    public static final Map<String, ReadOrder> mCacheReadOrders = new ConcurrentHashMap<>();
    public static final int FEE_UNIT_BOOK = 10;
    public static final int FEE_UNIT_CHAPTER = 20;

    /** How the book is sold: by chapter or whole. */
    public int mFeeUnit = FEE_UNIT_CHAPTER;

    public BookBrowserPresenter(BookBrowserFragment view) {
        super(view);
    }

    /** The server's VIP answer for the chapter read now (null until it comes). */
    public VipBean mChapterVip;
    /**
     * The "bookId:chapterId" key of the last fetch made, or null after a failure.
     */
    private String mVipChapterKey;

    /** Fetches the chapter's VIP answer once per chapter (again after a failure). */
    public void fetchChapterVip(String bookId, int chapterId) {
        // Example: book "100" with chapter 7 gives "100:7". A repeat call with the same key
        // returns here, even while that fetch is still running.
        String key = bookId + ":" + chapterId;
        if (key.equals(mVipChapterKey)) {
            return;
        }
        mVipChapterKey = key;
        new BookReadFetcher(new BookReadFetcher.LoadCallback() {
            @Override
            public void onLoadSuccess(VipBean vip) {
                mChapterVip = vip;
            }

            @Override
            public void onLoadFail() {
                // Clearing the key lets the next call for the same chapter fetch again.
                mVipChapterKey = null;
            }
        }).requestVipInfo(bookId, String.valueOf(chapterId));
    }

    /** Opens the page where the user buys VIP. */
    public void fetchVipBuy() {
        WebJumpUtil.openUrl(getView().getActivity(), URL.appendURLParamNoSign(VipUrlConfig.myVipUrl), false, false);
    }

    /** Shares the book: the share sheet sends it to another app or exports it to the user's note service. */
    public void share() {
        String name = getView().getBookName();
        // The shared link points at the book's page on URL_BASE_PHP, carrying the book id.
        MessageReqBook req = new MessageReqBook(name, getView().getString(R.string.share_book_text, name), name, "阅读页-菜单",
                "book", URL.URL_BASE_PHP + "/book?bookId=" + getView().getBookId(), null, null);
        req.mShareType = UIShareCard.ShareContentType.BOOK;
        req.mBookName = name;
        req.setBookId(getView().getBookId());
        UIShareCard.show(getView().getActivity(), req);
    }

    /** Fetches and keeps the read order of a chapter; call it off the main thread. Null when the server has none. */
    public static ReadOrder fetchReadOrder(String bookId, int chapterId) {
        String body = NetUtil.get(URL.URL_BASE_PHP + "/fee/order?bookId=" + bookId + "&chapterId=" + chapterId);
        if (body == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(body);
            ReadOrder order = new ReadOrder();
            // getInt throws when bookId is missing or not a number, and the catch turns that into
            // null. Price and autoBuySwitch default to 0 and false.
            order.mBookId = json.getInt("bookId");
            order.mChapterId = chapterId;
            order.mFeePreInfo = new FeePreInfo();
            order.mFeePreInfo.mPrice = json.optInt("price");
            order.mFeePreInfo.mAutoBuySwitch = json.optBoolean("autoBuySwitch");
            // The key joins the two ids with no separator: book "100" and chapter 7 give "1007".
            // Only successful parses are stored, and this method never reads the map.
            mCacheReadOrders.put(bookId + chapterId, order);
            return order;
        } catch (Exception e) {
            return null;
        }
    }
}
