/*
 * Shows a task's web page while metering how long the user stays on it, and pauses the clock until
 * the user taps or slides when the task asks for that. onCreate checks the config and sets up the
 * WebView with tap and slide detection; loadTaskDetail then fetches the task, restores progress
 * from the server and starts a once-per-second tick on the main handler. Each tick in processTick
 * advances elapsedSeconds and reports a stage at each stage boundary. At seconds listed in
 * actionMap it stops, until onTapAction or onSlideAction counts enough actions and restarts it.
 * refreshBottomBar turns the current stage's state (0 running, 1 awaiting taps, 2 awaiting slides,
 * 3 done) into hint text, and onDestroy stops the tick and reports the seconds left.
 */
package cn.soldetix.kkz;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.soldetix.libsdk.R;
import cn.soldetix.sdk.ConfigModel;
import cn.soldetix.sdk.HttpUtils;
import cn.soldetix.sdk.LoadingHelper;
import cn.soldetix.sdk.Logger;
import cn.soldetix.sdk.TaskHelper;
import cn.soldetix.sdk.TaskType;

import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;

import java.util.HashSet;
import java.util.Set;
import java.util.Timer;

/**
 * @Description Kkz任务详情页面
 */
public class KkzTaskWebActivity extends Activity {
    private ConfigModel config;
    private WebView webView;
    private View closeView;
    private View bottomBar;
    private TextView titleView;
    private TextView countDownView;
    private KkzStageProgressBar progressBar;
    private Timer timer;
    /**
     * Where the last ACTION_DOWN landed; later move events are measured from this point against
     * the touch slop.
     */
    private float touchDownX, touchDownY;
    /**
     * Set once a move passes the slop and cleared on ACTION_UP, so one whole drag gesture counts
     * as at most one slide.
     */
    private boolean moved;
    private final KkzTaskApi api = new KkzTaskApi();
    /**
     * Distinct URLs whose load started; once a second one appears, the close button is shown.
     */
    private final Set<String> visitedUrls = new HashSet<>();
    private KkzDetailModel.DetailModel detail;
    /**
     * The stage being metered. Its state decides whether the tick runs or waits and which hint the
     * bottom bar shows.
     */
    private KkzDetailModel.ActionProcessModel currentProcess;
    private final String tag = "KkzTaskWebActivity";
    /**
     * totalSeconds is seeSeconds times seeNum, and elapsedSeconds counts metered seconds across
     * all stages. progressSeconds is the elapsed value restored from the server, so boundaries at
     * or below it are not reported again.
     */
    private int totalSeconds, progressSeconds = 0, elapsedSeconds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kkz);
        config = (ConfigModel) getIntent().getSerializableExtra("config_model");
        // The config comes only from the "config_model" extra written by start(). Without it, or
        // without an order id, the activity closes before any view or request is set up.
        if (config == null || TextUtils.isEmpty(config.getOrderId())) {
            finish();
            return;
        }
        setContentView(R.layout.activity_kkz);
        initViews();
        loadTaskDetail();
        // The listener is told about the start with the page URL and TaskType.Kkz.
        if (TaskHelper.getTaskListener() != null) {
            TaskHelper.getTaskListener().onTaskStart(config.getLoadUrl(), TaskType.Kkz);
        }
    }

    private void initViews() {
        if (config.isShowTitleBar()) {//是否要显示标题
            findViewById(R.id.layout_title).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.layout_title).setVisibility(View.GONE);
        }
        titleView = findViewById(R.id.title);
        if (config.getTitle() != null && !config.getTitle().isEmpty()) {
            titleView.setText(config.getTitle());
        }
        // Back first steps through the WebView history and reveals the close button, so the user
        // can still leave at once; with no history, it closes the page.
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                    closeView.setVisibility(View.VISIBLE);
                } else {
                    finish();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Refresh does nothing until the detail has loaded, because the task URL comes
                // from it.
                if (detail != null && !TextUtils.isEmpty(detail.url)) {
                    webView.loadUrl(detail.url);
                    SensorsDataAutoTrackHelper.loadUrl2(webView, detail.url);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        bottomBar = findViewById(R.id.layout_bottom);
        progressBar = findViewById(R.id.progress_bar);
        countDownView = findViewById(R.id.count_down);
        closeView = findViewById(R.id.close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        webView = findViewById(R.id.webView);
        TaskHelper.configWebView(webView);
        TaskHelper.attachWebView(this, webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Logger.d(tag, "onPageStarted.url=" + url);
                // Only the URL on this path counts toward visitedUrls; visiting a second distinct
                // page is what reveals the close button.
                visitedUrls.add(url);
                if (visitedUrls.size() > 1) {
                    closeView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                if (url != null) {
                    if (url.startsWith("alipays://") || url.startsWith("imeituan://")
                            || url.startsWith("cainiao://") || url.startsWith("tbopen://")
                            || url.startsWith("weixin://")) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                            if (TaskHelper.getTaskListener() != null) {
                                if (config != null) {
                                    TaskHelper.getTaskListener().onJumpApp(url, TaskType.Kkz);
                                }
                            }
                            return true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    view.loadUrl(url);
                    SensorsDataAutoTrackHelper.loadUrl2(view, url);
                    // loaded here: the WebView must not load it again
                    return true;
                }
                return false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The page's own title replaces the configured one only when the config allows it
                // and the title is not empty.
                if (config.isUseWebTitle()) {
                    if (titleView != null && !TextUtils.isEmpty(title)) {
                        titleView.setText(title);
                    }
                }
            }
        });
        initTouchListener();
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this work when the context is not an Activity.
     */
    public static void start(Context context, ConfigModel configModel) {
        Intent intent = new Intent(context, KkzTaskWebActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("config_model", configModel);
        context.startActivity(intent);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initTouchListener() {
        final int touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
        final GestureDetector gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Logger.d(tag, "handleTaskTouchEvent.onSingleTapUp.e=" + e);
                onTapAction();
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }
        });
        // The listener returns false, so the WebView still gets every event and scrolling and
        // links keep working while actions are counted.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every event reaches the detector before the slide bookkeeping, so one gesture
                // can be read both ways; a drag beyond the slop is not reported as a single tap
                // up.
                gestureDetector.onTouchEvent(event);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchDownX = event.getX();
                        touchDownY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // A move beyond the slop on either axis counts. For example, with a slop
                        // of 16 px, a 20 px horizontal drag marks a slide even with no vertical
                        // movement.
                        if (Math.abs(event.getX() - touchDownX) > touchSlop
                                || Math.abs(event.getY() - touchDownY) > touchSlop) {
                            moved = true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (moved) {
                            Logger.d("handleTaskTouchEvent", "ACTION_MOVE_UP");
                            moved = false;
                            onSlideAction();
                        }
                        break;
                }
                return false;
            }
        });
    }

    /**
     * The handler is bound to the main looper, so ticks run on the UI thread and may touch views,
     * whichever thread posts them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tickTask = new Runnable() {
        @Override
        public void run() {
            // The loop continues by reposting itself only while processTick returns false. Once it
            // returns true, only a completed tap or slide action reposts it.
            if (!processTick()) {
                // 每隔1s执行一次，若已处于点击/滑动状态，则跳出循环
                handler.postDelayed(tickTask, 1000);
            }
        }
    };

    /**
     * Runs one second of the clock and returns true when the loop must stop. With no current stage
     * it returns false, so the loop keeps ticking without effect.
     */
    private boolean processTick() {
        if (currentProcess == null) {
            return false;
        }
        // The end is detected one tick after the total is reached. With a total of 30, a tick at
        // elapsed 30 still reports the last boundary and moves to 31, and the next tick marks the
        // stage done.
        if (totalSeconds - elapsedSeconds < 0) {
            currentProcess.state = 3;
            currentProcess.staySeconds = detail.seeSeconds;
            refreshBottomBar();
            // the task is over: the clock stops
            return true;
        }
        // Position inside the current stage: with seeSeconds 10 and elapsed 23, this gives second
        // 3 of stage 2.
        int stageSecond = elapsedSeconds % detail.seeSeconds;
        // At a stage boundary past the restored progress, the stage is reported with click and
        // slide flags of 1 or 0 and marked done. The next stage by index then becomes current; the
        // last stage stays current. Elapsed 0 is never reported, because progressSeconds is never
        // below 0.
        if (elapsedSeconds > progressSeconds && stageSecond == 0) {// tick超过了上次进度才上报
            api.reportProgress(config.getFr(), config.getUid(), config.getOrderId(),
                    currentProcess.clickCount > 0 ? 1 : 0,
                    currentProcess.slideCount > 0 ? 1 : 0,
                    detail.seeSeconds,
                    new HttpUtils.RequestCallback() {
                    });
            currentProcess.state = 3;
            int index = currentProcess.index;
            if (index < detail.seeNum - 1) {
                currentProcess = detail.actionProcessMap.get(index + 1);
            }
        }
        // actionMap is keyed by the second within a stage. An action on this second pauses the
        // clock in state 1 (taps) or 2 (slides) without advancing it, so the same second is
        // checked again after the action is done.
        KkzDetailModel.ActionModel model = detail.actionMap.get(stageSecond);
        boolean stopped = false;
        if (model != null) {
            if (model.actionType == 1) {
                currentProcess.state = 1;
                stopped = true;
            } else if (model.actionType == 2) {
                currentProcess.state = 2;
                stopped = true;
            }
        } else {
            // Only seconds without an actionMap entry advance the clock here. Action seconds are
            // stepped past by onTapAction and onSlideAction instead.
            elapsedSeconds++;
            progressBar.setCurrentSeconds(elapsedSeconds);
        }
        refreshBottomBar();
        return stopped;
    }

    /**
     * The loading indicator shows until the reply arrives. Inside the callback, view work goes
     * through runOnUiThread, while the tick is posted through the main handler.
     */
    private void loadTaskDetail() {
        LoadingHelper.show(this);
        api.fetchDetail(config.getFr(), config.getUid(), config.getOrderId(), new HttpUtils.HttpResponse<KkzDetailModel>() {
            @Override
            public void onResponse(final KkzDetailModel detailModel) {
                // Progress starts only with a result, a live WebView and a non-empty task URL. Any
                // other reply just dismisses the loading indicator.
                if (detailModel != null && detailModel.result != null
                        && webView != null && !TextUtils.isEmpty(detailModel.result.url)) {
                    detail = detailModel.result;
                    // The start is reported as soon as the detail is accepted, before progress is
                    // restored; its callback ignores the result.
                    api.reportStart(config.getFr(), config.getUid(), config.getOrderId(), new HttpUtils.RequestCallback() {
                    });
                    // For example, seeSeconds 10 and seeNum 3 give 30 seconds in all.
                    totalSeconds = detail.seeSeconds * detail.seeNum;
                    elapsedSeconds = 0;
                    // Progress is restored from the server. Finished stages and partly watched
                    // stages add their staySeconds, and the last such stage becomes current (a
                    // finished one hands over to the stage after it, when there is one). With
                    // seeSeconds 10, stage 0 finished with 10 and stage 1 at 4 or not yet begun,
                    // elapsed and progressSeconds become 14 or 10 and the current stage is stage 1.
                    for (int i = 0; i < detail.seeNum; i++) {
                        KkzDetailModel.ActionProcessModel processModel = detail.actionProcessMap.get(i);
                        if (processModel != null) {
                            if (processModel.state == 3) {
                                KkzDetailModel.ActionProcessModel next = i < detail.seeNum - 1 ? detail.actionProcessMap.get(i + 1) : null;
                                currentProcess = next != null ? next : processModel;
                                elapsedSeconds += processModel.staySeconds;
                            } else {
                                if (processModel.staySeconds > 0) {
                                    currentProcess = processModel;
                                    elapsedSeconds += processModel.staySeconds;
                                }
                            }
                            progressSeconds = elapsedSeconds;
                        }
                    }
                    // When no stage had progress, the task starts from zero at stage 0.
                    if (currentProcess == null) {
                        elapsedSeconds = 0;
                        currentProcess = detail.actionProcessMap.get(0);
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setTotalSeconds(totalSeconds);
                            progressBar.setCurrentSeconds(elapsedSeconds);
                            progressBar.setStageCount(detail.seeNum);
                            refreshBottomBar();
                        }
                    });
                    // The first tick comes one second after the detail arrives, independent of the
                    // page load posted below.
                    handler.postDelayed(tickTask, 1000);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl(detailModel.result.url);
                            SensorsDataAutoTrackHelper.loadUrl2(webView, detailModel.result.url);
                        }
                    });
                }
                // Runs for every reply, so the loading indicator never stays up.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoadingHelper.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Counts only while the stage awaits taps and the current stage second still maps to a tap
     * action. Each tap adds one; when the count reaches actionCount (for example, the second tap
     * when it is 2), the stage resumes.
     */
    private void onTapAction() {
        if (currentProcess != null && currentProcess.state == 1) {
            int stageSecond = elapsedSeconds % detail.seeSeconds;
            KkzDetailModel.ActionModel model = detail.actionMap.get(stageSecond);
            if (model != null && model.actionType == 1) {
                currentProcess.clickCount++;
                if (currentProcess.clickCount >= model.actionCount) {
                    // click完成
                    currentProcess.state = 0;
                    // Removing before reposting keeps a single tick loop and gives a full second
                    // before the next tick.
                    handler.removeCallbacks(tickTask);
                    handler.postDelayed(tickTask, 1000);
                    // Stepping past the action second keeps the next tick from finding the same
                    // action and pausing again.
                    elapsedSeconds++;
                    refreshBottomBar();
                }
            }
        }
    }

    /**
     * Mirror of onTapAction for slides. It is called once per drag gesture from the touch
     * listener, and the resumed stage's slideCount later sets the slide flag in its progress
     * report.
     */
    private void onSlideAction() {
        if (currentProcess != null && currentProcess.state == 2) {
            int stageSecond = elapsedSeconds % detail.seeSeconds;
            KkzDetailModel.ActionModel model = detail.actionMap.get(stageSecond);
            if (model != null && model.actionType == 2) {
                currentProcess.slideCount++;
                if (currentProcess.slideCount >= model.actionCount) {
                    // slide完成
                    currentProcess.state = 0;
                    handler.removeCallbacks(tickTask);
                    handler.postDelayed(tickTask, 1000);
                    elapsedSeconds++;
                    refreshBottomBar();
                }
            }
        }
    }

    /**
     * Hides the bar until a stage exists. In state 0 it shows the remaining seconds (clamped at 0)
     * and the reward: total 30 with elapsed 12 shows 18秒. The completion text appears only when
     * the last stage is done; other finished stages show blank text.
     */
    private void refreshBottomBar() {
        if (currentProcess != null) {
            bottomBar.setVisibility(View.VISIBLE);
            if (currentProcess.state == 0) {
                int remain = totalSeconds - elapsedSeconds;
                setHintText(Math.max(remain, 0) + "秒", "后可获得", String.valueOf(detail.point), TaskHelper.rewardUnit);
            } else if (currentProcess.state == 1) {
                setHintText("已暂停", "，", "点击", "文章继续");
            } else if (currentProcess.state == 2) {
                setHintText("已暂停", "，", "滑动", "页面继续");
            } else if (currentProcess.state == 3) {
                if (currentProcess.index >= detail.seeNum - 1) {// 全部完成了
                    setHintText("任务已完成，" + TaskHelper.rewardUnit + "已发放", "", "", "");
                } else {
                    setHintText("", "", "", "");
                }
            } else {

                setHintText("", "", "", "");
            }
        } else {
            bottomBar.setVisibility(View.GONE);
        }
    }

    /**
     * Joins up to four segments in alternating opaque red and black, red first, and skips empty
     * segments so no gaps or stray spans remain.
     */
    private void setHintText(String text1, String text2, String text3, String text4) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (!TextUtils.isEmpty(text1)) {
            int start = builder.length();
            builder.append(text1);
            int end = builder.length();
            builder.setSpan(new ForegroundColorSpan(0xFFFF0000), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (!TextUtils.isEmpty(text2)) {
            int start = builder.length();
            builder.append(text2);
            int end = builder.length();
            builder.setSpan(new ForegroundColorSpan(0xFF000000), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (!TextUtils.isEmpty(text3)) {
            int start = builder.length();
            builder.append(text3);
            int end = builder.length();
            builder.setSpan(new ForegroundColorSpan(0xFFFF0000), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (!TextUtils.isEmpty(text4)) {
            int start = builder.length();
            builder.append(text4);
            int end = builder.length();
            builder.setSpan(new ForegroundColorSpan(0xFF000000), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        countDownView.setText(builder);
    }

    @Override
    protected void onDestroy() {
        // 停止计时，避免页面关闭后继续上报
        handler.removeCallbacks(tickTask);
        // An unfinished task reports the seconds left in its current stage: with seeSeconds 10 and
        // elapsed 23, it sends 7. The try lets super.onDestroy run even if this cleanup throws.
        try {
            if (elapsedSeconds < totalSeconds) {
                api.reportExit(config.getFr(), config.getUid(), config.getOrderId(),
                        detail.seeSeconds - elapsedSeconds % detail.seeSeconds);
            }
            if (webView != null) {
                webView.clearHistory();
                webView.destroy();
                webView = null;
            }
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key follows the back button: web history first, consuming the key. Otherwise
        // the default handling closes the page.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
                closeView.setVisibility(View.VISIBLE);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
