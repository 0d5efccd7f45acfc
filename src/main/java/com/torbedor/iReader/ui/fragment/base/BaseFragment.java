/*
 * Ties a fragment to an optional presenter and forwards onCreate, onViewCreated, onDestroyView and
 * onDestroy to it when one is set. It stays registered with ThemeManager from onCreate to
 * onDestroy, and on a skin change it restyles the views kept in mThemeViews and the toolbar.
 * Messages sent to its main-thread handler bubble up through parent BaseFragments. finish closes
 * the screen through the cover-fragment stack when the host is an ActivityBase.
 */
package com.torbedor.iReader.ui.fragment.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.torbedor.iReader.theme.listener.OnThemeChangedListener;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.app.ui.CoverFragmentManager;
import com.torbedor.iReader.ui.view.widget.ThemeToolbar;

import java.util.ArrayList;
import java.util.List;

import androidx.fragment.app.Fragment;

import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;

/**
 * The base of the app's screens: it hands its lifecycle to its presenter. A screen opened by the router is shown
 * over its Activity through the Activity's cover-fragment stack.
 */
public class BaseFragment<P extends FragmentPresenter> extends Fragment implements View.OnClickListener, OnThemeChangedListener {
    /**
     * Set through setPresenter; every lifecycle forward below checks it for null.
     */
    public P mPresenter;
    /** The windows (menus, panels) this screen shows over its content. */
    public com.torbedor.iReader.ui.window.WindowControl mControl;
    /** The comment editor shown over this screen, once one was opened. */
    public com.torbedor.iReader.ui.view.widget.editor.ZyEditorView mEditorView;
    /** The title bar, when the screen's layout holds one (id toolbar). */
    protected ThemeToolbar mToolbar;
    /**
     * Created on first use by getHandler.
     */
    private Handler mHandler;
    /**
     * Each entry is {view, attribute name or null, drawable resource id}, and applyTheme reads it.
     */
    private final List<Object[]> mThemeViews = new ArrayList<>();

    public void setPresenter(P presenter) {
        mPresenter = presenter;
    }

    /** This screen's handler: a message sent to it goes to {@link #handleMessage}. */
    public Handler getHandler() {
        if (mHandler == null) {
            // Bound to the main looper whatever thread first calls getHandler, so handleMessage
            // always runs on the main thread.
            mHandler = new Handler(Looper.getMainLooper(), this::handleMessage);
        }
        return mHandler;
    }

    /** Handles a message sent to this screen; one it does not handle goes on to the screen that holds it. */
    public boolean handleMessage(Message msg) {
        Fragment parent = getParentFragment();
        // Example: a child screen that does not handle a message passes it to its parent
        // BaseFragment. When the parent is a plain Fragment or there is none, the result is false.
        return parent instanceof BaseFragment && ((BaseFragment) parent).handleMessage(msg);
    }

    /** Back was pressed: true when this screen used it. */
    public boolean onBackPress() {
        return false;
    }

    /** The result of a screen this one opened for a result. */
    protected void onFragmentResult(int requestCode, int resultCode, Intent data) {
    }

    public View findViewById(int id) {
        // Null before onCreateView has returned a view and after that view is destroyed.
        return getView() == null ? null : getView().findViewById(id);
    }

    protected String getFragmentScreenName() {
        return getClass().getSimpleName();
    }

    protected String getFragmentTitle() {
        return "";
    }

    @Override
    public void onClick(View v) {
    }

    /** The skin changed: the views added with addThemeView and the title bar restyle. */
    @Override
    public void onThemeChanged(boolean moonMode) {
        for (Object[] themeView : mThemeViews) {
            applyTheme(themeView, moonMode);
        }
        if (mToolbar != null) {
            mToolbar.onThemeChanged(moonMode);
        }
    }

    private void applyTheme(Object[] themeView, boolean moonMode) {
        View view = (View) themeView[0];
        // Any other attribute value on a view that is not a listener does nothing.
        if ("background".equals(themeView[1])) {
            view.setBackgroundDrawable(ThemeManager.getInstance().getDrawable((Integer) themeView[2]));
        } else if (view instanceof OnThemeChangedListener) {
            ((OnThemeChangedListener) view).onThemeChanged(moonMode);
        }
    }

    /** The view's attribute (only "background") follows the skin: it takes the skin's drawable resource. */
    public void addThemeView(View view, String attr, int resId) {
        Object[] themeView = {view, attr, resId};
        mThemeViews.add(themeView);
        // Applied at once with moonMode false, so the view has the skin's drawable before the next
        // change arrives.
        applyTheme(themeView, false);
    }

    /** The view, an {@link OnThemeChangedListener}, is told of skin changes. */
    public void addThemeView(View view) {
        // Unlike the other overload, this is not applied at once; the view hears only later
        // changes.
        mThemeViews.add(new Object[]{view, null, 0});
    }

    /** Finds the layout's title bar: its back button closes the screen, then {@link #assembleToolbar} fills it. */
    protected void initToolbar(View view) {
        mToolbar = view.findViewById(com.chaozh.iReaderFree.R.id.toolbar);
        if (mToolbar != null) {
            mToolbar.setNavigationOnClickListener(this::onNavigationClick);
            assembleToolbar();
        }
    }

    public void assembleToolbar() {
        // This runs from initToolbar only after mToolbar was found. Called directly on a screen
        // without a toolbar, it throws.
        mToolbar.setTitle(getFragmentTitle());
    }

    public void onNavigationClick(View v) {
        finish();
    }

    public CoverFragmentManager getCoverFragmentManager() {
        // Requires the host to be an ActivityBase; any other host makes the cast fail.
        return ((ActivityBase) getActivity()).getCoverFragmentManager();
    }

    /** Whether the screen is in front of the user. */
    public boolean isShowing() {
        return isResumed() && !isHidden() && getView() != null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the removal in onDestroy, so the screen hears skin changes for its whole
        // life.
        ThemeManager.getInstance().addThemeChangedListener(this);
        if (mPresenter != null) {
            mPresenter.onCreate(savedInstanceState);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The toolbar is set up before the presenter's onViewCreated, so the presenter already
        // sees mToolbar in place.
        initToolbar(view);
        if (mPresenter != null) {
            mPresenter.onViewCreated(view, savedInstanceState);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mPresenter != null) {
            mPresenter.onDestroyView();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ThemeManager.getInstance().removeThemeChangedListener(this);
        if (mPresenter != null) {
            mPresenter.onDestroy();
        }
    }

    /** Closes this screen. */
    public void finish() {
        Activity activity = getActivity();
        // Inside an ActivityBase, only this screen leaves the stack. Any other host Activity is
        // closed as a whole, and with no Activity nothing happens.
        if (activity instanceof ActivityBase) {
            ((ActivityBase) activity).getCoverFragmentManager().finishFragment(this);
        } else if (activity != null) {
            activity.finish();
        }
    }
}
