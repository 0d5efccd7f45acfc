package com.torbedor.iReader.ui.presenter;

import android.content.Intent;

import com.chaozh.iReaderFree.R;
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

    /** Opens the page where the user buys VIP. */
    public void fetchVipBuy() {
        WebJumpUtil.openUrl(getView().getActivity(), URL.appendURLParamNoSign(VipUrlConfig.myVipUrl), false, false);
    }

    /** Shares the book through the apps that can send text. */
    public void share() {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, getView().getString(R.string.share_book_text, getView().getBookName()));
        getView().startActivity(Intent.createChooser(send, getView().getString(R.string.share)));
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
            order.mBookId = json.getInt("bookId");
            order.mChapterId = chapterId;
            order.mFeePreInfo = new FeePreInfo();
            order.mFeePreInfo.mPrice = json.optInt("price");
            order.mFeePreInfo.mAutoBuySwitch = json.optBoolean("autoBuySwitch");
            mCacheReadOrders.put(bookId + chapterId, order);
            return order;
        } catch (Exception e) {
            return null;
        }
    }
}
