/*
 * Static server addresses built from a base that is read from a system property when the class
 * loads. Every derived address joins the base at that moment, so changing URL_BASE_PHP later
 * leaves them unchanged.
 */
package com.torbedor.iReader.app;

/**
 * The app's server addresses. The base is a setting: the system property {@code ireader.server}, which runs and
 * tests point at the stand-in server on this machine (stubs/).
 */
public class URL {
    public static String URL_BASE_PHP = System.getProperty("ireader.server", "https://api.example");

    public static final String URL_INFO_SDK = URL_BASE_PHP + "/sdk/info";

    public static final String URL_WELFARE_DEFAULT = URL_BASE_PHP + "/welfare/index?";

    /** The note service the reader exports to: a setting (property youdao.server). */
    public static String URL_YOUDAO_NOTE = System.getProperty("youdao.server", "https://note.youdao.com");

    /** The reward (tip) page of a book: the book id follows. */
    public static final String URL_BOOK_REWARD = URL_BASE_PHP + "/reward/book?bookId=";

    /** A store book's cover: the book's id follows. */
    public static String URL_COVER_DOWNLOAD = URL_BASE_PHP + "/cover?bookId=";
    /** Where a reply from a web page's editor is posted. */
    public static String URL_EDITOR_REPLY = URL_BASE_PHP + "/editor/reply";
    /** The payment page of an emoji pack: the pack's id follows. */
    public static String URL_EDITOR_EMOT_ORDER = URL_BASE_PHP + "/emot/order?packId=";

    /** Adds the app's common parameters (version, platform) to an address, without a signature. */
    public static String appendURLParamNoSign(String url) {
        // Picks & or ? depending on whether the address already has a query. For example,
        // cover?bookId=7 becomes cover?bookId=7&p2=android&p3=33 on API 33, while sdk/info gets
        // ?p2=android&p3=33.
        return url + (url.contains("?") ? "&" : "?") + "p2=android&p3=" + android.os.Build.VERSION.SDK_INT;
    }

    /** Adds the app's common parameters to an address (this client signs none). */
    public static String appendURLParam(String url) {
        // There is no signing step, so the signed and unsigned forms are identical.
        return appendURLParamNoSign(url);
    }
}
