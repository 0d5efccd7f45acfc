/*
 * Tracks, for each sending device, the file names still expected from it over Wi-Fi, driven by
 * three broadcast actions that are registered in onCreate and removed in onDestroy. A file list
 * broadcast replaces a device's pending list, a received file removes one name and loads that
 * file, and a client exit drops the device. isSendListEmpty reports whether any name is still
 * pending across all devices.
 */
package com.torbedor.iReader.ui.presenter;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.idea.ActionObservable;
import com.torbedor.iReader.ui.activity.WifiSendActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import loader.LazyLoaderCallback;

public class WifiSendPresenter extends BasePresenter<WifiSendActivity> {
    /**
     * Keyed by device name; receiveFile and receiveSendList remove a device once its list is
     * empty.
     */
    private HashMap<String, ArrayList<String>> mSendList = new HashMap<String, ArrayList<String>>();

    public WifiSendPresenter(WifiSendActivity view){
        super(view);
    }

    // 跟踪待发文件
    private void receiveFile(String device, String fileName) {
        // Example: device A holding [x, y]; receiving x leaves [y], then receiving y empties the
        // list and removes A. Names not in the list and unknown devices are ignored.
        ArrayList<String> list = mSendList.get(device);
        if (list != null) {
            list.remove(fileName);
            if(list.size() == 0){
                mSendList.remove(device);
            }
        }
    }

    // 同步待发文件列表
    private void receiveSendList(String device, ArrayList<String> list) {
        // A null or empty list clears the device rather than storing an empty entry.
        if (list != null && !list.isEmpty()) {
            mSendList.put(device, list);
        } else {
            mSendList.remove(device);
        }
    }

    /**
     * Sums the list sizes rather than checking whether the map is empty, so an empty list left in
     * the map still counts as empty.
     */
    public boolean isSendListEmpty(){
        Iterator<ArrayList<String>> it = mSendList.values().iterator();
        int files = 0;
        while (it.hasNext()) {
            ArrayList<String> list = it.next();
            files += list.size();
        }
        return files == 0;
    }


    public void onCreate(Bundle savedInstanceState){
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_WIFI_RECEIVE_FILE");
        filter.addAction("ACTION_WIFI_RECEIVE_FILELIST");
        filter.addAction("ACTION_WIFI_CLIENT_EXIT");

        ActionManager.registerBroadcastReceiver(mReceiver, filter);
    }

    public void onDestroy(){
        ActionManager.unregisterBroadcastReceiver(mReceiver);
    }

    private ActionObservable.ActionReceiver mReceiver = new ActionObservable.ActionReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive while no view is set are ignored, so no tracking happens
            // then.
            if (getView() == null)
                return;

            String action = intent.getAction();

            switch (action) {
                case "ACTION_WIFI_RECEIVE_FILELIST":
                    String device = intent.getStringExtra("device");
                    ArrayList<String> list = intent.getStringArrayListExtra("list");
                    receiveSendList(device, list);
                    break;
                case "ACTION_WIFI_RECEIVE_FILE":
                    //生成文件对象
                    LazyLoaderCallback lazyCallback = new LazyLoaderCallback();
                    String filePath = intent.getStringExtra("file");
                    File file = new File(filePath);
                    // The received file is wrapped as a selected FileItem and loaded through
                    // LazyLoaderCallback; its file name is then sent as an app message.
                    FileItem bookFile = new FileItem(file);
                    bookFile.mSelected = true;
                    lazyCallback.loadFile(bookFile, true , false);

                    //发送收到文件的消息
                    Message msg = new Message();
                    msg.what = 213;
                    msg.obj = bookFile.mFileName;
                    APP.sendMessage(msg);

                    String deviceName = intent.getStringExtra("device");
                    String clientFileName = intent.getStringExtra("clientFileName");
                    // Pending tracking uses the client-side file name, while the view shows the
                    // separate fileName extra.
                    receiveFile(deviceName, clientFileName);

                    String fileName = intent.getStringExtra("fileName");
                    getView().showReceiveLayout(fileName);
                    break;
                case "ACTION_WIFI_CLIENT_EXIT":
                    // On client exit the device's pending files are dropped, whatever remained.
                    mSendList.remove(intent.getStringExtra("device"));
                    break;
            }
        }
    };
}
