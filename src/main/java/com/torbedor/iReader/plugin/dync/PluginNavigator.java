package com.torbedor.iReader.plugin.dync;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.collection.ArrayMap;
import androidx.fragment.app.Fragment;

import com.torbedor.app.vod.scene.ui.guanyue.ShortPlayActivity;
import com.torbedor.iReader.ad.video.VideoClickActivity;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.batch.ui.SelectionsFragment;
import com.torbedor.iReader.bookshelf.ui.PriceRemindFragment;
import com.torbedor.iReader.bookshelf.ui.SubscribeMgrFragment;
import com.torbedor.iReader.cloud3.ui.ActivityMyCloudNoteList;
import com.torbedor.iReader.cloud3.ui.BookNoteListFragment;
import com.torbedor.iReader.cloud3.ui.CloudFragment;
import com.torbedor.iReader.fileDownload.UI.ActivityPluginMain;
import com.torbedor.iReader.hotfix.Plug_Manifest;
import com.torbedor.iReader.local.filelocal.LocalBookFragment;
import com.torbedor.iReader.module.ModuleManager;
import com.torbedor.iReader.module.idriver.IModule;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.online.ui.booklist.detail.BookListDetailFragment;
import com.torbedor.iReader.plugin.AbsPlugin;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.plugin.PluginImpl;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.read.TtsNew.ui.fragment.TTSPlayerFragment;
import com.torbedor.iReader.read.history.ui.ReadHistoryFragment;
import com.torbedor.iReader.setting.ui.ActivityNotificationSetting;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.ui.activity.ActivityAbout;
import com.torbedor.iReader.ui.activity.ClubPlayerActivity;
import com.torbedor.iReader.ui.fragment.LoadPluginFragment;
import com.torbedor.iReader.ui.fragment.MessageFragment;
import com.torbedor.iReader.ui.fragment.MessageListFragment;
import com.torbedor.iReader.ui.fragment.WebFragment;
import com.torbedor.iReader.ui.fragment.WifiSendlistFragment;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import java.lang.reflect.Method;
import java.net.URI;

/**
 * 插件路由转发
 */
public final class PluginNavigator {

    private static final String SCHEME_PLUGIN = "plugin";
    private static final String SCHEME_PAGE = "page";
    private static final String SCHEME_HTTP = "http";
    private static final String SCHEME_HTTPS = "https";
    private static ArrayMap<String, String> PAGE_ALIASES = new ArrayMap<String, String>();

    static {
        PAGE_ALIASES.put("bookListFragment", BookListDetailFragment.class.getName());
        PAGE_ALIASES.put("ActivityMyCloudNoteList", ActivityMyCloudNoteList.class.getName());
        PAGE_ALIASES.put("CloudFragment", CloudFragment.class.getName());
        PAGE_ALIASES.put("MessageFragment", MessageFragment.class.getName());
        PAGE_ALIASES.put("MessageListFragment", MessageListFragment.class.getName());
        PAGE_ALIASES.put("ClubPlayerActivity", ClubPlayerActivity.class.getName());
        PAGE_ALIASES.put("SelectionsFragment", SelectionsFragment.class.getName());
        PAGE_ALIASES.put("BookNoteListFragment", BookNoteListFragment.class.getName());
        PAGE_ALIASES.put("ActivityFee", ActivityFee.class.getName());
        PAGE_ALIASES.put("LocalBookFragment", LocalBookFragment.class.getName());
        PAGE_ALIASES.put("WifiSendlistFragment", WifiSendlistFragment.class.getName());
        PAGE_ALIASES.put("PriceRemindFragment", PriceRemindFragment.class.getName());
        PAGE_ALIASES.put("ActivityAbout", ActivityAbout.class.getName());
        PAGE_ALIASES.put("ShortPlayActivity", ShortPlayActivity.class.getName());
        PAGE_ALIASES.put("ActivityPluginMain", ActivityPluginMain.class.getName());
        PAGE_ALIASES.put("ReadHistoryFragment", ReadHistoryFragment.class.getName());
        PAGE_ALIASES.put("TTSPlayerFragment", TTSPlayerFragment.class.getName());
        PAGE_ALIASES.put("VideoClickActivity", VideoClickActivity.class.getName());
        PAGE_ALIASES.put("ActivityNotificationSetting", ActivityNotificationSetting.class.getName());
        PAGE_ALIASES.put("SubscribeMgrFragment", SubscribeMgrFragment.class.getName());
    }

    /**
     * PluginRoute sets this to true in the arguments before it starts an activity or
     * ActivityContainer.
     */
    public static final String KEY_SKIP_START_ACTIVITY = "BUNDLE_KEY_SKIP_START_ACTIVITY";

    /**
     * When true in the arguments, PluginRoute.startForResult opens ActivityNotFullScreen in place
     * of the normal target.
     */
    public static final String KEY_NOT_FULLSCREEN = "BUNDLE_KEY_NOT_FULLSCREEN";

    public static final String KEY_NOT_FULLSCREEN_TITLE = "BUNDLE_KEY_NOT_FULLSCREEN_TITLE";

    /**
     * Goes through resolve, so page aliases and plain web URLs also give fragments. The url is
     * stored under "url" only when the caller hasn't set it. Returns null when nothing matches or
     * the route is an activity.
     */
    public static BaseFragment createFragment(String url, Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        if (!bundle.containsKey("url")) {
            bundle.putString("url", url);
        }
        PluginRoute route = resolve(url, bundle);
        return route != null ? route.createFragment() : null;
    }

    /**
     * Returns null when no holder is found, when an installed plugin fails to load, or when it has
     * no manifest; resolve then tries its other schemes.
     */
    public static PluginRoute resolveRoute(String url, Bundle bundle) {
        PluginHolder holder = queryPluginHolder(url, bundle);
        PluginRoute route = null;
        if (holder != null) {
            // Plugin id "main" means the page is a host-app class, so install checks and pluginId
            // tagging are skipped and the holder's own bundle is used.
            if ("main".equals(holder.mPluginId)) {
                return createRoute(holder.mPageName, holder.bundle);
            }
            // The extra is copied onto the caller's bundle, not onto holder.bundle.
            if (bundle != null && !TextUtils.isEmpty(holder.mExtra)) {
                bundle.putString("extra", holder.mExtra);
            }
            // A caller-supplied "plugin_version" replaces the version taken from the URL, so it
            // changes the install check below.
            if (bundle != null && bundle.containsKey("plugin_version")) {
                holder.mPluginVersion = bundle.getInt("plugin_version");
            }
            // A dynamic plugin must be registered and also pass the downloader's check for this
            // exact version. Any other plugin counts as installed when its installed version is at
            // least the one required: required 3 with 4 installed passes, required 5 fails.
            if (holder.mPluginVersion == DyncPluginDownloader.VERSION_DYNC) {
                holder.mIsInstalled = PluginManager.isInstall(holder.mPluginId) && DyncPluginDownloader.getInstance().isPluginInstalled(holder.mPluginId, holder.mPluginVersion);
            } else {
                holder.mIsInstalled = PluginManager.isInstall(holder.mPluginId) && holder.mPluginVersion <= PluginManager.getPluginVersion(holder.mPluginId);
                if (!holder.mIsInstalled) {
                    // A plugin listed among the default plugins may still count as installed
                    // through its bundled copy.
                    if (PluginManager.getDefaultPlugin().get(holder.mPluginId) != null) {
                        holder.mIsInstalled = ((PluginImpl) PluginFactory.createPlugin(holder.mPluginId)).isDefaultInstalled();
                    }
                }
            }
            // A missing plugin gets LoadPluginFragment, which receives the plugin id and the
            // required version; the version is stored with putDouble.
            if (!holder.mIsInstalled) {
                route = new PluginRoute();
                route.targetClass = LoadPluginFragment.class;
                route.targetType = PluginRoute.TYPE_FRAGMENT;
                route.arguments = holder.bundle != null ? holder.bundle : new Bundle();
                if (!route.arguments.containsKey("url")) {
                    route.arguments.putString("url", url);
                }
                route.arguments.putString("pluginId", holder.mPluginId);
                route.arguments.putDouble("pluginVersion", holder.mPluginVersion);
            } else {
                AbsPlugin plugin = PluginFactory.createPlugin(holder.mPluginId);
                if (plugin instanceof PluginImpl) {
                    PluginImpl pluginInfo = (PluginImpl) plugin;
                    // The entry class is looked up only after loadDiffPlugin reports success;
                    // otherwise the route stays null.
                    if (PluginManager.loadDiffPlugin(holder.mPluginId)) {
                        // A registered module names its own entry class; when the module object is
                        // null, or the plugin isn't a module, the plugin manifest maps the page
                        // name to a class.
                        if (ModuleManager.instance().isModule(holder.mPluginId)) {
                            IModule module = ModuleManager.instance().getModule(holder.mPluginId);
                            if (module != null) {
                                route = createRoute(module.getEnterName(holder.mPageName), holder.bundle);
                            } else {
                                Plug_Manifest meta = pluginInfo.getPluginMeta();
                                if (meta != null) {
                                    route = createRoute(meta.getEnterClassName(holder.mPageName), holder.bundle);
                                }
                            }
                        } else {
                            Plug_Manifest meta = pluginInfo.getPluginMeta();
                            if (meta != null) {
                                route = createRoute(meta.getEnterClassName(holder.mPageName), holder.bundle);
                            }
                        }
                    }
                }
            }
            // Tagging the plugin id lets PluginRoute apply plugin-specific arguments, such as the
            // search plugin's PlatForm.
            if (route != null) {
                route.pluginId = holder.mPluginId;
            }
        }
        return route;
    }

    /**
     * Uses only the plugin lookup and skips resolve's alias and web fallbacks, so a plain http URL
     * gives null here.
     */
    public static BaseFragment createFragmentForUrl(String url, Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        if (!bundle.containsKey("url")) {
            bundle.putString("url", url);
        }
        PluginRoute route = resolveRoute(url, bundle);
        return route != null ? route.createFragment() : null;
    }

    /**
     * Walks clazz's superclass chain and compares each class by identity with superClass; an
     * interface only matches itself.
     */
    private static boolean isSubclassOf(Class clazz, Class superClass) {
        if (clazz == superClass) {
            return true;
        }
        if (clazz == Object.class) {
            return !clazz.isPrimitive();
        }
        if (clazz.isArray()) {
            return clazz.isArray() && isSubclassOf(clazz.getComponentType(), superClass.getComponentType());
        }
        if (!clazz.isInterface()) {
            Class type = clazz.getSuperclass();
            while (type != null) {
                if (type == superClass) {
                    return true;
                }
                type = type.getSuperclass();
            }
        }
        return false;
    }

    /**
     * Loads the class by name with the application class loader. Any failure, such as an unknown
     * name, is printed and gives null. A class that is neither a Fragment nor an Activity keeps
     * targetType 0, and the start methods refuse that.
     */
    private static PluginRoute createRoute(String className, Bundle bundle) {
        try {
            PluginRoute route = new PluginRoute();
            route.targetClass = IreaderApplication.getInstance().getClassLoader().loadClass(className);
            if (isSubclassOf(route.targetClass, Fragment.class)) {
                route.targetType = PluginRoute.TYPE_FRAGMENT;
            } else if (isSubclassOf(route.targetClass, Activity.class)) {
                route.targetType = PluginRoute.TYPE_ACTIVITY;
            }
            route.arguments = bundle;
            return route;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String pageUrl(String pageUrl) {
        return SCHEME_PAGE + "://main/" + pageUrl;
    }

    public static String pluginUrl(String url) {
        return SCHEME_PLUGIN + "://" + url;
    }

    /**
     * Returns false only when parsing or startActivity throws; with a null activity nothing starts
     * but it still returns true.
     */
    private static boolean openInBrowser(Activity activity, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (activity != null) {
                activity.startActivity(intent);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns null for an empty URL or when no rule matches.
     */
    public static PluginRoute resolve(String url, Bundle bundle) {
        if (!StringUtil.isEmpty(url)) {
            try {
                // Spaces are removed because URI.create rejects them; the bundle's "url" keeps
                // whatever the caller stored.
                url = url.replace(" ", "");
                URI uri = URI.create(url);
                String scheme = uri.getScheme();
                // The plugin lookup runs first, so a URL it claims wins over the alias table and
                // the web fallback.
                PluginRoute result = resolveRoute(url, bundle);
                if (result == null) {
                    if (SCHEME_PAGE.equalsIgnoreCase(scheme)) {
                        String host = uri.getAuthority();
                        String value = uri.getPath();
                        // The path starts with "/", which substring(1) removes: "/CloudFragment"
                        // becomes "CloudFragment".
                        if (!StringUtil.isEmpty(value)) {
                            value = value.substring(1, value.length());
                        }
                        if ("main".equalsIgnoreCase(host) && PAGE_ALIASES.containsKey(value)) {
                            result = createRoute(PAGE_ALIASES.get(value), bundle);
                        }
                    }
                }
                // Any http or https URL not claimed above opens in WebFragment, which gets the
                // same bundle, including its "url" key.
                if (result == null) {
                    if (SCHEME_HTTP.equalsIgnoreCase(scheme) || SCHEME_HTTPS.equalsIgnoreCase(scheme)) {
                        result = new PluginRoute();
                        result.arguments = bundle;
                        result.targetType = PluginRoute.TYPE_FRAGMENT;
                        result.targetClass = WebFragment.class;
                    }
                }
                return result;
            } catch (Exception e) {
                e.printStackTrace();
                if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
                    PluginRoute route = new PluginRoute();
                    route.arguments = bundle;
                    route.targetType = PluginRoute.TYPE_FRAGMENT;
                    route.targetClass = WebFragment.class;
                    return route;
                }
            }
        }
        return null;
    }

    /**
     * Asks the config plugin by reflection; falls back to the local parser on failure.
     */
    private static PluginHolder queryPluginHolder(String url, Bundle bundle) {
        // If the config plugin fails to load without throwing, the local parser is tried instead.
        try {
            // The config plugin's PluginConfig.queryPluginFromUrl is called by reflection, since
            // it is reached only through the class loader after loadDiffPlugin.
            if (PluginManager.loadDiffPlugin("pluginwebdiff_djconfig")) {
                Class utilClass = IreaderApplication.getInstance().getClassLoader().loadClass("com.torbedor.iReader.plugin.config.PluginConfig");
                Method method = utilClass.getDeclaredMethod("queryPluginFromUrl", String.class, Bundle.class);
                return (PluginHolder) method.invoke(null, url, bundle);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return PluginUrlParser.queryPlugin(url, bundle);
        }
        return PluginUrlParser.queryPlugin(url, bundle);
    }

    /**
     * A requestCode of -1 means a plain start: openNotFullScreen checks for it, and Android
     * returns no result for a negative code.
     */
    public static boolean open(Activity activity, String url, Bundle bundle) {
        return openForResult(activity, url, bundle, -1);
    }

    public static boolean openWithWebFlag(Activity activity, String url, Bundle bundle, boolean newActivity) {
        return openWithWebFlagAndSource(true, activity, url, bundle, newActivity);
    }

    /**
     * newActivity is stored as "startWebFragment", not as "newActivity". When it is false, openUrl
     * refuses any route that ends at WebFragment, so an unclaimed http URL returns false and
     * nothing opens.
     */
    public static boolean openWithWebFlagAndSource(boolean isOpenWeb, Activity activity, String url, Bundle bundle, boolean newActivity) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putBoolean("startWebFragment", newActivity);
        return openForResultWithFlag(isOpenWeb, activity, url, bundle, -1);
    }

    public static boolean openForResult(Activity activity, String url, Bundle bundle, int requestCode) {
        return openUrl(true, activity, url, bundle, requestCode, false);
    }

    public static boolean openForResultNewActivity(Activity activity, String url, Bundle bundle, int requestCode, boolean newActivity) {
        return openUrl(true, activity, url, bundle, requestCode, newActivity);
    }

    public static boolean openForResultWithFlag(boolean isOpenWeb, Activity activity, String url, Bundle bundle, int requestCode) {
        return openUrl(isOpenWeb, activity, url, bundle, requestCode, false);
    }

    /**
     * Returns true only when a route was found and started, or when the URL was handed to the
     * browser.
     */
    public static boolean openUrl(boolean isOpenWeb, Activity activity, String url, Bundle bundle, int requestCode, boolean newActivity) {
        if (TextUtils.isEmpty(url)) return false;
        // An http(s) URL containing "launch=outside" in any letter case skips routing and goes to
        // an external viewer.
        if ((url.startsWith("http://") || url.startsWith("https://")) && url.toLowerCase().contains("launch=outside")) {
            return openInBrowser(activity, url);
        } else {
            if (bundle == null) {
                bundle = new Bundle();
            }
            if (!TextUtils.isEmpty("https://agreement.example/service/formal/protocol.html")) {
                // The SDK info URL, with or without a trailing "?", is replaced by a fixed
                // protocol page address.
                if (url.equals(URL.URL_INFO_SDK) || url.equals(URL.URL_INFO_SDK + "?")) {
                    url = "https://agreement.example/service/formal/protocol.html";
                }
            }
            // Values the caller already put under "url" and "newActivity" are kept; defaults fill
            // only missing keys.
            if (!bundle.containsKey("url")) {
                bundle.putString("url", url.replace(" ", ""));
            }
            if (!bundle.containsKey("newActivity")) {
                bundle.putBoolean("newActivity", newActivity);
            }
            // A URL with this store prefix has the prefix swapped for the default welfare URL, and
            // the bundle's "url" is overwritten even if the caller set it.
            if (url.startsWith("https://store.example/gold/index?")) {
                url = url.replace("https://store.example/gold/index?", URL.URL_WELFARE_DEFAULT);
                bundle.putString("url", url.replace(" ", ""));
            }
            PluginRoute route = resolve(url.replace(" ", ""), bundle);
            // "startWebFragment" defaults to true when absent, so only openWithWebFlagAndSource
            // can turn off the WebFragment fallback.
            if (bundle.getBoolean("startWebFragment", true)) {
                return route != null && route.startForResult(isOpenWeb, activity, requestCode);
            } else {
                return route != null && route.targetClass != WebFragment.class && route.startForResult(isOpenWeb, activity, requestCode);
            }
        }
    }
}
