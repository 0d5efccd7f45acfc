/*
 * Drives the upload list screen. On create it logs a show event and registers for six broadcast
 * actions at priority 1, and once the view exists it fills the list from the WifiClientManager
 * singleton. Broadcasts update one item's progress or status, replace the whole list, show a
 * failure dialog or close the screen. After a server-exit broadcast, later last-failure dialogs
 * are suppressed. The click handlers delete one item, clear the list, or broadcast ACTION_CLOSE,
 * which this same receiver turns into finishing the view.
 */
package com.torbedor.iReader.ui.presenter;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.collection.ArrayMap;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.idea.ActionObservable;
import com.torbedor.iReader.local.fileindex.FileIndexItem;
import com.torbedor.iReader.ui.fragment.WifiSendlistFragment;
import com.torbedor.iReader.wifi.WifiClientManager;

import java.util.List;

public class WifiSendlistPresenter extends FragmentPresenter<WifiSendlistFragment>{
    private WifiClientManager mManager;
    /**
     * Set once a server-exit broadcast arrives and never cleared here, so for this presenter's
     * lifetime later last-failure dialogs are skipped.
     */
    private boolean mIsServerExit;

    public WifiSendlistPresenter(WifiSendlistFragment view) {
        super(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onViewCreated reads mManager, so it must be set here before the view is created.
        mManager = WifiClientManager.getInstance();

        //埋点 - 上传列表展示
        ArrayMap<String , String> params = new ArrayMap<>();
        params.put("page_type","upload_list");
        params.put("page_name", "上传列表");
        params.put("cli_res_type", "show");
        BEvent.showEvent(params,true,null);


        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_WIFI_SENDING_PROGRESS");
        filter.addAction("ACTION_WIFI_SENDING_STATUS");
        filter.addAction("ACTION_WIFI_SENDING_DATACHANGED");
        filter.addAction("ACTION_WIFI_SENDING_LAST_FAIL");
        filter.addAction("ACTION_WIFI_SERVER_EXIT");
        filter.addAction("ACTION_CLOSE");

        // Registers at priority 1 for all six actions, including ACTION_CLOSE.
        filter.setPriority(1);
        ActionManager.registerBroadcastReceiver(mReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ActionManager.unregisterBroadcastReceiver(mReceiver);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        // Seeds the list from the manager's current send list; later changes arrive through the
        // DATACHANGED broadcast.
        getView().notifyDataSetChanged(mManager.getSendList());
    }

    private ActionObservable.ActionReceiver mReceiver = new ActionObservable.ActionReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores broadcasts once the fragment's view is detached, so the view calls below
            // never run without a view.
            if (!isViewAttached())
                return;

            String action = intent.getAction();
            switch (action) {
                case "ACTION_WIFI_SENDING_PROGRESS":
                    // Progress and status broadcasts each carry a single serialized FileIndexItem
                    // under "item", while DATACHANGED carries the whole list under "list".
                    FileIndexItem item = (FileIndexItem)(intent.getExtras().getSerializable("item"));
                    getView().updateProgress(item);
                    break;
                case "ACTION_WIFI_SENDING_STATUS":
                    FileIndexItem statusItem = (FileIndexItem)(intent.getExtras().getSerializable("item"));
                    getView().updateStatus(statusItem);
                    break;
                case "ACTION_WIFI_SENDING_DATACHANGED":
                    List<FileIndexItem> list = (List<FileIndexItem>)(intent.getExtras().getSerializable("list"));
                    getView().notifyDataSetChanged(list);
                    break;
                case "ACTION_WIFI_SENDING_LAST_FAIL":
                    // A last-failure message is dropped once the server has exited, so it does not
                    // replace the server-exit dialog.
                    if(!mIsServerExit){
                        String msg = intent.getExtras().getString("msg");
                        getView().showUploadFailDialog(msg);
                    }
                    break;
                case "ACTION_WIFI_SERVER_EXIT":
                    String serverExit = getView().getResources().getString(R.string.wifi_client_server_exit);
                    getView().showUploadFailDialog(serverExit);
                    // Set after the dialog is shown, so later LAST_FAIL broadcasts do not open a
                    // second dialog over it.
                    mIsServerExit = true;
                    break;
                case "ACTION_CLOSE":
                    getView().finish();
                    break;
            }
        }
    };

    /**
     * Logs a delete click event with the same page fields as the show event, then asks the manager
     * to remove the item.
     */
    public void onClickDel(FileIndexItem item){
        //埋点
        ArrayMap<String , String> params = new ArrayMap<>();
        params.put("page_type","upload_list");
        params.put("page_name", "上传列表");
        params.put("cli_res_type", "delete");
        BEvent.clickEvent(params,true,null);

        mManager.deleteItem(item);
    }

    public void onClickClear(){
        mManager.clearSendList();
    }

    /**
     * Closes by broadcast rather than finishing directly, so every receiver registered for
     * ACTION_CLOSE, this one included, reacts.
     */
    public void onClickKnowFail(){
        ActionManager.sendBroadcast(new Intent("ACTION_CLOSE"));
    }

}
