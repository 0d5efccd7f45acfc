/*
 * Runs a network diagnosis as five probes: a DNS server check, two host lookups and two HTTP
 * fetches. They are queued in a fixed order on one OrderedTaskExecutor, and each result is
 * reported to the attached fragment. Task listeners post their view updates through
 * APP.getCurrHandler() and check isViewAttached() before touching the view. Three flags are shared
 * across the listeners. isDiagnoseSuccess becomes false when a lookup or HTTP probe fails,
 * isDNSServerTaskSuccess tells the link lookup whether to fill the DNS server row, and
 * isDiagnoseFinish marks the end of a run.
 */
package com.torbedor.iReader.ui.presenter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ScrollView;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.networkDiagnose.item.DNSDiagnoseResult;
import com.torbedor.iReader.networkDiagnose.item.DNSServerResult;
import com.torbedor.iReader.networkDiagnose.item.DiagnoseException;
import com.torbedor.iReader.networkDiagnose.item.HttpDiagnoseResult;
import com.torbedor.iReader.networkDiagnose.task.DNSLookupTask;
import com.torbedor.iReader.networkDiagnose.task.DNSServerTask;
import com.torbedor.iReader.networkDiagnose.task.DiagnoseTask;
import com.torbedor.iReader.networkDiagnose.task.HttpTask;
import com.torbedor.iReader.networkDiagnose.task.OrderedTaskExecutor;
import com.torbedor.iReader.networkDiagnose.task.SimpleSafeTask;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.ScreenshotUtil;
import com.torbedor.iReader.ui.fragment.NetworkDiagnoseFragment;

public class NetworkDiagnosePresenter extends FragmentPresenter<NetworkDiagnoseFragment> {
    public static final int             DELAYTASKTIME        = 1000;

    private DNSLookupTask               mLinkDNSLookupTask;
    private DNSLookupTask               mCDNDNSLookupTask;
    private DNSServerTask               mDNSServerTask;
    private HttpTask                    mLinkHttpTask;
    private HttpTask                    mCDNHttpTask;
    private OrderedTaskExecutor         mOrderedTaskExecutor;
    /**
     * Set true only by DiagnoseFinishListener and reset to false by startTasks; callers read it
     * through isDiagnoseFinish().
     */
    private boolean                     isDiagnoseFinish;
    /**
     * Starts each run as true and is cleared by a failing lookup or HTTP row; the finish listener
     * shows its final value as the overall verdict.
     */
    private boolean                     isDiagnoseSuccess    = true;
    /**
     * Written by the DNS server listener and read inside the link lookup's posted runnables, where
     * false makes the link lookup also fill the DNS server row.
     */
    private boolean                     isDNSServerTaskSuccess=true;
    /**
     * Elapsed time of the DNS server task, taken from its result or its exception; it stays 0
     * until the first report, and startTasks does not reset it.
     */
    private long                        mDNSServerTaskTime = 0L;

    public NetworkDiagnosePresenter(NetworkDiagnoseFragment view) {
        super(view);
    }

    /**
     * Builds a fresh lookup task for the CDN host; only a non-null result reaches the view, so a
     * null result leaves the CDN lookup row and isDiagnoseSuccess untouched.
     */
    private void setCDNDNSLookUpTask() {
        mCDNDNSLookupTask = new DNSLookupTask(new DiagnoseTask.TaskListener<DNSDiagnoseResult>() {
            @Override
            public void onSuccess(final DNSDiagnoseResult dnsDiagnoseResult) {
                if (dnsDiagnoseResult != null) {
                    APP.getCurrHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (isViewAttached()) {
                                getView().setCDNDNSLookUpResult(dnsDiagnoseResult.getTime(), dnsDiagnoseResult.getAddress(), true);
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailed(final DiagnoseException e) {
                // A failed lookup marks the run failed, then cancels and dequeues the CDN HTTP
                // task so that host's HTTP probe never runs; mCDNHttpTask already exists here
                // because startTasks builds it before starting the executor.
                isDiagnoseSuccess = false;
                mCDNHttpTask.cancel();
                mOrderedTaskExecutor.removeTask(mCDNHttpTask);
                APP.getCurrHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (isViewAttached()) {
                            getView().setCDNDNSLookUpResult(e.getTime(), null, false);
                        }
                    }
                });
            }
        }, "cdn.example");
    }

    /**
     * The HTTP probe passes only when the trimmed response body equals "ok" exactly: "ok\n"
     * passes, while "OK" or an empty body fails and clears isDiagnoseSuccess.
     */
    private void setCDNHttpTask() {
        mCDNHttpTask = new HttpTask(new DiagnoseTask.TaskListener<HttpDiagnoseResult>() {
            @Override
            public void onSuccess(final HttpDiagnoseResult httpDiagnoseResult) {
                APP.getCurrHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (isViewAttached()) {
                            if (httpDiagnoseResult != null) {
                                String response = httpDiagnoseResult.getResponse();
                                if (!TextUtils.isEmpty(response) && TextUtils.equals(response.trim(), "ok")) {
                                    // The second argument tells the view whether the matching
                                    // lookup succeeded; it is read from the lookup task when the
                                    // runnable runs, not when the probe finished.
                                    getView().setHttpCDNResult(httpDiagnoseResult.getTime(), mCDNDNSLookupTask.isSucceed(), true);
                                } else {
                                    isDiagnoseSuccess = false;
                                    getView().setHttpCDNResult(httpDiagnoseResult.getTime(), mCDNDNSLookupTask.isSucceed(), false);
                                }
                            } else {
                                // A null result is shown with time 0 and counted as a failure.
                                isDiagnoseSuccess = false;
                                getView().setHttpCDNResult(0, mCDNDNSLookupTask.isSucceed(), false);
                            }
                        }
                    }
                });

            }

            @Override
            public void onFailed(final DiagnoseException e) {
                APP.getCurrHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (isViewAttached()) {
                            isDiagnoseSuccess = false;
                            getView().setHttpCDNResult(e.getTime(), mCDNDNSLookupTask.isSucceed(), false);
                        }
                    }
                });

            }
        }, "http://cdn.example/group1/M00/77/AD/wKgHPVVa2CWEV2TCAAAAAHkj3Uc317259337.txt");
    }
    

    /**
     * Unlike the other listeners, success sets isDNSServerTaskSuccess at once on the callback's
     * thread, while the time and the view update are posted; a failure posts nothing, which leaves
     * the DNS server row to the link lookup.
     */
    private void setDNSServerTask() {
        mDNSServerTask = new DNSServerTask(new DiagnoseTask.TaskListener<DNSServerResult>() {

            @Override
            public void onSuccess(final DNSServerResult dnsServerResult) {
                if (dnsServerResult != null) {
                    isDNSServerTaskSuccess = true;
                    APP.getCurrHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            mDNSServerTaskTime = dnsServerResult.getTime();
                            if (isViewAttached()) {
                                getView().setDNSServerSuccessResult(mDNSServerTaskTime,dnsServerResult.getDnsServer());
                            }
                        }
                    });
                } else {
                    // A null result counts as a failure, so the link lookup will fill the DNS
                    // server row.
                    isDNSServerTaskSuccess = false;
                }

            }

            @Override
            public void onFailed(DiagnoseException e) {
                isDNSServerTaskSuccess = false;
                mDNSServerTaskTime = e.getTime();
            }
        });
    }

    /**
     * The link lookup fills the DNS server row when that task did not succeed. On success it shows
     * the saved server time with the resolved address, and on failure it marks the DNS server row
     * failed using the lookup's own time.
     */
    private void setLinkDNSLookUpTask() {

        mLinkDNSLookupTask = new DNSLookupTask(new DiagnoseTask.TaskListener<DNSDiagnoseResult>() {
            @Override
            public void onSuccess(final DNSDiagnoseResult dnsDiagnoseResult) {
                if (dnsDiagnoseResult != null) {
                    APP.getCurrHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (isViewAttached()) {
                                if (!isDNSServerTaskSuccess) {
                                    getView().setDNSServerSuccessResult(mDNSServerTaskTime , dnsDiagnoseResult.getAddress());
                                }
                                getView().setLinkDNSLookUpResult(dnsDiagnoseResult.getTime(), dnsDiagnoseResult.getAddress(), true);
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailed(final DiagnoseException e) {
                // Same pattern as the CDN lookup: the run is marked failed, and the link HTTP task
                // is cancelled and removed from the queue before it can start.
                isDiagnoseSuccess = false;
                mLinkHttpTask.cancel();
                mOrderedTaskExecutor.removeTask(mLinkHttpTask);
                APP.getCurrHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (isViewAttached()) {
                            if (!isDNSServerTaskSuccess) {
                                getView().setDNSServerFailResult(e.getTime());
                            }
                            getView().setLinkDNSLookUpResult(e.getTime(), null, false);
                        }
                    }
                });
            }
        }, "link.example");
    }

    /**
     * Same "ok" body check as the CDN probe, but it reports to the link row and reads
     * mLinkDNSLookupTask.isSucceed().
     */
    private void setLinkHttpTask() {
        mLinkHttpTask = new HttpTask(new DiagnoseTask.TaskListener<HttpDiagnoseResult>() {
            @Override
            public void onSuccess(final HttpDiagnoseResult httpDiagnoseResult) {
                APP.getCurrHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (isViewAttached()) {
                            if (httpDiagnoseResult != null) {
                                String response = httpDiagnoseResult.getResponse();
                                if (!TextUtils.isEmpty(response) && TextUtils.equals(response.trim(), "ok")) {
                                    getView().setHttpLinkResult(httpDiagnoseResult.getTime(), mLinkDNSLookupTask.isSucceed(), true);
                                } else {
                                    isDiagnoseSuccess = false;
                                    getView().setHttpLinkResult(httpDiagnoseResult.getTime(), mLinkDNSLookupTask.isSucceed(), false);
                                }
                            } else {
                                isDiagnoseSuccess = false;
                                getView().setHttpLinkResult(0, mLinkDNSLookupTask.isSucceed(), false);
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailed(final DiagnoseException e) {
                APP.getCurrHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // On this path the failure flag is set before the attach check, so it
                        // counts even if the view is already gone.
                        isDiagnoseSuccess = false;
                        if (isViewAttached()) {
                            getView().setHttpLinkResult(e.getTime(), mLinkDNSLookupTask.isSucceed(), false);
                        }
                    }
                });

            }
        }, "https://link.example/network.html");
    }


    public boolean isDiagnoseFinish() {
        return isDiagnoseFinish;
    }

    /**
     * Executor callback for the end of the queue; the finish flag is set at once, while the
     * verdict display is posted to the handler like the row updates.
     */
    private class DiagnoseFinishListener implements OrderedTaskExecutor.OnFinishListener {

        @Override
        public void onFinished() {
            isDiagnoseFinish = true;
            APP.getCurrHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (isViewAttached()) {
                        getView().setDiagnoseResultInfo(isDiagnoseSuccess);
                    }
                }
            });

        }
    }

    /**
     * Order matters. The DNS server task runs before the link lookup, which reads
     * isDNSServerTaskSuccess. Both lookups run before the HTTP tasks, because a lookup may cancel
     * an HTTP task and the HTTP rows read isSucceed(). The tasks and the flags are new on each call,
     * while the executor is reused.
     */
    public void startTasks() {
        // Reset the shared flags before building new tasks so a rerun starts from a passing state.
        isDiagnoseFinish = false;
        isDiagnoseSuccess = true;
        isDNSServerTaskSuccess = true;
        setDNSServerTask();
        setLinkDNSLookUpTask();
        setCDNDNSLookUpTask();
        setLinkHttpTask();
        setCDNHttpTask();
        // The executor is created once and reused; each run gives it a new finish listener and
        // queues the five newly built tasks.
        if (mOrderedTaskExecutor == null) {
            mOrderedTaskExecutor = new OrderedTaskExecutor();
        }

        mOrderedTaskExecutor
                .setOnFinishListener(new DiagnoseFinishListener())
                .addTask(mDNSServerTask)
                .addTask(mLinkDNSLookupTask)
                .addTask(mCDNDNSLookupTask)
                .addTask(mLinkHttpTask)
                .addTask(mCDNHttpTask)
                .start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the two lookup tasks and the two HTTP tasks when the view goes away; the null
        // checks cover a view destroyed before startTasks ever ran.
        if (mLinkDNSLookupTask != null) {
            mLinkDNSLookupTask.cancel();
        }
        if (mCDNDNSLookupTask != null) {
            mCDNDNSLookupTask.cancel();
        }
        if (mLinkHttpTask != null) {
            mLinkHttpTask.cancel();
        }
        if (mCDNHttpTask != null) {
            mCDNHttpTask.cancel();
        }
    }


    /**
     * Opens the general system settings screen as a new task, then finishes the hosting activity;
     * the finish call sits outside the try, so it runs even if the launch threw.
     */
    public void jumpToNetSetting() {
        try {
            Intent intent = new Intent("android.settings.SETTINGS");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getView().startActivity(intent);
        } catch (Exception e) {
            LOG.e("jumpToNetSetting fail::", e);
        }
        getView().getActivity().finish();
    }

    public long getDNSServerTaskTime() {
        return mDNSServerTaskTime;
    }

    /**
     * Captures the scroll view as a bitmap in the pre-execute step, saves it to the gallery in the
     * background step, then shows a toast with the outcome.
     */
    public void saveDiagnoseResultInGallery(ScrollView scrollView) {

        new SimpleSafeTask<Boolean>() {
            Bitmap  bitmap;

            @Override
            protected void onPreExecuteSafely() throws Exception {
                bitmap = ScreenshotUtil.getScrollViewBitmap(scrollView);
            }

            @Override
            protected Boolean doInBackgroundSafely() throws Exception {
                return ScreenshotUtil.saveBitmapToGallery(APP.getAppContext(), bitmap);
            }

            @Override
            protected void onPostExecuteSafely(Boolean saveResult, Exception e) throws Exception {
                // Boolean.TRUE.equals treats a null result the same as false, so the failure
                // message is shown.
                APP.showToast(APP.getString(Boolean.TRUE.equals(saveResult) ? R.string.diagnose_save_success : R.string.diagnose_save_fail));
            }
        }.execute();
    }
}
