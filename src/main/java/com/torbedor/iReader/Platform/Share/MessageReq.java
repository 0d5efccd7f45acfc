/*
 * Holds the fields of one share request: its type, target, entry position, texts and book data.
 * The fields are mostly public and set directly, through setters or through the five-argument
 * constructor. getAttractMap turns part of this state into a key-sorted map. Empty type, position
 * and attract values are replaced by fallbacks.
 */
package com.torbedor.iReader.Platform.Share;

import com.torbedor.iReader.tools.StringUtil;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class MessageReq {

    /**
     * 分享类型
     */
    public UIShareCard.ShareContentType mShareType;

    /**
     * 发生第三方
     */
    public ShareEnum mEnum;
    /**
     * 入口参数
     */
    public String mPos;

    /**
     * 是否隐藏编辑
     */
    public boolean isHideEdit;

    /**
     * 弹短小的属性
     */
    public String mAttract;

    /**
     * 消息类型
     */
    public String mMsgType;
    /**
     * 分享内容
     */
    public String mContent;
    public String mSummary;
    public String mTitle;
    public String mBookId;
    public String mBookType;
    public String mSpeaker;

    /**
     * This constructor leaves isHideEdit false and every reference field null.
     */
    public MessageReq() {

    }

    /**
     * Replaces any earlier attract value rather than adding to it.
     */
    public void add(String attract) {
        mAttract = attract;
    }

    public Map<String, String> getAttractMap(String user, String openid) {
        // TreeMap keeps keys in sorted order.
        Map<String, String> map = new TreeMap<String, String>();
        try {
            String msgType = mMsgType;
            String pos = mPos;
            map.put("user_name", user);
            map.put("open_uid", openid);
            map.put("type", StringUtil.isEmpty(msgType) ? "" : msgType);
            map.put("pos", StringUtil.isEmpty(pos) ? "" : pos);
            // String.valueOf gives "null" for a null mEnum, so way becomes "null" in that case.
            map.put("way", String.valueOf(mEnum).toLowerCase());
            // An empty attract value becomes "{}", the text of an empty JSON object.
            map.put("attr", StringUtil.isEmpty(mAttract) ? new JSONObject().toString() : mAttract);
        } catch (Exception e) {
        }
        // If anything throws, the entries put so far are returned.
        return map;
    }

    public void setBookId(String bId) {
        mBookId = bId;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public MessageReq(String title, String content, String summary, String pos,
                      String msgType) {
        this.mPos = pos;
        this.mMsgType = msgType;
        mContent = content;
        mSummary = summary;
        // Unlike the no-argument constructor, this one hides editing by default.
        isHideEdit = true;
        mTitle = title;
    }

}
