/*
 * The presenter starts the checks once the view exists and reports each one through a setter here,
 * which writes one TextView row. The verdict comes last, through setDiagnoseResultInfo. Every row
 * is built by row from one format string holding the label, the ok or fail text, the check's time
 * and a detail. The setting and save buttons pass straight to the presenter; save also passes the
 * scroll view that holds the rows.
 */
package com.torbedor.iReader.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.NetworkDiagnosePresenter;

/**
 * Network diagnosis: the DNS server, the two lookups and the two HTTP probes, each row filled as its check ends,
 * then the verdict; the network settings and saving the results as a picture.
 */
public class NetworkDiagnoseFragment extends BaseFragment<NetworkDiagnosePresenter> {
    private View mRoot;

    /**
     * Set in the constructor so that BaseFragment's lifecycle calls reach the presenter.
     */
    public NetworkDiagnoseFragment() {
        setPresenter(new NetworkDiagnosePresenter(this));
    }

    @Override
    protected String getFragmentTitle() {
        return getString(R.string.diagnose_title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_network_diagnose, container, false);
        mRoot.findViewById(R.id.diagnose_setting).setOnClickListener(v -> mPresenter.jumpToNetSetting());
        mRoot.findViewById(R.id.diagnose_save).setOnClickListener(v -> mPresenter.saveDiagnoseResultInGallery(mRoot.findViewById(R.id.diagnose_scroll)));
        return mRoot;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This comes after super, so the toolbar and the presenter's onViewCreated run first, and
        // mRoot already holds the rows that the results will fill.
        mPresenter.startTasks();
    }

    /**
     * Needs mRoot from onCreateView. Because it writes views, it must run on the main thread. A
     * null detail prints as empty text.
     */
    private void row(int id, int labelRes, long time, String detail, boolean ok) {
        ((TextView) mRoot.findViewById(id)).setText(getString(R.string.diagnose_row, getString(labelRes),
                getString(ok ? R.string.diagnose_ok : R.string.diagnose_fail), time, detail == null ? "" : detail));
    }

    public void setDNSServerSuccessResult(long time, String dnsServer) {
        row(R.id.diagnose_dns_server, R.string.diagnose_dns_server, time, dnsServer, true);
    }

    public void setDNSServerFailResult(long time) {
        row(R.id.diagnose_dns_server, R.string.diagnose_dns_server, time, null, false);
    }

    public void setLinkDNSLookUpResult(long time, String address, boolean ok) {
        row(R.id.diagnose_link_dns, R.string.diagnose_link_dns, time, address, ok);
    }

    public void setCDNDNSLookUpResult(long time, String address, boolean ok) {
        row(R.id.diagnose_cdn_dns, R.string.diagnose_cdn_dns, time, address, ok);
    }

    /** dnsOk: whether the host's lookup succeeded. */
    public void setHttpLinkResult(long time, boolean dnsOk, boolean ok) {
        // A failed lookup marks the probe as failed whatever ok says: dnsOk false with ok true
        // shows the fail text.
        row(R.id.diagnose_link_http, R.string.diagnose_link_http, time, null, dnsOk && ok);
    }

    public void setHttpCDNResult(long time, boolean dnsOk, boolean ok) {
        row(R.id.diagnose_cdn_http, R.string.diagnose_cdn_http, time, null, dnsOk && ok);
    }

    public void setDiagnoseResultInfo(boolean success) {
        ((TextView) mRoot.findViewById(R.id.diagnose_result)).setText(success ? R.string.diagnose_result_ok : R.string.diagnose_result_fail);
    }
}
