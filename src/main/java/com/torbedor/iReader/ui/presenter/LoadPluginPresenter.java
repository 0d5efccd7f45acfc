/*
 * Once the loading fragment's view exists, asks the plugin downloader for the plugin named by the
 * fragment's "pluginId" and "pluginVersion" arguments. When the plugin is installed, it opens the
 * "url" argument with the same arguments and closes the loading page. When the download fails, it
 * hands the url back to the fragment. Both callbacks do nothing if the fragment has gone.
 */
package com.torbedor.iReader.ui.presenter;

import android.os.Bundle;
import android.view.View;

import com.torbedor.iReader.plugin.dync.DyncPluginDownloader;
import com.torbedor.iReader.plugin.dync.PluginNavigator;
import com.torbedor.iReader.ui.fragment.LoadPluginFragment;

/**
 * Downloads the plugin the loading page stands for, then opens the page that was asked for in its place.
 */
public class LoadPluginPresenter extends FragmentPresenter<LoadPluginFragment> {
    public LoadPluginPresenter(LoadPluginFragment view) {
        super(view);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fragment must be created with a "url" argument, as well as "pluginId" and
        // "pluginVersion", which downloadPlugin reads.
        downloadPlugin(getView().getArguments().getString("url"));
    }

    public void downloadPlugin(String url) {
        Bundle arguments = getView().getArguments();
        DyncPluginDownloader.getInstance().download(arguments.getString("pluginId"), arguments.getDouble("pluginVersion"),
                new DyncPluginDownloader.Callback() {
                    @Override
                    public void onInstalled() {
                        if (isViewAttached()) {
                            // The arguments are copied into a new Bundle, so the opened page gets
                            // its own bundle and not the one this fragment keeps.
                            PluginNavigator.open(getView().getActivity(), url, new Bundle(arguments));
                            // The loading page closes only after the target page has been opened.
                            getView().finish();
                        }
                    }

                    @Override
                    public void onError() {
                        if (isViewAttached()) {
                            getView().onError(url);
                        }
                    }
                });
    }
}
