/*
 * Holds the immutable settings for opening one task page: each value is set once in the
 * constructor and read back through a getter. The class is Serializable, so it can be passed as an
 * Intent or Bundle extra.
 */
package cn.soldetix.sdk;

import java.io.Serializable;

/**
 * How a task page is opened: the task's order, its address, the title bar and the channel (fr) and user it is for.
 */
public class ConfigModel implements Serializable {
    private final String orderId;
    private final String loadUrl;
    private final boolean showTitleBar;
    private final String title;
    private final boolean useWebTitle;
    private final String fr;
    private final String uid;

    /**
     * No value is checked, so null strings are stored as given.
     */
    public ConfigModel(String orderId, String loadUrl, boolean showTitleBar, String title, boolean useWebTitle, String fr, String uid) {
        this.orderId = orderId;
        this.loadUrl = loadUrl;
        this.showTitleBar = showTitleBar;
        this.title = title;
        this.useWebTitle = useWebTitle;
        this.fr = fr;
        this.uid = uid;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getLoadUrl() {
        return loadUrl;
    }

    public boolean isShowTitleBar() {
        return showTitleBar;
    }

    public String getTitle() {
        return title;
    }

    public boolean isUseWebTitle() {
        return useWebTitle;
    }

    public String getFr() {
        return fr;
    }

    public String getUid() {
        return uid;
    }
}
