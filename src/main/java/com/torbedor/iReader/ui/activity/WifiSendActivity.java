/*
 * The presenter is created in onCreate and given the saved state. Then WifiClientManager's server
 * is started and the value start returns is shown in the address text, or a failure text if start
 * throws IOException. showReceiveLayout adds one line for each received file. Back is refused
 * while the presenter's send list is not empty, and onDestroy shuts down the presenter before
 * stopping the server.
 */
package com.torbedor.iReader.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.ui.presenter.WifiSendPresenter;
import com.torbedor.iReader.wifi.WifiClientManager;

/**
 * Wi-Fi transfer: shows the address a computer opens to send books to the phone (or take them), and each book
 * received. Back waits while an announced file has not come yet.
 */
public class WifiSendActivity extends ActivityBase {
    private WifiSendPresenter mPresenter;
    private TextView mReceived;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_send);
        mReceived = findViewById(R.id.wifi_received);
        mPresenter = new WifiSendPresenter(this);
        mPresenter.onCreate(savedInstanceState);
        try {
            ((TextView) findViewById(R.id.wifi_address)).setText(getString(R.string.wifi_send_address, WifiClientManager.getInstance().start()));
        } catch (java.io.IOException e) {
            ((TextView) findViewById(R.id.wifi_address)).setText(R.string.wifi_send_fail);
        }
    }

    public void showReceiveLayout(String fileName) {
        // Appends rather than replaces, so the text keeps every file received on this screen, one
        // per line.
        mReceived.append(getString(R.string.wifi_send_received, fileName) + "\n");
    }

    @Override
    public void onBackPressed() {
        // The toast is shown and the back press is consumed, so the Activity stays until the list
        // empties.
        if (!mPresenter.isSendListEmpty()) {
            APP.showToast(getString(R.string.wifi_send_pending));
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        mPresenter.onDestroy();
        WifiClientManager.getInstance().stop();
        super.onDestroy();
    }
}
