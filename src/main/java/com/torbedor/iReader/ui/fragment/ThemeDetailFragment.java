/*
 * Shows a theme's preview gallery and a single download button, and drives both downloading and
 * applying that skin. The arguments supply the title, the preview image URLs and a file path. The
 * path selects the FileDownloadInfor that the inner DownloadHolder draws and that its click
 * listener acts on. Progress arrives through onDownloadStatus, which updates the shared record and
 * lets refreshProgress redraw the button; once the download is finished on a showing page,
 * refreshProgress applies the skin after a short delay. applySkin hands the load to ThemeManager,
 * and mThemeLoadListener then saves the chosen skin name, redraws the button and clears
 * hasApplySkin.
 */
package com.torbedor.iReader.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.chaozh.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cache.ImageCacheUtil;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.fileDownload.FileDownloadInfor;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.fileDownload.UI.UIDownloadRoundTextView;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.theme.ITheme;
import com.torbedor.iReader.theme.listener.ThemeLoadListener;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.BitmapUtil;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.ThemeUtil;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.SkinDetailPresenter;
import com.torbedor.iReader.ui.view.themeDetail.CardScaleHelper;
import com.torbedor.iReader.ui.view.themeDetail.GalleryRecyclerView;
import com.torbedor.iReader.ui.view.themeDetail.PlaceholderDrawable;
import com.torbedor.iReader.ui.view.themeDetail.ThemeDetailAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class ThemeDetailFragment extends BaseFragment<SkinDetailPresenter> {
    public static final String THEME_TITLE = "title";
    public static final String THEME_PREVIEW_IMAGE = "url";
    public static final String THEME_FILE_PATH = "filePath";
    private String mTitle = "";
    /**
     * Name passed to the most recent applySkin call; onSuccess saves this value as the reader
     * skin, so each later call overwrites what a pending load will store.
     */
    private String mCurrThemeName;
    private GalleryRecyclerView mGallery;
    private ThemeDetailAdapter mAdapter;
    private CardScaleHelper mCardScaleHelper = null;
    private ArrayList<Drawable> mPreviewImages;
    private ArrayList<String> mImageUrls;
    /**
     * Grey placeholder drawing the app logo, shared by every gallery slot whose preview is not
     * loaded yet.
     */
    private Drawable mDefaultDrawable = new PlaceholderDrawable(Color.parseColor("#F2F2F2"), BitmapFactory.decodeResource(APP.getResources(), R.drawable.logo));
    private DownloadHolder mHolder;
    private String mFilePath;
    /**
     * Download record for mFilePath, or the default-theme record that refreshInfo builds when none
     * exists; the button, the click listener and the load callbacks all read and change this one
     * object.
     */
    private FileDownloadInfor mFileDownloadInfor;
    /**
     * Set when an automatic apply is queued or an apply starts, and cleared when the queued apply
     * runs or by the theme load callbacks; while set, refreshProgress schedules no further
     * automatic apply.
     */
    private volatile boolean hasApplySkin = false;

    public ThemeDetailFragment() {
        setPresenter(new SkinDetailPresenter(this));
    }

    public static ThemeDetailFragment newInstance(Bundle bundle) {
        ThemeDetailFragment fragment = newInstance();
        fragment.setArguments(bundle);
        return fragment;
    }

    public static ThemeDetailFragment newInstance() {
        ThemeDetailFragment fragment = new ThemeDetailFragment();
        // The presenter set here takes the place of the one set by the constructor.
        fragment.setPresenter(new SkinDetailPresenter(fragment));
        return fragment;
    }

    @Override
    public void assembleToolbar() {
        mToolbar.setTitle(mTitle);
        mToolbar.setBackgroundDrawable(ThemeUtil.getTitleBarBackground());
        mToolbar.onThemeChanged(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Arguments are read before the holder is built, because mFilePath selects the download
        // record the button shows.
        Bundle bundle = getArguments();
        if (null != bundle) {
            mTitle = bundle.getString(THEME_TITLE);
            mImageUrls = bundle.getStringArrayList(THEME_PREVIEW_IMAGE);
            mFilePath = bundle.getString(THEME_FILE_PATH);
        }
        View view = inflater.inflate(R.layout.layout_theme_detail, container, false);
        mGallery = view.findViewById(R.id.recyclerView);
        mHolder = new DownloadHolder();
        mHolder.bindView(view);
        // Must run before refreshInfo, which replaces a null record with the built-in default
        // theme record.
        mFileDownloadInfor = FileDownloadManager.getInstance().getProperty(mFilePath);
        mHolder.refreshInfo(mFileDownloadInfor);

        initData();
        return view;
    }

    private void initData() {
        mPreviewImages = new ArrayList<>();
        mAdapter = new ThemeDetailAdapter(getActivity(), mPreviewImages);
        mGallery.setAdapter(mAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        mGallery.setLayoutManager(layoutManager);
        mGallery.setAdapter(mAdapter);
        mCardScaleHelper = new CardScaleHelper();
        // The gallery starts centred on the first card.
        mCardScaleHelper.setCurrentItemPosition(0);
        mCardScaleHelper.attachToRecyclerView(mGallery);
        fetchPreviewImg();
    }

    private void fetchPreviewImg() {
        int size = mImageUrls == null ? 0 : mImageUrls.size();
        // With no URLs the gallery still shows three placeholder cards.
        if (size == 0) {
            for (int i = 0; i < 3; i++) {
                mPreviewImages.add(mDefaultDrawable);
            }
        }

        // Slot i is filled synchronously, with either the cached bitmap or the placeholder, so
        // list index i always matches URL i and a later network result can overwrite exactly that
        // slot.
        for (int i = 0; i < size; i++) {
            final int position = i;
            // The key is derived from the URL, and the same key is used for the cache lookup and
            // the network load.
            final String cacheKey = FileDownloadConfig.getDownloadFullIconPathHashCode(String.valueOf(mImageUrls.get(i)));
            Bitmap cacheBitmap = VolleyLoader.getInstance().getCachedBitmap(cacheKey);
            if (!ImageCacheUtil.isInvalid(cacheBitmap)) {
                mPreviewImages.add(i, new BitmapDrawable(cacheBitmap));
                continue;
            }
            mPreviewImages.add(i, mDefaultDrawable);
            VolleyLoader.getInstance().get(mImageUrls.get(i), cacheKey, new ImageListener() {

                // On failure the placeholder stays in the slot.
                @Override
                public void onErrorResponse(ErrorVolley error) {

                }

                @Override
                public void onResponse(ImageContainer cont, boolean isImmediate) {
                    // Only a valid bitmap whose container carries this slot's cache key replaces
                    // the placeholder.
                    if (!BitmapUtil.isInvalid(cont.mBitmap) && cont.mCacheKey.equals(cacheKey)) {
                        mPreviewImages.set(position, new BitmapDrawable(cont.getBitmap()));
                        mAdapter.notifyDataSetChanged();
                    }
                }

            }, 0, 0, Bitmap.Config.ARGB_8888);
        }
        // One redraw covers all synchronous fills; each later network result triggers its own
        // redraw.
        mAdapter.notifyDataSetChanged();

    }

    public void onDownloadStatus(FileDownloadInfor fileDownloadInfor) {
        // Updates for other files are ignored. Files are matched by filePathName, and the incoming
        // DOWNLOAD_INFO object replaces the held one before the button is redrawn.
        if (null != mFileDownloadInfor && mFileDownloadInfor.mDownload_INFO.filePathName.equals(fileDownloadInfor.mDownload_INFO.filePathName)) {
            mFileDownloadInfor.mDownload_INFO = fileDownloadInfor.mDownload_INFO;
            mHolder.refreshProgress();
        }
    }


    @Override
    public void onNavigationClick(View v) {
        getCoverFragmentManager().finishFragmentWithAnimation(this);
    }

    private class DownloadHolder {

        private UIDownloadRoundTextView mDownloadButton;

        private void bindView(View v) {
            mDownloadButton = v.findViewById(R.id.tv_download_item_Status);
            mDownloadButton.setOnClickListener(mClickListener);
        }

        /**
         * Progress and its text come from the record, except for the default theme record built
         * here, which starts finished with progress 1.0 and empty text.
         */
        private void refreshInfo(FileDownloadInfor infor) {
            int status;
            double progress;//默认进度
            String progress_text;//进度text
            if (mFileDownloadInfor == null) {
                // No download record exists, so the built-in default theme is shown as a finished
                // item.
                mFileDownloadInfor = new FileDownloadInfor(2, null, 2304, null, null, APP.getString(R.string.theme_default_title), "", "1.0", null, null, 0.0, APP.getString(R.string.theme_default_title), false, null, APP.getString(R.string.theme_default_category), null);
                mFileDownloadInfor.mDownload_INFO.downloadStatus = DOWNLOAD_INFO.STATUS_FINISH;
                progress = 1.0;
                progress_text = "";
            } else {
                progress = mFileDownloadInfor.mDownload_INFO.getDownloadProgress();//默认进度
                progress_text = DOWNLOAD_INFO.createProgressText(mFileDownloadInfor.mDownload_INFO.fileTotalSize, mFileDownloadInfor.mDownload_INFO.downloadSize);
            }
            // The default skin and the skin in use are skipped by this check, so they are never
            // forced back to the not-downloaded state.
            if (!TextUtils.isEmpty(mFileDownloadInfor.mShowName) && !mFileDownloadInfor.mShowName.equals(ITheme.DEFAULT_SKIN_NAME) && !mFileDownloadInfor.mShowName.equals(ConfigMgr.getInstance().getGeneralConfig().mReaderSkin) && mFileDownloadInfor.mDownload_INFO.downloadStatus == DOWNLOAD_INFO.STATUS_FINISH && !FILE.isExist(FileDownloadConfig.getSkinUnzipDstPath(mFileDownloadInfor.mShowName) + File.separator + "zy.skin")) {
                //如果下载完成读取解压文件不存在,将状态强制置为未下载状态,以便用户重新下载
                mFileDownloadInfor.mDownload_INFO.downloadStatus = 10000;
            }
            status = mFileDownloadInfor.mDownload_INFO.downloadStatus;
            updateButton(mFileDownloadInfor.mShowName, progress, progress_text, status);
        }

        /**
         * The last argument marks the button as the skin in use; name must not be null.
         */
        private void updateButton(String name, double progress, String progressText, int status) {
            mDownloadButton.setDownloadStatus(status, progress, progressText, name.equals(ConfigMgr.getInstance().getGeneralConfig().mReaderSkin));
        }


        private View.OnClickListener mClickListener = new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Tapping the skin already in use only records the click.
                if (!TextUtils.isEmpty(mFileDownloadInfor.mShowName) && mFileDownloadInfor.mShowName.equals(ConfigMgr.getInstance().getGeneralConfig().mReaderSkin)) {
                    //皮肤正在使用
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // The default theme needs no unzipped file. Any other finished skin is applied
                // only if its zy.skin exists; otherwise the tap goes to the download manager.
                if ((mFileDownloadInfor.mDownload_INFO.downloadStatus == DOWNLOAD_INFO.STATUS_FINISH) && (mFileDownloadInfor.mShowName.equals(APP.getString(R.string.theme_default_title)) || FILE.isExist(FileDownloadConfig.getSkinUnzipDstPath(mFileDownloadInfor.mShowName) + File.separator + "zy.skin"))) {
                    //下载完成,应用
                    applySkin(mFileDownloadInfor.mShowName, FileDownloadConfig.getSkinUnzipDstPath(mFileDownloadInfor.mShowName) + File.separator + "zy.skin");
                } else {
                    //下载
                    FileDownloadManager.getInstance().changeStatus(mFileDownloadInfor.mDownload_INFO.filePathName);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };


        private void refreshProgress() {
            // Progress and text are recomputed from the total and downloaded sizes rather than
            // read from a stored progress value.
            double progress = DOWNLOAD_INFO.createDownloadProgress(mFileDownloadInfor.mDownload_INFO.fileTotalSize, mFileDownloadInfor.mDownload_INFO.downloadSize);
            String progressText = DOWNLOAD_INFO.createProgressText(mFileDownloadInfor.mDownload_INFO.fileTotalSize, mFileDownloadInfor.mDownload_INFO.downloadSize);

            // 未下载完成时刷新按钮状态
            if (mFileDownloadInfor.mDownload_INFO.downloadStatus != DOWNLOAD_INFO.STATUS_FINISH || !isShowing()) {
                // After status 4 on a showing page the button is left alone here; refreshInfo
                // redraws it once the load succeeds or fails. A page not showing applies nothing,
                // so its button is redrawn here to offer apply.
                mDownloadButton.setDownloadStatus(
                        mFileDownloadInfor.mDownload_INFO.downloadStatus,
                        progress,
                        progressText,
                        mFileDownloadInfor.mShowName.equals(ConfigMgr.getInstance().getGeneralConfig().mReaderSkin) && FILE.isExist(FileDownloadConfig.getSkinUnzipDstPath(mFileDownloadInfor.mShowName) + File.separator + "zy.skin"));
            }
            // Auto-apply happens only while the page is showing. The flag is set before the delay,
            // so repeated progress callbacks queue no more applies; applySkin sets it again if a
            // load starts.
            if (mFileDownloadInfor.mDownload_INFO.downloadStatus == DOWNLOAD_INFO.STATUS_FINISH && isShowing() && !hasApplySkin) {
                hasApplySkin = true;
                //下载完成后延迟100毫秒应用皮肤
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hasApplySkin = false;
                        applySkin(mFileDownloadInfor.mShowName, FileDownloadConfig.getSkinUnzipDstPath(mFileDownloadInfor.mShowName) + File.separator + "zy.skin");
                    }
                }, 100L);
            }
        }
    }

    /**
     * The title is stored even when nothing is applied. Only a non-empty name that differs from
     * the current reader skin starts a load. The default title switches to default mode with no
     * file, and any other name loads startupFile. Each started load also logs a skin_select event
     * with the name and adds feature task 17.
     */
    public void applySkin(String title, String startupFile) {
        mCurrThemeName = title;
        if (!TextUtils.isEmpty(mCurrThemeName) && !(ConfigMgr.getInstance().getGeneralConfig().mReaderSkin.equals(mCurrThemeName))) {
            hasApplySkin = true;
            if (mCurrThemeName.equals(APP.getString(R.string.theme_default_title))) {
                ThemeManager.getInstance().setThemeMode(ThemeManager.MODE_DEFAULT, null, mThemeLoadListener);
            } else {
                ThemeManager.getInstance().setThemeMode(ThemeManager.MODE_SKIN_FILE, startupFile, mThemeLoadListener);
            }
            HashMap<String, String> map = new HashMap<>();
            map.put("val", mCurrThemeName);
            BEvent.event("skin_select", map);
            // 更换皮肤任务
            TaskMgr.getInstance().addFeatureTask(17);
        }
    }

    private ThemeLoadListener mThemeLoadListener = new ThemeLoadListener() {
        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess() {
            // The new skin is saved before the button is redrawn, so refreshInfo draws it as the
            // skin in use.
            ConfigMgr.getInstance().getGeneralConfig().changeReaderSkinTo(mCurrThemeName);
            mHolder.refreshInfo(mFileDownloadInfor);
            Message msg = Message.obtain();
            msg.what = 910035;
            APP.sendMessage(msg);
            hasApplySkin = false;
        }

        @Override
        public void onFailed() {
            // The record is reset and the failure toast shown only when the unzipped file is
            // actually deleted. In both cases the flag is cleared, so a later apply can be queued.
            if (FILE.delete(FileDownloadConfig.getSkinUnzipDstPath(mFileDownloadInfor.mShowName) + File.separator + "zy.skin")) {
                mFileDownloadInfor.mDownload_INFO.reset();
                mHolder.refreshInfo(mFileDownloadInfor);
                APP.showToast(APP.getString(R.string.theme_apply_fail));
            }
            hasApplySkin = false;

        }
    };
}
