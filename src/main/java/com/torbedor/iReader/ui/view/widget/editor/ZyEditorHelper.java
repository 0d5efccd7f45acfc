/*
 * Static helpers for an emoji-capable text editor. They convert between stored emoji tokens,
 * displayed spans and plain clip text, filter the global emoji pack list by entrance, and gate
 * emoji use on login, asset freshness and purchase. They also open or reuse a ZyEditorView
 * attached to the top fragment. Purchase results come back through the order-finish handlers,
 * which update EmotDataManager and close the fee activity that startActivityFee opened. Web pages
 * drive the editor through handleEditTopicJs and handleReplyJs, which post replies over HTTP and
 * report the keyboard position back to page JavaScript. Shared state is the cached emoji
 * directory, a placeholder drawable, and per-orientation keyboard heights and the last refreshed
 * user kept in SPHelperTemp.
 */
package com.torbedor.iReader.ui.view.widget.editor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ReplacementSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import com.alibaba.fastjson.JSON;
import com.chaozh.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountHelper;
import com.torbedor.iReader.account.AccountParamsSigner;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.online.ui.ActivityReFee;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.PluginNavigator;
import com.torbedor.iReader.reject.VersionCode;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.widget.editor.bean.EmotInfo;
import com.torbedor.iReader.ui.view.widget.editor.bean.EmotPackInfo;
import com.torbedor.iReader.ui.view.widget.editor.bean.ParserResultInfo;
import com.torbedor.iReader.ui.view.widget.editor.emot.EmotDrawable;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import htmlparser.HtmlParser;

import settings.ReaderSettings;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless apart from the static emotDir and emotColorDrawable caches, so every member is static
 * and callers never instantiate it.
 */
public class ZyEditorHelper {

    //----------------------------------------------common-----------------------------------------//

    /**
     * 通用编辑器,包括通用的编辑区域，图片选择以及插入区
     */
    public static final int MODE_FULL = 1;

    /**
     * 编辑器主要是用于编辑区和表情页
     */
    public static final int MODE_EMOT_CHAR = 2;

    /**
     * 编辑器只用用于表情页
     */
    public static final int MODE_ONLY_EMOT_CHAR = 3;

    /**
     * 全部
     */
    public static final int ENTRANCE_ALL = 0;
    /**
     * 精彩评论主题
     */
    public static final int ENTRANCE_TOPIC = 1;
    /**
     * 精彩评论回复
     */
    public static final int ENTRANCE_REPLY = 2;
    /**
     * 弹幕
     */
    public static final int ENTRANCE_DANMU = 3;
    /**
     * 关联
     */
    public static final int ENTRANCE_IDEA = 4;

    /**
     * 书籍书评
     */
    public static final int ENTRANCE_BOOK_COMMENT = 8;

    /**
     * Result extra written by handleEmotOrderFinish; it holds the purchased pack id, or -1 when
     * the order response did not report success.
     */
    public static final String INTENT_KEY_EMOT_FEE_ID = "INTENT_KEY_EMOT_FEE_ID";


    //----------------------------------------------半屏专用-----------------------------------------//

    public static final int STYLE_CHAR_SMALL = 0;
    /**
     * Size levels for emoji in the half-screen editor; nothing in this class reads them.
     */
    public static final int STYLE_CHAR_MIDDLE = 1;
    public static final int STYLE_CHAR_LARGE = 2;


    public static final int ENTRANCE_VOICE_COMMENT = 5;//语音评论
    public static final int ENTRANCE_VOICE_REPLY = 6;//语音回复
    public static final int ENTRANCE_BANLI_COMMENT = 7;
    public static final int ENTRANCE_CHAP_SUPER_SUBMIT = 9;// 章评超短评
    public static final int ENTRANCE_DIALOGUE = 10;//讨论

    //----------------------------------------------全屏专用-----------------------------------------//

    /**
     * 全屏语音讨论
     */
    @VersionCode(760)
    public static final int ENTRANCE_FULLSCREEN_TALK = 98;
    /**
     * 非全屏讨论，相对全屏而出
     */
    @VersionCode(750)
    public static final int ENTRANCE_NOT_FULLSCREEN = 99;





    /**
     * 已拥有该表情包
     */
    public static final int PACK_OWN_YES = 1;
    /**
     * 未拥有该表情包
     */
    public static final int PACK_OWN_NO = 0;
    /**
     * 表情免费
     */
    public static final int PACK_FREE_YES = 1;
    /**
     * 表情需购买
     */
    public static final int PACK_FREE_NO = 0;
    /**
     * 标准字符表情
     */
    public static final int PACK_TYPE_CHAR = 0;
    /**
     * 特殊替换图片表情
     */
    public static final int PACK_TYPE_IMG = 1;

    /**
     * 横屏、竖屏下键盘高度在本地的键值
     */
    private static final String KEYBOARD_HEIGHT_LANDSCAPE_KEY = "SP_KEY_KEYBOARD_HEIGHT_LANDSCAPE";
    /**
     * Two keys exist so a height measured in one orientation is never reused for the other;
     * setKeyboardHeight and getKeyboardHeight pick between them through isLandscape.
     */
    private static final String KEYBOARD_HEIGHT_PORTRAIT_KEY = "SP_KEY_KEYBOARD_HEIGHT_PORTRAIT";
    /**
     * 默认键盘高度
     */
    public static final int SP_DEFVALUE_KEYBOARD_HEIGHT = -1;

    /**
     * 判断资产是否需要下载更新
     */
    private static final String ASSET_USR_KEY = "SP_KEY_ZYEDITOR_ASSET_USR";


    /**
     * 表情资源文件夹
     */
    private static String emotDir;

    /**
     * Matches an entrance id against a comma-separated list, trimming spaces, where an entry equal
     * to ENTRANCE_ALL accepts every entrance. Example: "1, 2" with entrance 2 yields the token "
     * 2", which trims to "2", so the result is true. A null or empty list always gives false.
     */
    private static boolean isEntranceSupported(int entrance, String support_str) {
        if (!StringUtil.isEmpty(support_str)) {
            String[] entrances = support_str.split(",");
            String all = String.valueOf(ENTRANCE_ALL);
            String entranceId = String.valueOf(entrance);
            for (String str : entrances) {
                if (str.trim().equals(all) || str.trim().equals(entranceId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 编辑器交互回调
     */
    public interface IInteractListener {
        /**
         * Called by the editor when the user asks to insert an image; handleReplyJs supplies an
         * empty body, so image insertion does nothing for web replies.
         */
        void insertImg(ZyEditorView editorView);

        /**
         * Receives book data chosen in the editor; the data format is whatever ZyEditorView
         * passes.
         */
        void insertBook(ZyEditorView editorView, String data);

        /**
         * 提交输入
         */
        void submit(ZyEditorView editorView, String content);
    }

    /**
     * 编辑器显示与隐藏状态回调
     */
    public interface IUIListener {

        /**
         * y is a pixel position from the editor; handleReplyJs adds the control bar height to it
         * and converts the sum to density-independent units before passing it to the page.
         */
        void show(int entrance, int y);

        /**
         * Fired when the editor closes; handleReplyJs forwards it to the page's keyboardClose
         * callback.
         */
        void hide();
    }


    /**
     * 将消息中的表情进行简化显示并出入存储。
     */
    public static class EmotSaveFormat {
        /**
         * Fields mirror the underscore-separated token built by getStrSaveFormat; type and strChar
         * are not part of that token and stay at their defaults after parsing.
         */
        public String name; //名称
        public int packId; //分组
        public int emotId; //图标
        public int width;  //宽
        public int height;  //高
        public int type; //表情类型
        public String strChar;//纯字符表情

    }


    /**
     * Turns a stored token into its bracketed name by keeping everything before the first
     * underscore. Example: "smile_3_12_40_40" gives "[smile]". A token with no underscore, or one
     * that starts with an underscore (index 0), gives the empty string.
     */
    public static String getEmotSimpleFormat(String displayChar) {
        if (!TextUtils.isEmpty(displayChar)) {
            int size = displayChar.indexOf("_");
            if (size > 0) {
                StringBuilder sb = new StringBuilder();
                sb.append("[").append(displayChar.substring(0, size)).append("]");
                return sb.toString();
            }
        }
        return "";
    }



    @VersionCode(760)
    public static void handleEmotVipOrderFinish(JSONObject data) {
        IreaderApplication.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = data.optJSONObject("Data");
                    int code = jsonObject.optInt("Code", -1);
                    if (code == 0) {//请求成功，更新本地
                        EmotDataManager.updateUserAsset();
                    }
                    if (APP.getCurrActivity() != null && (APP.getCurrActivity() instanceof ActivityFee || APP.getCurrActivity() instanceof ActivityReFee)) {
                        Intent intent = new Intent();
                        APP.getCurrActivity().setResult(Activity.RESULT_OK, intent);
                        APP.getCurrActivity().finish();
                    }

                    String msg = jsonObject.optString("Msg", "");
                    if (!StringUtil.isEmpty(msg)) {
                        APP.showToast(msg);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * 表情包购买完成回调
     */
    public static void handleEmotOrderFinish(JSONObject data) {
        IreaderApplication.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = data.optJSONObject("Data");
                    // Stays -1 unless the server reports success, so the caller's result extra
                    // tells a failed order from a purchased pack.
                    int tmp_order_feeid = -1;//支付请求id
                    int code = jsonObject.optInt("Code", -1);
                    if (code == 0) {//请求成功，更新本地
                        // On success "Body" carries the purchased pack id, which marks the pack
                        // owned locally without waiting for a full asset refresh.
                        tmp_order_feeid = jsonObject.optInt("Body");
                        EmotDataManager.setPackOwned(tmp_order_feeid);
                    }
                    // Only fee screens are closed, so a response arriving after the user left the
                    // fee page does not finish an unrelated activity.
                    if (APP.getCurrActivity() != null && (APP.getCurrActivity() instanceof ActivityFee || APP.getCurrActivity() instanceof ActivityReFee)) {
                        Intent intent = new Intent();
                        intent.putExtra(INTENT_KEY_EMOT_FEE_ID, tmp_order_feeid);
                        APP.getCurrActivity().setResult(Activity.RESULT_OK, intent);
                        APP.getCurrActivity().finish();
                    }

                    String msg = jsonObject.optString("Msg", "");
                    if (!StringUtil.isEmpty(msg)) {
                        APP.showToast(msg);
                    }
                } catch (Exception e) {
                }
            }
        });
    }


    /**
     * 点击表情包
     */
    public static boolean checkItemClick(EmotPackInfo tmp_current_emot_pack, EmotInfo tmp_emot, String vipOrderOBId, String vipOrderPId, int vipOrderType) {
        // Evaluated before the login and asset checks, so ownership is judged against the asset
        // state as it stood before this click.
        boolean tmp_need_buy = isNeedBuy(tmp_current_emot_pack);
        // Paid packs need a logged-in user and assets refreshed for this session before the
        // purchase state can be trusted. Each branch returns false so the emoji is not inserted
        // while login or refresh is in progress.
        if (tmp_current_emot_pack.is_free == ZyEditorHelper.PACK_FREE_NO) {
            if (!PluginRely.isLoginSuccess()) {
                // Suppresses repeated taps so one burst of clicks opens the login screen only
                // once.
                if (Util.inQuickClick()) {
                    return false;
                }
                AccountHelper.startLogin(APP.getCurrActivity());
                return false;
            }
            if (!EmotDataManager.isAssetUpdated) {
                if (Util.inQuickClick()) {
                    return false;
                }
                if (checkNet()) {
                    // Starts the refresh only when a network is available; the user must tap again
                    // after it completes, because this click still returns false.
                    updateCurUsrAsset();
                }
                return false;
            }
        }

        if (tmp_need_buy) {
            // The network check runs before the quick-click check, so the offline toast shows even
            // on rapid taps, while the purchase page opens at most once per burst.
            if (checkNet()) {
                if (Util.inQuickClick()) {
                    return false;
                }
                startActivityFee(tmp_current_emot_pack.id, vipOrderOBId, vipOrderPId, vipOrderType);
            }
            return false;
        }

        // True means the emoji may be used: either the pack is free, or it is paid, the user is
        // logged in, assets are current and the pack is owned.
        return true;
    }


    public static boolean checkNet() {
        // A network type of -1 is treated as offline and produces the network error toast.
        if (Device.getNetType() == -1) {
            APP.showToast(R.string.online_net_error_tip);
            return false;
        }
        return true;
    }


    /**
     * 记录当前用户的资产已更新
     */
    public static void updateAssetFinish() {
        // Records which user the local assets belong to; getNeedUpdateAsset compares against this
        // to decide whether ownership data is stale.
        SPHelperTemp.getInstance().setString(ASSET_USR_KEY, Account.getInstance().getUserName());
    }

    /**
     * 判断当前用户是否需要更新资产
     */
    public static boolean getNeedUpdateAsset() {
        // True whenever the stored user name differs from the current account. Example: on first
        // run the stored value is "", so any logged-in user name forces an update, and switching
        // accounts does the same.
        return !SPHelperTemp.getInstance().getString(ASSET_USR_KEY, "").equals(Account.getInstance().getUserName());
    }


    /**
     * 更新当前的资产
     */
    public static void updateCurUsrAsset() {
        EmotDataManager.updateUserAsset();
    }


    public static Spanned fromHtml(String source) {
        // Defaults to mode 1 and no image width limit (-1).
        return fromHtml(source, 1);
    }

    public static Spanned fromHtml(ParserResultInfo parserResultInfo) {
        // Builds the spans from an already parsed result instead of raw HTML, using the same mode
        // 1 and -1 width defaults.
        return HtmlParser.fromParserResult(parserResultInfo, 1, -1);
    }

    public static Spanned fromHtml(String source, final int mode) {
        return fromHtml(source, mode, -1);
    }

    public static Spanned fromHtml(String source, final int mode, final int imageMaxWidth) {
        return HtmlParser.fromHtml(source, mode, imageMaxWidth);
    }

    public static String fromHtmlOnlyHandleEmot(String source) {
        // Runs the parser in its emoji-only mode and flattens the result to plain text, dropping
        // all span information.
        return HtmlParser.fromHtml(source, HtmlParser.MODE_EMOT_ONLY, -1).toString();
    }


    /**
     * The height is written under the key for the orientation of the current activity at the
     * moment of the call, so callers must measure and store in the same orientation.
     */
    public static void setKeyboardHeight(int height) {
        if (isLandscape()) {
            SPHelperTemp.getInstance().setInt(KEYBOARD_HEIGHT_LANDSCAPE_KEY, height);
        } else {
            SPHelperTemp.getInstance().setInt(KEYBOARD_HEIGHT_PORTRAIT_KEY, height);
        }
    }


    /**
     * Returns SP_DEFVALUE_KEYBOARD_HEIGHT (-1) until a height has been stored for the current
     * orientation, so callers can tell "never measured" from a real height.
     */
    public static int getKeyboardHeight() {
        if (isLandscape()) {
            return SPHelperTemp.getInstance().getInt(KEYBOARD_HEIGHT_LANDSCAPE_KEY, SP_DEFVALUE_KEYBOARD_HEIGHT);
        } else {
            return SPHelperTemp.getInstance().getInt(KEYBOARD_HEIGHT_PORTRAIT_KEY, SP_DEFVALUE_KEYBOARD_HEIGHT);
        }
    }


    public static boolean isLandscape() {
        // With no current activity this reports portrait, so keyboard heights then go to and come
        // from the portrait key.
        return APP.getCurrActivity() != null && APP.getCurrActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Returns a new list holding only the packs of EmotDataManager.packInfos whose support list
     * includes the entrance or ENTRANCE_ALL; when packs are not loaded the list is empty rather
     * than null.
     */
    public static List<EmotPackInfo> getLstEmot(int entrance) {
        List<EmotPackInfo> packs = new ArrayList<>();
        if (EmotDataManager.packInfos != null && EmotDataManager.packInfos.size() > 0) {
            for (EmotPackInfo info : EmotDataManager.packInfos) {
                if (isEntranceSupported(entrance, info.support_entrace)) {
                    packs.add(info);
                }
            }
        }
        return packs;
    }


    public static boolean navigationBarExist(Context ctx) {
        if (ctx == null) return false;
        final boolean hasPermanentMenuKey = ViewConfiguration.get(ctx).hasPermanentMenuKey();
        final boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        // A permanent menu key or a hardware back key suggests physical buttons, but such devices
        // may still show an on-screen bar, so that case is checked against the screen size.
        boolean noNavigationBar = hasPermanentMenuKey || hasBackKey;

        // 有实体按键时，再通过屏幕真实尺寸与可用尺寸的差值判断
        if (noNavigationBar) {
            WindowManager windowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
            Display d = windowManager.getDefaultDisplay();

            DisplayMetrics realDisplayMetrics = new DisplayMetrics();

            int realHeight = 0; //原始屏幕的宽高
            int realWidth = 0;

            // Real metrics are read only on API 17 and later; below that realWidth and realHeight
            // stay 0, so the comparison below is never positive and the method returns false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                d.getRealMetrics(realDisplayMetrics);
                realHeight = realDisplayMetrics.heightPixels;
                realWidth = realDisplayMetrics.widthPixels;
            }

            DisplayMetrics displayMetrics = new DisplayMetrics();
            d.getMetrics(displayMetrics);

            int displayHeight = displayMetrics.heightPixels;
            int displayWidth = displayMetrics.widthPixels;

            // The bar is taken to exist when the full screen is larger than the area apps may use.
            // Example: real height 2340 and usable height 2214 differ by 126, which gives true.
            return (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;
        }

        // Reached only when neither hardware key was found, so this always returns true there: a
        // device without physical keys is assumed to have an on-screen bar.
        return !noNavigationBar;
    }


    public static int getNavigationHeight(Context context) {
        if (context == null) {
            return 0;
        }
        // Reads the system "navigation_bar_height" dimension from the android package, but only
        // when navigationBarExist reports a bar; otherwise 0.
        return navigationBarExist(context) ? context.getResources().getDimensionPixelSize(context.getResources().getIdentifier("navigation_bar_height", "dimen", "android")) : 0;
    }

    /**
     * 表情默认占位Drawable
     */
    private static ColorDrawable emotColorDrawable;

    /**
     * Lazily creates one shared ColorDrawable, so every caller receives the same instance and any
     * change to it affects all of them.
     */
    public static ColorDrawable getEmotColorDrawable() {
        if (emotColorDrawable == null) {
            emotColorDrawable = new ColorDrawable();
        }
        return emotColorDrawable;
    }


    /**
     * Connects every EmotDrawable span in the text to the view that displays it, so when a
     * drawable asks to be redrawn the whole view is invalidated. All spans share one callback,
     * which holds the view.
     */
    public static void initEmotDrawableCallback(CharSequence content, View view) {
        if (content != null && view != null && content instanceof Spanned) {
            Spanned charSequence = (Spanned) content;
            EmotDrawable[] emotSpans = charSequence.getSpans(0, content.length(), EmotDrawable.class);
            if (emotSpans != null && emotSpans.length > 0) {
                EmotDrawable.Callback2 callback = new EmotDrawable.Callback2() {
                    @Override
                    public void invalidateDrawable(@NonNull Drawable who) {
                        view.invalidate();
                    }
                };

                for (EmotDrawable span : emotSpans) {
                    span.setInvalidateCallback(callback);
                }
            }
        }
    }

    /**
     * All three path helpers fill emotDir from PATH.getEmotDir on first use and append a suffix to
     * it. Example: emotDir "/x/emot/" with id 12 gives "/x/emot/12"; getPackIconPath(7) gives
     * "/x/emot/pack_7".
     */
    public static String getEmotIconPath(int idEmot) {
        if (StringUtil.isEmpty(emotDir)) {
            emotDir = PATH.getEmotDir();
        }
        return emotDir + idEmot;
    }

    public static String getPackIconPath(int idPack) {
        if (StringUtil.isEmpty(emotDir)) {
            emotDir = PATH.getEmotDir();
        }
        return emotDir + "pack_" + idPack;
    }


    public static String getPackIconZipPath(int idPack) {
        if (StringUtil.isEmpty(emotDir)) {
            emotDir = PATH.getEmotDir();
        }
        // The "packzip_" prefix keeps a pack's archive apart from its icon file ("pack_") in the
        // same directory.
        return emotDir + "packzip_" + idPack;
    }


    public static String getStrSaveFormat(EmotSaveFormat mEmotSaveFormat) {
        return getStrSaveFormat(mEmotSaveFormat, false);
    }

    public static String getStrSaveFormat(EmotSaveFormat mEmotSaveFormat, boolean isLarge) {
        // A null argument yields the empty string.
        StringBuilder sb = new StringBuilder("");
        if (mEmotSaveFormat != null) {
            sb.append(mEmotSaveFormat.name).append("_");
            sb.append(mEmotSaveFormat.packId).append("_");
            sb.append(mEmotSaveFormat.emotId).append("_");
            // The large variant scales width and height by 1.25 and truncates. Example: name
            // "smile", pack 3, emoji 12, 40×48 with isLarge gives "smile_3_12_50_60".
            sb.append(isLarge ? (int) (mEmotSaveFormat.width * 1.25) : mEmotSaveFormat.width).append("_");
            sb.append(isLarge ? (int) (mEmotSaveFormat.height * 1.25) : mEmotSaveFormat.height);
        }
        return sb.toString();

    }

    public static EmotSaveFormat getEmotSaveFormat(String formatStr) {
        if (!StringUtil.isEmpty(formatStr)) {
            // Expects at least five underscore-separated parts in the order written by
            // getStrSaveFormat; extra parts are ignored, and fewer parts, an empty string or a
            // non-numeric id or size all return null.
            String[] splits = formatStr.split("_");
            if (splits.length > 4) {
                try {
                    EmotSaveFormat mEmotSaveFormat = new EmotSaveFormat();
                    mEmotSaveFormat.name = splits[0];
                    mEmotSaveFormat.packId = Integer.parseInt(splits[1]);
                    mEmotSaveFormat.emotId = Integer.parseInt(splits[2]);
                    mEmotSaveFormat.width = Integer.parseInt(splits[3]);
                    mEmotSaveFormat.height = Integer.parseInt(splits[4]);
                    return mEmotSaveFormat;
                } catch (Exception e) {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * 判断表情包是否需要购买
     */
    public static boolean isNeedBuy(EmotPackInfo packInfo) {
        // A pack counts as usable from local data only if assets were refreshed for the current
        // user and the pack is marked owned.
        boolean tmp_temp_load_can_use = !getNeedUpdateAsset() && PACK_OWN_YES == packInfo.own;
        // Only paid packs can need buying. Example: is_free 0 and own 1, but assets last refreshed
        // for another user, gives true, so the purchase path runs until a refresh confirms
        // ownership.
        return packInfo.is_free == ZyEditorHelper.PACK_FREE_NO && !tmp_temp_load_can_use;
    }


    /**
     * 处理网页发起的编辑话题
     */
    public static void handleEditTopicJs(JSONObject object) {
        // Checked before posting so nothing is queued when no activity exists; the runnable uses
        // APP.getCurrActivity again when it runs.
        if (APP.getCurrActivity() == null) {
            return;
        }
        IreaderApplication.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject data = object.optJSONObject("Data");
                    String circleId = data.optString("circleId");
                    String topicId = data.optString("topicId");
                    boolean caUpImg = data.optBoolean("caUpImg");
                    String upImgToast = data.optString("upImgToast");
                    String activityId = data.optString("activityId");
                    String activityTopic = data.optString("activityDesc");
                    // Besides the individual fields read above, the whole "Data" object is mapped
                    // onto ParserResultInfo so the comment page can prefill existing content.
                    ParserResultInfo parserResultInfo = JSON.parseObject(data.toString(), ParserResultInfo.class);

                    String url = PluginNavigator.pluginUrl("pluginwebdiff_djbookdetail") + "/BookCommentFragmentNew";

                    Bundle bundle = new Bundle();
                    bundle.putInt("supportEntrance", ENTRANCE_TOPIC);
                    bundle.putInt("maxCount", 2000);
                    bundle.putString("circleId", circleId);
                    bundle.putString("topicId", topicId);
                    bundle.putBoolean("caUpImg", caUpImg);
                    bundle.putString("upImgToast", upImgToast);
                    bundle.putParcelable("parserResultInfo", parserResultInfo);
                    bundle.putString("activityId", activityId);
                    bundle.putString("activityDesc", activityTopic);

                    // The page opens for a result; any failure building the bundle or parsing
                    // "Data" is swallowed, and then nothing opens.
                    PluginNavigator.openForResultNewActivity(APP.getCurrActivity(), url, bundle, 8456, true);
                } catch (Exception e) {
                }
            }
        });
    }


    public static void handleReplyJs(JSONObject object, final WebView webView) {
        JSONObject data = object.optJSONObject("Data");
        final String topicId = data.optString("topicId");
        // Read as an int and then turned into a string, so an absent parentId becomes "0".
        final String parentId = String.valueOf(data.optInt("parentId"));
        final String to = data.optString("to");
        final String toUser = data.optString("toUser");
        final String hint = data.optString("hint");
        JSONObject func = data.optJSONObject("func");
        final String keyboardOpenCallback;
        final String keyboardCloseCallback;
        // The JavaScript callback names are kept only when there is a WebView to call them on;
        // otherwise they are empty, and the show and hide listeners return at once.
        if (func != null && webView != null) {
            keyboardOpenCallback = func.optString("keyboardOpen");
            keyboardCloseCallback = func.optString("keyboardClose");
        } else {
            keyboardOpenCallback = "";
            keyboardCloseCallback = "";
        }


        String replyHint = hint;
        // An explicit hint wins; otherwise the hint is "回复：" plus the target user, or empty when
        // neither is given.
        if (StringUtil.isEmpty(replyHint)) {
            if (!StringUtil.isEmpty(toUser)) {
                replyHint = "回复：" + toUser;
            } else {
                replyHint = "";
            }
        }
        ZyEditorHelper.handleReplyInner(parentId, replyHint, 2000, new ZyEditorHelper.IInteractListener() {
            @Override
            public void insertImg(ZyEditorView instance) {

            }

            @Override
            public void insertBook(ZyEditorView instance, String data) {

            }

            @Override
            public void submit(final ZyEditorView editorView, String content) {
                // The reply is sent as a URL-encoded UTF-8 form body with signing parameters added
                // by AccountParamsSigner; "res" is always sent empty.
                String url = URL.appendURLParam(URL.URL_EDITOR_REPLY);
                ArrayMap<String, String> mapParams = new ArrayMap<>();
                mapParams.put("content", content);
                mapParams.put("topicId", topicId);
                mapParams.put("parentId", parentId);
                mapParams.put("res", "");
                mapParams.put("to", to);
                AccountParamsSigner.addSignParams(mapParams);
                final HttpChannel channel = new HttpChannel();
                channel.setOnHttpEventListener(new OnHttpEventListener() {
                    @Override
                    public void onHttpEvent(AbsHttpChannel task, int eventId, Object message) {
                        // Both outcomes hide the progress dialog first, because it was shown when
                        // the request was sent.
                        if (eventId == HttpChannel.EVENT_ERROR) {
                            APP.hideProgressDialog();
                            APP.showToast(R.string.network_general_error);
                            return;
                        }
                        if (eventId == HttpChannel.EVENT_BODY) {
                            try {
                                APP.hideProgressDialog();
                                JSONObject jsonObject = new JSONObject(message.toString());
                                int code = jsonObject.optInt("code");
                                if (code == 0) {
                                    APP.showToast(R.string.editor_submit_success);
                                    // View changes are posted to the UI thread because the HTTP
                                    // callback may arrive on another thread.
                                    IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (editorView != null) {
                                                editorView.disappear();
                                            }
                                            if (webView != null) {
                                                webView.scrollTo(0, 0);
                                                // Removes the showBox=1 parameter before reloading,
                                                // so the refreshed page does not open its reply box
                                                // again after a successful post.
                                                String url = webView.getOriginalUrl().replace("&showBox=1", "").replace("?showBox=1", "");
                                                webView.loadUrl(url);
                                                SensorsDataAutoTrackHelper.loadUrl2(webView, url);
                                            }
                                        }
                                    });
                                } else {
                                    String msg = jsonObject.optString("msg");
                                    // The settings failure flag is set only when the server gives
                                    // no message of its own; a server message is shown as is and
                                    // leaves the flag untouched.
                                    if (StringUtil.isEmpty(msg)) {
                                        msg = APP.getResources().getString(R.string.editor_submit_fail);
                                        ReaderSettings.getInstance().setSubmitFailed(true);
                                    }
                                    APP.showToast(msg);
                                }
                            } catch (JSONException e) {
                                APP.showToast(R.string.editor_submit_fail);
                            }
                        }
                    }
                });
                try {
                    // Checked right before sending, so the request and its progress dialog start
                    // only when a network is present.
                    if (PluginRely.getNetTypeImmediately() == -1) {
                        APP.showToast(R.string.network_general_error);
                    } else {
                        channel.getUrlString(url, Util.getUrledParamStr(mapParams).getBytes("UTF-8"));
                        // Cancelling the progress dialog cancels the HTTP channel, so no success
                        // or error toast follows.
                        APP.showProgressDialog(APP.getCurrActivity(), APP.getResources().getString(R.string.editor_submit_loading), new APP.ProgressDialogCancelListener() {
                            @Override
                            public void onCancel(Object msg) {
                                channel.cancel();
                            }
                        });
                    }
                } catch (UnsupportedEncodingException e) {
                }
            }
        }, new ZyEditorHelper.IUIListener() {
            @Override
            public void show(final int entrance, final int y) {
                if (StringUtil.isEmpty(keyboardOpenCallback)) {
                    return;
                }
                // The 100 ms delay lets the editor finish laying out before its position is
                // reported to the page.
                IreaderApplication.getInstance().getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (webView != null && !StringUtil.isEmpty(keyboardOpenCallback)) {
                            float density = APP.getResources().getDisplayMetrics().density;
                            int controlBarHeight = 0;
                            // Assumes the current activity is an ActivityBase; the top fragment's
                            // editor supplies the control bar height that is added to y.
                            final BaseFragment fragment = ((ActivityBase) APP.getCurrActivity()).getCoverFragmentManager().getTopFragment();
                            if (fragment != null && fragment.mEditorView != null) {
                                controlBarHeight = fragment.mEditorView.getControlBarHeight();
                            }
                            // Converts pixels to density-independent units for the page. Example:
                            // y 1200, control bar 150 and density 3.0 give 450, so the page
                            // receives "javascript:fn(450)".
                            int editorY = (int) ((y + controlBarHeight) / density);

                            String url = "javascript:" + keyboardOpenCallback + "(" + editorY + ")";
                            webView.loadUrl(url);
                            SensorsDataAutoTrackHelper.loadUrl2(webView, url);
                        }
                    }
                }, 100);

            }

            @Override
            public void hide() {
                if (StringUtil.isEmpty(keyboardCloseCallback)) {
                    return;
                }
                IreaderApplication.getInstance().getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (webView != null && !StringUtil.isEmpty(keyboardCloseCallback)) {
                            String url = "javascript:" + keyboardCloseCallback + "()";
                            webView.loadUrl(url);
                            SensorsDataAutoTrackHelper.loadUrl2(webView, url);
                        }
                    }
                }, 100);
            }
        });
    }

    /**
     * 专门处理回复点击
     */
    public static void handleReplyInner(final String parentId, String hint, int maxWord, final IInteractListener interactListener, final IUIListener uiListener) {
        // Nothing is shown without an interaction listener, because submit would have no handler.
        if (interactListener == null) {
            return;
        }
        IreaderApplication.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The editor can only attach to the top fragment of an ActivityBase; any other
                    // activity is ignored.
                    if (APP.getCurrActivity() == null || !(APP.getCurrActivity() instanceof ActivityBase)) {
                        return;
                    }
                    BaseFragment fragment = ((ActivityBase) APP.getCurrActivity()).getCoverFragmentManager().getTopFragment();
                    if (fragment == null) {
                        return;
                    }
                    // The editor view is created once per fragment and then reused, so
                    // ENTRANCE_REPLY and maxWord from the first call stay in effect for later
                    // calls.
                    if (fragment.mEditorView == null) {
                        fragment.mEditorView = new ZyEditorView(APP.getCurrActivity());
                        fragment.mEditorView.initControlBar(ENTRANCE_REPLY, maxWord, interactListener);
                        // Starts invisible so it is laid out before the final setVisibility call
                        // shows it.
                        fragment.mEditorView.setVisibility(View.INVISIBLE);//首先隐藏自己与编辑区
                        ((ViewGroup) fragment.getView()).addView(fragment.mEditorView);
                        // Resize mode makes the window shrink when the keyboard opens, keeping the
                        // editor above it.
                        APP.getCurrActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    }

                    // Hint and both listeners are replaced on every call, so a reused editor
                    // always reports to the latest caller.
                    fragment.mEditorView.updateEditTextHint(hint, null);
                    fragment.mEditorView.setUIListener(uiListener);
                    fragment.mEditorView.setInteractListener(interactListener);
                    fragment.mEditorView.setVisibility(View.VISIBLE);
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * 非全屏编辑器
     */
    @VersionCode(750)
    public static void handleNotFullScreen(final String hint, final String subHint, final int maxWord, final boolean caUpImg, final String upImgToast, final String activityTopic, final String htmlStr, final IInteractListener interactListener, final IUIListener uiListener) {
        // Same flow as handleReplyInner, but with the not-full-screen control bar, a secondary
        // hint and optional prefilled HTML.
        if (interactListener == null) {
            return;
        }
        IreaderApplication.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (APP.getCurrActivity() == null || !(APP.getCurrActivity() instanceof ActivityBase)) {
                        return;
                    }
                    BaseFragment fragment = ((ActivityBase) APP.getCurrActivity()).getCoverFragmentManager().getTopFragment();
                    if (fragment == null) {
                        return;
                    }
                    // An existing editor is reused without rechecking its entrance, so image
                    // settings and the activity topic come from the first call only.
                    if (fragment.mEditorView == null) {
                        fragment.mEditorView = new ZyEditorView(APP.getCurrActivity());
                        fragment.mEditorView.initControlBarNotFullScreen(ENTRANCE_NOT_FULLSCREEN, maxWord, caUpImg, upImgToast, activityTopic, interactListener);
                        fragment.mEditorView.setVisibility(View.INVISIBLE);//首先隐藏自己与编辑区
                        ((ViewGroup) fragment.getView()).addView(fragment.mEditorView);
                        APP.getCurrActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    }

                    fragment.mEditorView.updateEditTextHint(hint, subHint);
                    fragment.mEditorView.setUIListener(uiListener);
                    fragment.mEditorView.setInteractListener(interactListener);
                    fragment.mEditorView.setVisibility(View.VISIBLE);
                    // Prefilled content is set only when htmlStr is non-empty, so an empty string
                    // leaves any text already in a reused editor.
                    if (!StringUtil.isEmpty(htmlStr)) {
                        fragment.mEditorView.getViewEditText().setTextFormatted(htmlStr);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @VersionCode(17136056)
    public static void handleEditor(final BaseFragment<?> fragment, final int entrance, final String topHint, final String btnHint, final int max, IInteractListener interactListener, IUIListener uiListener) {
        // Unlike the other editor helpers, this runs on the calling thread, so callers must
        // already be on the UI thread.
        if (fragment == null || fragment.getActivity() == null) {
            return;
        }
        // The editor is rebuilt whenever the requested entrance differs from the current one, so
        // each entrance gets its own half-screen control bar and length limit.
        if (fragment.mEditorView == null || fragment.mEditorView.getEntrance() != entrance) {
            final Activity activity = fragment.getActivity();
            // The old view is removed before a new one is added, so at most one editor view
            // belongs to the fragment's root view.
            if (fragment.mEditorView != null) {
                ((ViewGroup) fragment.getView()).removeView(fragment.mEditorView);
            }
            fragment.mEditorView = new ZyEditorView(fragment.getActivity());
            ((ViewGroup) fragment.getView()).addView(fragment.mEditorView);
            fragment.mEditorView.initHalfControlBar(entrance, max, interactListener);
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } else {
            // When the view is reused, only the listener changes; max and the control bar setup
            // from creation stay in place.
            fragment.mEditorView.setInteractListener(interactListener);
        }

        fragment.mEditorView.updateEditTextHint(topHint, btnHint);
        fragment.mEditorView.setUIListener(uiListener);
        fragment.mEditorView.setVisibility(View.VISIBLE);
    }


    /**
     * Produces copyable text in which every ReplacementSpan becomes its bracketed emoji name;
     * non-Spanned input is returned as is, and null gives "".
     */
    public static String getClipTextFromSpanned(CharSequence content) {
        if (content == null) {
            return "";
        }
        if (!(content instanceof Spanned)) {
            return content.toString();
        }
        SpannableStringBuilder spannableString = new SpannableStringBuilder(content);
        ReplacementSpan[] imageSpans = spannableString.getSpans(0, spannableString.length(), ReplacementSpan.class);
        if (imageSpans != null && imageSpans.length > 0) {
            int length = imageSpans.length - 1;
            // Spans are handled from the last to the first, and each span's start and end are read
            // again from the builder at that point, so offsets reflect the edits already made.
            for (int i = length; i >= 0; i--) {
                ReplacementSpan span = imageSpans[i];
                int start = spannableString.getSpanStart(span);
                int end = spannableString.getSpanEnd(span);
                // The short form is inserted right after the span's text and the original text is
                // then deleted, so the short form ends up at the span's old start. Example: "hi
                // smile_3_12_40_40" with a span over the token becomes "hi [smile]"; a token
                // without a usable underscore is just removed.
                spannableString.insert(end, getEmotSimpleFormat(spannableString.toString().substring(start, end)));
                spannableString.delete(start, end);
            }
        }
        return spannableString.toString();
    }


    /**
     * Opens the fee page for result with the pack id appended to the order URL, followed by the
     * bid, bname and type parameters; nothing happens when there is no current activity.
     */
    public static void startActivityFee(int orderPid, String vipOrderOBId, String vipOrderPId, int vipOrderType) {
        Activity activity = APP.getCurrActivity();
        if (activity != null) {
            String order_url = URL.URL_EDITOR_EMOT_ORDER;
            Intent intent = new Intent(activity, ActivityFee.class);
            Bundle bd = new Bundle();
            bd.putString("feeUrl", order_url + orderPid + "&bid=" + vipOrderOBId + "&bname=" + vipOrderPId + "&type=" + vipOrderType);
            intent.putExtras(bd);
            activity.startActivityForResult(intent, 8454);
            Util.overridePendingTransition(activity, R.anim.slide_in_bottom_500, 0);
        }
    }

    /**
     * For emoji icons idPack is used as the emoji id, so the same argument names either an emoji
     * file or a pack icon, depending on isSmileIcon.
     */
    public static void setBitmap(final ImageView imageView, boolean isSmileIcon, int idPack, String imgUrl) {
        String path;
        if (isSmileIcon) {
            path = ZyEditorHelper.getEmotIconPath(idPack);
        } else {
            path = ZyEditorHelper.getPackIconPath(idPack);
        }
        // The local file cached under the path is tried first; a network load happens only when
        // that bitmap is missing or recycled.
        Bitmap bitmap = VolleyLoader.getInstance().get(APP.getAppContext(), path);
        if (bitmap != null && !bitmap.isRecycled()) {
            imageView.setImageBitmap(bitmap);
        } else {
            // The old image is cleared so a reused ImageView does not show a previous bitmap while
            // the new one loads.
            imageView.setImageBitmap(null);
            if (!StringUtil.isEmpty(imgUrl)) {
                final String key = path;
                // Tagging the view with the cache key lets the callback below reject results meant
                // for an earlier binding of the same view.
                imageView.setTag(key);
                VolleyLoader.getInstance().get(imgUrl, key, new ImageListener() {
                    @Override
                    public void onResponse(ImageContainer response, boolean isImmediate) {
                        // The bitmap is applied only if the view's tag still equals this request's
                        // key, so a late response for a recycled view is dropped; load errors
                        // leave the view empty.
                        if (response.mBitmap != null && !response.mBitmap.isRecycled() && imageView.getTag() != null && response.mCacheKey.equals(imageView.getTag())) {
                            imageView.setImageBitmap(response.mBitmap);
                        }
                    }

                    @Override
                    public void onErrorResponse(ErrorVolley error) {

                    }

                });
            }
        }
    }

}
