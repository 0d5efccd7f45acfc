/*
 * Shows a loading page while the presenter downloads a plugin from the URL given in the arguments.
 * On failure the presenter calls onError, which switches the page to an error state. Tapping it
 * goes back to loading and starts the download again with the same URL.
 */
package com.torbedor.iReader.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.chaozh.iReaderFree.R;
import com.dj.api.component.ui.EmptyUI;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.api.ApiMgr;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.LoadPluginPresenter;

import kotlin.Unit;

/**
 * @Description:加载插件的Loading页
 */
public class LoadPluginFragment extends BaseFragment<LoadPluginPresenter> {
    private FrameLayout mRootLayout;
    private EmptyUI    mEmptyUI;

    public LoadPluginFragment() {
        setPresenter(new LoadPluginPresenter(this));
    }

    /**
     * Returns null because the Kotlin callback expects a Unit result.
     */
    private Unit retryDownload(String url, EmptyUI emptyUI) {
        emptyUI.onLoading();
        mPresenter.downloadPlugin(url);
        return null;
    }

    /**
     * Stores the URL under the "url" argument key.
     */
    public static LoadPluginFragment newInstance(String url) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        return newInstance(bundle);
    }

    @Override
    protected String getFragmentScreenName() {
        return APP.getString(R.string.load_plugin_fragment_title);
    }

    @Override
    protected String getFragmentTitle() {
        return APP.getString(R.string.load_plugin_fragment_title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A bare frame; the empty-state view is created inside it in onViewCreated.
        mRootLayout = new FrameLayout(inflater.getContext());
        return mRootLayout;
    }

    /**
     * Does nothing when no EmptyUI factory was registered. Each call sets a new retry handler
     * bound to the given URL.
     */
    public void onError(String url) {
        if (mEmptyUI != null) {
            mEmptyUI.onError();
            mEmptyUI.onErrorClick(emptyUI -> retryDownload(url, emptyUI));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRootLayout.setBackgroundColor(Color.WHITE);
        EmptyUI.Factory factory = ApiMgr.INSTANCE.get(EmptyUI.Factory.class);
        if (factory != null) {
            mEmptyUI = factory.create(mRootLayout);
            // Null tip text is passed so the loading state shows no tip.
            mEmptyUI.setLoadingTipText(null);
            mEmptyUI.onLoading();
        }
    }

    public static LoadPluginFragment newInstance(Bundle args) {
        LoadPluginFragment fragment = new LoadPluginFragment();
        Bundle bundle = new Bundle();
        // The arguments are copied into a new bundle, so later changes to the caller's bundle do
        // not reach the fragment.
        bundle.putAll(args);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void updateProgress(String progress) {

    }
}
