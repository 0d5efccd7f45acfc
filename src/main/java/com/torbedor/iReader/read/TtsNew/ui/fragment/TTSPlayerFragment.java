/*
 * Builds the listening screen in code: a title and a listening-task badge whose progress is
 * redrawn from the stored listening seconds every second. The refresh loop is posted on the badge
 * view, and it is removed together with the popup when the view is destroyed. The default popup is
 * shown once the root view is attached.
 */
package com.torbedor.iReader.read.TtsNew.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.dync.PluginNavigator;
import com.torbedor.iReader.read.TtsNew.TTSEntryUtils;
import com.torbedor.iReader.task.listen.ListenTaskFloatingView;
import com.torbedor.iReader.task.read.ReadTaskProgressLayout;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

/**
 * The listening screen (route page://main/TTSPlayerFragment). Its listening-task badge shows today's listening
 * against the task's goal; a tap opens the task page.
 */
public class TTSPlayerFragment extends BaseFragment {
    /** The listening the task asks for each day, in seconds. */
    static final int TASK_GOAL_SECONDS = 30 * 60;

    private ListenTaskFloatingView mTaskView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        root.setBackgroundColor(0xFF1F2A36);
        TextView title = new TextView(inflater.getContext());
        title.setText(R.string.read_menu_listen);
        title.setTextColor(0xFFFFFFFF);
        title.setPadding(40, 40, 40, 40);
        root.addView(title);
        mTaskView = new ListenTaskFloatingView(inflater.getContext());
        mTaskView.setStyleType(ReadTaskProgressLayout.STYLE_TYPE_LISTEN);
        showProgress();
        // the pill starts hidden; the listening task shows it
        mTaskView.getProgressLayout().setVisibility(View.VISIBLE);
        mTaskView.setOnClickListener(v -> PluginNavigator.open(getActivity(), URL.URL_BASE_PHP + "/task/listen", null));
        root.addView(mTaskView);
        return root;
    }

    /** Shows today's listening on the pill, again each second while the screen is shown. */
    private void showProgress() {
        int listened = TTSEntryUtils.getTodayListenSeconds();
        // Progress runs from 0 to 10000 against the 1800-second goal: 900 seconds gives 5000, and
        // anything past the goal stays at 10000. Long arithmetic is used for the product.
        mTaskView.setProgress((int) Math.min(10000L, listened * 10000L / TASK_GOAL_SECONDS));
        // Each call schedules the next, so the single call in onCreateView starts a loop that only
        // the removal in onDestroyView ends.
        mTaskView.postDelayed(mRefresh, 1000);
    }

    /**
     * Kept in a field so the same Runnable can be removed, because a fresh method reference each
     * time would not match.
     */
    private final Runnable mRefresh = this::showProgress;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.post(() -> mTaskView.showDefaultPop());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mTaskView.removeCallbacks(mRefresh);
        mTaskView.hidePopup();
    }
}
