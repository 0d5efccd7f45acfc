/*
 * A plain data holder for the server's answer about one chapter, keyed by its book id and chapter
 * id.
 */
package com.torbedor.iReader.ui.fetcher;

/**
 * A chapter's membership answer from the server: whether the user is a VIP, whether the chapter is free to VIPs,
 * and whether the user has bought it.
 */
public class VipBean {
    public int code;
    public String bookId;
    public String chapterId;
    public boolean vip;
    public boolean vipFree;
    public boolean bought;
}
