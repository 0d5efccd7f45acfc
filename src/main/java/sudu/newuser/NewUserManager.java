/*
 * Keeps the in-memory state of a new-user red-packet flow: a NewUserStatusBean restored from a
 * key-value store, dialogs keyed by page, a WebView reference and several flags and timestamps.
 * The constructor reads the text stored under KEY_RED_PACKET_INFO through loadRedPacketInfo and
 * parses it as JSON into the status bean. If the text is empty, is not JSON or parses to null, a
 * fresh bean is kept instead. The static saveRedPacketInfo writes to that same key, so its data is
 * picked up only by a later constructor call. The status getters and setters forward to the bean.
 */
package sudu.newuser;

import android.text.TextUtils;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.DB.KeyValueStore;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.user.model.NewUserStatusBean;
import com.torbedor.iReader.user.model.WelfareTaskInfoBean;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class NewUserManager
{
    /**
     * Store key shared by saveRedPacketInfo and loadRedPacketInfo; renaming it leaves data saved
     * under the old key unread.
     */
    public static final String KEY_RED_PACKET_INFO = "newUserRedPacketInfo";
    private NewUserStatusBean userStatus;
    private boolean hasRedPacket;
    /**
     * Only the value 1 counts as open in isBookShelfOpen and isBookBrowserOpen; any other int,
     * including the default 0, reads as closed.
     */
    private int bookShelfStatus;
    private int bookBrowserStatus;
    public WebView webView;
    private String pageKey;
    private long lastTime;
    /**
     * Holds at most one dialog per page key, because addDialog replaces an earlier entry for the
     * same key.
     */
    public Map<String, ZYDialog> dialogs;
    private boolean taskRunning;
    private boolean taskReady;
    private WelfareTaskInfoBean welfareTaskInfo;


    public NewUserManager()
    {
        this.lastTime = 0;
        this.taskRunning = false;
        this.taskReady = false;
        this.dialogs = new HashMap<>();
        // A default bean is set first, so userStatus is non-null even when nothing valid is
        // stored.
        this.userStatus = new NewUserStatusBean();
        String redPacketInfo = loadRedPacketInfo();
        // Both checks guard the parse: an empty string, which is loadRedPacketInfo's default, or
        // non-JSON text skips parsing and keeps the default bean.
        if (!TextUtils.isEmpty(redPacketInfo) && Util.isJson(redPacketInfo))
        {
            NewUserStatusBean newUserStatusBean = JSON.parseObject(redPacketInfo, NewUserStatusBean.class);
            if (newUserStatusBean != null)
            {
                this.userStatus = newUserStatusBean;
            }
        }
    }

    /**
     * Writes to the store only and leaves this instance's userStatus unchanged, so the saved value
     * takes effect when a NewUserManager is next constructed.
     */
    public static void saveRedPacketInfo(String data)
    {
        KeyValueStore.getInstance().setString(KEY_RED_PACKET_INFO, data.toString());
    }

    public long getLastTime()
    {
        return lastTime;
    }

    public void clearWebView()
    {
        this.webView = null;
    }

    public void removeDialog(String pageKey)
    {
        if (this.dialogs.containsKey(pageKey))
        {
            this.dialogs.remove(pageKey);
        }
    }

    public void dismissAllDialogs()
    {
        // An explicit iterator allows removal during the walk. Only dialogs that are showing are
        // dismissed and removed; null or hidden entries stay in the map.
        Iterator<ZYDialog> iterator = this.dialogs.values().iterator();
        while (iterator.hasNext())
        {
            ZYDialog dialog = iterator.next();
            if (dialog != null && dialog.isShowing())
            {
                dialog.dismiss();
                iterator.remove();
            }
        }
    }

    public WebView getWebView()
    {
        return this.webView;
    }

    public WelfareTaskInfoBean getWelfareTaskInfo()
    {
        return welfareTaskInfo;
    }

    public NewUserStatusBean getUserStatus()
    {
        return this.userStatus;
    }

    /**
     * Returns an empty string rather than null when the bean has been cleared, for example by
     * setUserStatus(null).
     */
    public String getUserStatusJson()
    {
        if (this.userStatus != null)
        {
            return JSON.toJSONString(this.userStatus);
        }
        return "";
    }

    public int getDialogStatus()
    {
        if (this.userStatus != null)
        {
            return this.userStatus.getDialogStatus();
        }
        return 0;
    }

    public String getPageKey()
    {
        return this.pageKey;
    }

    public String loadRedPacketInfo()
    {
        return KeyValueStore.getInstance().getString(KEY_RED_PACKET_INFO, "");
    }

    public boolean isHasRedPacket()
    {
        return this.hasRedPacket;
    }

    public boolean isTaskRunning()
    {
        return taskRunning;
    }

    public boolean isShownInBookShelf()
    {
        return this.userStatus.isHasShowInBookShelf();
    }

    public boolean isDialogShowing()
    {
        if (this.userStatus != null)
        {
            return this.userStatus.isDialogShowing();
        }
        return false;
    }

    public boolean isBookShelfOpen()
    {
        return this.bookShelfStatus == 1;
    }

    public boolean isBookBrowserOpen()
    {
        return this.bookBrowserStatus == 1;
    }

    public boolean isTaskReady()
    {
        return taskReady;
    }

    /**
     * An earlier dialog under the same key is dropped from the map without being dismissed.
     */
    public void addDialog(String pageKey, ZYDialog dialog)
    {
        if (this.dialogs.containsKey(pageKey))
        {
            this.dialogs.remove(pageKey);
        }
        this.dialogs.put(pageKey, dialog);
    }

    public void setBookBrowserStatus(int bookBrowserStatus)
    {
        this.bookBrowserStatus = bookBrowserStatus;
    }

    public void setTaskRunning(boolean taskRunning)
    {
        this.taskRunning = taskRunning;
    }

    public void setWelfareTaskInfo(WelfareTaskInfoBean welfareTaskInfo)
    {
        this.welfareTaskInfo = welfareTaskInfo;
    }

    public void setHasRedPacket(boolean hasRedPacket)
    {
        this.hasRedPacket = hasRedPacket;
    }

    public void setBookShelfStatus(int bookShelfStatus)
    {
        this.bookShelfStatus = bookShelfStatus;
    }

    public void setPageKey(String pageKey)
    {
        this.pageKey = pageKey;
    }

    public void setLastTime(long lastTime)
    {
        this.lastTime = lastTime;
    }

    public void setTaskReady(boolean taskReady)
    {
        this.taskReady = taskReady;
    }

    public void setWebView(WebView webView)
    {
        this.webView = webView;
    }

    /**
     * Accepts null. The null-checked methods then fall back to defaults, but setDialogStatus,
     * updateUserStatus and isShownInBookShelf require a non-null bean.
     */
    public void setUserStatus(NewUserStatusBean userStatus)
    {
        this.userStatus = userStatus;
    }

    public void setShownInBookShelf(boolean shown)
    {
        if (this.userStatus != null)
        {
            this.userStatus.setHasShowInBookShelf(shown);
        }
    }

    public void setInterfaceStatus(int interfaceStatus)
    {
        if (this.userStatus != null)
        {
            this.userStatus.setInterface_status(interfaceStatus);
        }
    }

    public void setShownInBookBrowser(boolean shown)
    {
        if (this.userStatus != null)
        {
            this.userStatus.setHasShowInBookBrowser(shown);
        }
    }

    public void setDialogStatus(int status)
    {
        this.userStatus.setDialogStatus(status);
    }

    /**
     * The arguments map in order to dialog status, show count, last show time, done status and
     * reward status, all written to the current bean.
     */
    public void updateUserStatus(int status, int count, long time, int done,int rewardStatus)
    {
        this.userStatus.setDialogStatus(status);
        this.userStatus.setShowCount(count);
        this.userStatus.setLastShowTime(time);
        this.userStatus.setDone_status(done);
        this.userStatus.setRewardStatus(rewardStatus);
    }
}
