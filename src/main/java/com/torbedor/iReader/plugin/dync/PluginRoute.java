/*
 * Holds one resolved navigation target, built by PluginNavigator, and launches it. An activity
 * target is started by an Intent carrying the arguments as extras. A fragment target is pushed
 * onto the foreground ActivityBase's cover fragment manager or sent to ActivityContainer. Before
 * any activity starts, KEY_SKIP_START_ACTIVITY is set in the arguments and a transition animation
 * is applied. The arguments Bundle is shared and changed by these methods.
 */
package com.torbedor.iReader.plugin.dync;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.plugin.PlatForm;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.activity.ActivityContainer;
import com.torbedor.iReader.ui.activity.ActivityNotFullScreen;
import com.torbedor.iReader.ui.activity.ClubPlayerActivity;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

public class PluginRoute {

    public static final int TYPE_ACTIVITY = 1;
    public static final int TYPE_FRAGMENT = 2;

    public String pluginId;

    public Class targetClass;

    public Bundle arguments;

    /**
     * TYPE_ACTIVITY or TYPE_FRAGMENT; stays 0 when createRoute's class is neither, and then the
     * start methods return false.
     */
    public int targetType;

    /**
     * Returns true only when the arguments ask for a non-fullscreen page and an activity is
     * present; startForResult then stops.
     */
    private boolean openNotFullScreen(Activity activity, int requestCode) {
        if (arguments != null && arguments.getBoolean(PluginNavigator.KEY_NOT_FULLSCREEN, false)) {
            if (activity == null) {
                return false;
            }
            arguments.putBoolean(PluginNavigator.KEY_SKIP_START_ACTIVITY, true);
            Intent intent = new Intent(activity, ActivityNotFullScreen.class);
            intent.putExtras(arguments);
            if (-1 == requestCode) {
                activity.startActivity(intent);
            } else {
                activity.startActivityForResult(intent, requestCode);
            }
            Util.overridePendingTransition(activity, R.anim.slide_in_bottom_500, 0);
            return true;
        }
        return false;
    }

    /**
     * Returns null for non-fragment routes. The target needs an accessible no-arg constructor and
     * must extend BaseFragment; any failure goes to CrashHandler and gives null.
     */
    public BaseFragment createFragment() {
        if (targetType != TYPE_FRAGMENT) {
            return null;
        }
        // The search plugin's pages receive a PlatForm in their arguments before the fragment is
        // built.
        if ("pluginweb_djsearch".equalsIgnoreCase(pluginId)) {
            if (arguments != null) {
                arguments.putSerializable("platForm", new PlatForm("pluginweb_djsearch"));
            }
        }
        try {
            BaseFragment fragment = (BaseFragment) targetClass.newInstance();
            fragment.setArguments(this.arguments);
            return fragment;
        } catch (Throwable e) {
            CrashHandler.throwCustomCrash(e);
        }
        return null;
    }

    public Intent createIntent(Activity activity) {
        if (targetType != TYPE_ACTIVITY) {
            return null;
        }
        if ("pluginweb_djsearch".equalsIgnoreCase(pluginId)) {
            if (arguments != null) {
                arguments.putSerializable("platForm", new PlatForm("pluginweb_djsearch"));
            }
        }
        Intent intent = new Intent(activity, targetClass);
        if (this.arguments != null) {
            intent.putExtras(this.arguments);
        }
        return intent;
    }

    /**
     * Unlike startForResult, this ignores the non-fullscreen and "newActivity" flags and pushes
     * fragments with request code 0.
     */
    public boolean start(Activity activity) {
        if (activity == null) {
            return false;
        }
        if (targetType == TYPE_ACTIVITY) {
            arguments.putBoolean(PluginNavigator.KEY_SKIP_START_ACTIVITY, true);
            activity.startActivity(createIntent(activity));
            if (targetClass == ClubPlayerActivity.class) {
                Util.overridePendingTransition(activity, R.anim.push_bottom_in, 0);
            } else {
                Util.overridePendingTransition(activity, R.anim.push_left_in, 0);
            }
        } else if (targetType == TYPE_FRAGMENT) {
            // The fragment is pushed in place only when the caller is an ActivityBase that is also
            // the current activity; otherwise ActivityContainer receives only the arguments as
            // extras.
            if (activity instanceof ActivityBase && activity == APP.getCurrActivity()) {
                ((ActivityBase) activity).getCoverFragmentManager().startDyncFragmentForResult(createFragment(), 0);
            } else {
                arguments.putBoolean(PluginNavigator.KEY_SKIP_START_ACTIVITY, true);
                Intent intent = new Intent(activity, ActivityContainer.class);
                intent.putExtras(arguments);
                activity.startActivity(intent);
                Util.overridePendingTransition(activity, R.anim.push_left_in, 0);
            }
        } else {
            return false;
        }
        return true;
    }

    public boolean startForResult(Activity activity, int requestCode) {
        return startForResult(true, activity, requestCode);
    }

    public boolean startForResult(boolean isOpenWeb, Activity activity, int requestCode) {
        if (activity == null) {
            return false;
        }
        if (openNotFullScreen(activity, requestCode)) {
            return true;
        }
        if (targetType == TYPE_ACTIVITY) {
            arguments.putBoolean(PluginNavigator.KEY_SKIP_START_ACTIVITY, true);
            activity.startActivityForResult(createIntent(activity), requestCode);
            if (targetClass == ClubPlayerActivity.class) {
                Util.overridePendingTransition(activity, R.anim.push_bottom_in, R.anim.anim_none);
            } else {
                Util.overridePendingTransition(activity, R.anim.push_left_in, 0);
            }
        } else if (targetType == TYPE_FRAGMENT) {
            // A true "newActivity" forces ActivityContainer even when the caller is the foreground
            // ActivityBase.
            boolean isNewActivity = (arguments != null && arguments.getBoolean("newActivity", false));
            if (activity instanceof ActivityBase && activity == APP.getCurrActivity() && !isNewActivity) {
                ((ActivityBase) activity).getCoverFragmentManager().startDyncFragmentForResult(isOpenWeb, createFragment(), requestCode);
            } else {
                Intent intent = new Intent(activity, ActivityContainer.class);
                arguments.putBoolean(PluginNavigator.KEY_SKIP_START_ACTIVITY, true);
                intent.putExtras(arguments);
                // "isFromLogin" is true whenever "newActivity" is absent or false.
                intent.putExtra("isFromLogin", arguments == null || !arguments.getBoolean("newActivity"));
                activity.startActivityForResult(intent, requestCode);

                // Explicit "inAnim"/"outAnim" ids win. Otherwise the bottom-anim flags choose:
                // "inBottomAnim" true gives push_bottom_in, false gives push_left_in; the exit
                // animation defaults to 0.
                int inAnim = arguments.getInt("inAnim", arguments.getBoolean("inBottomAnim", false) ? R.anim.push_bottom_in : R.anim.push_left_in);
                int outAnim = arguments.getInt("outAnim", arguments.getBoolean("outBottomAnim", false) ? R.anim.push_bottom_out : 0);
                Util.overridePendingTransition(activity, inAnim, outAnim);
            }
        } else {
            return false;
        }
        return true;
    }
}
