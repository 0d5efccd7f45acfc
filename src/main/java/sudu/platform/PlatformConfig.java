/*
 * Process-wide singleton that holds the chosen push and location (LBS) platform names and mirrors
 * them to shared preferences through SPHelper. Each setter updates its field and persists it at
 * once. loadPlatforms, which reloadPlatforms simply calls, reads both values back, with
 * PLATFORM_YOUMENG and PLATFORM_BAIDU as defaults. Until loadPlatforms or a setter has run, both
 * getters return null. The other constants are platform and account identifiers and map keys used
 * by callers.
 */
package sudu.platform;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;

public class PlatformConfig
{
    private static PlatformConfig instance;
    public static final String PLATFORM_YOUMENG = "youmeng";
    public static final String PLATFORM_YUNBA = "yunba";
    public static final String PLATFORM_GETUI = "igexin";
    public static final String PLATFORM_OPPO = "oppo";
    public static final String PLATFORM_XIAOMI = "xiaomi";
    public static final String PLATFORM_VIVO = "vivo";
    public static final String PLATFORM_HUAWEI = "huawei";
    public static final String PLATFORM_YOUMENG_OFF = "youmengoff";
    public static final String PLATFORM_NOCKET = "nocket";
    public static final String PLATFORM_HONOR="honor";
    public static final String TENCENT_ACCOUNT_TYPE = "THIRDPLATFORM_ACCOUNT_TENCENT";
    public static final String SINA_ACCOUNT_TYPE = "THIRDPLATFORM_ACCOUNT_SINA";
    public static final String PLATFORM_BAIDU = "baidu";
    public static final String KEY_AUTHOR_TYPE = "AuthorType";
    public final static String KEY_APP_SECRET = "AppSecret";
    public final static String KEY_APP_KEY = "AppKey";
    public final static String KEY_ACTION_TYPE = "ActionType";
    public final static String KEY_URL = "Url";
    public final static String KEY_NAV_INDEX = "NavIndex";
    private String pushPlatform;

    private String lbsPlatform;
    public static final String APP_IREADER = "ireader";
    private static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    private static final String TENCENT_APP_ID = "YOUR_TENCENT_APP_ID";
    private static final String SINA_APP_KEY = "YOUR_SINA_APP_KEY";
    private static final String SINA_APP_SECRET = "YOUR_SINA_APP_SECRET";
    public static final int TOKEN_EXPIRE_TIME = 1728000000;
    private PlatformConfig()
    {

    }

    /**
     * The null check and creation both run under the class lock, so concurrent first calls create
     * a single instance; every later call still takes the lock.
     */
    public static PlatformConfig getInstance()
    {
        synchronized (PlatformConfig.class)
        {
            if (instance == null)
                instance = new PlatformConfig();
            return instance;
        }
    }

    public void setLbsPlatform(String platform)
    {
        lbsPlatform = platform;
        // This preference key must match the one read in loadPlatforms, or the choice is not
        // restored on reload.
        SPHelper.getInstance().setString("EnablePlatformLBS", lbsPlatform);
    }

    public void setPushPlatform(String platform)
    {
        pushPlatform = platform;
        SPHelper.getInstance().setString("EnablePlatformPush", pushPlatform);
    }

    public String getLbsPlatform()
    {
        return lbsPlatform;
    }

    public static final int STATE_ZERO = 0;
    public static final int STATE_ONE = 1;
    public static final int FLAG_ONE = 1;
    public static final int STATE_TWO = 2;


    public void reloadPlatforms()
    {
        loadPlatforms();
    }

    public String getPushPlatform()
    {
        return pushPlatform;
    }

    public void loadPlatforms()
    {
        // The isEmpty check below also replaces an empty or null stored push value with
        // PLATFORM_YOUMENG; lbsPlatform gets no such check.
        pushPlatform = SPHelper.getInstance().getString("EnablePlatformPush", PLATFORM_YOUMENG);
        lbsPlatform = SPHelper.getInstance().getString("EnablePlatformLBS", PLATFORM_BAIDU);
        if (TextUtils.isEmpty(pushPlatform))
        {
            pushPlatform = PLATFORM_YOUMENG;
        }

    }

    public static final String getSecretKey() {
        return SINA_APP_SECRET;
    }


}
