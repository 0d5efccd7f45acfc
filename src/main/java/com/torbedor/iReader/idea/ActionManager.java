/*
 * Keeps receivers with their IntentFilters in a static concurrent map. sendBroadcast posts one
 * task to the main handler, which snapshots the map, sorts it by priority and delivers. Delivery
 * therefore always comes after the send returns and always runs on the main thread.
 */
package com.torbedor.iReader.idea;

import android.content.Intent;
import android.content.IntentFilter;

import com.torbedor.iReader.app.IreaderApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app's in-app broadcasts: a broadcast reaches, on the main thread, each receiver whose filter takes its
 * action, higher filter priority first.
 */
public class ActionManager {
    private static final Map<ActionObservable.ActionReceiver, IntentFilter> sReceivers = new ConcurrentHashMap<>();

    public static void registerBroadcastReceiver(ActionObservable.ActionReceiver receiver, IntentFilter filter) {
        // Registering the same receiver again replaces its filter, so one receiver holds one
        // filter.
        sReceivers.put(receiver, filter);
    }

    public static void unregisterBroadcastReceiver(ActionObservable.ActionReceiver receiver) {
        sReceivers.remove(receiver);
    }

    public static void sendBroadcast(Intent intent) {
        IreaderApplication.getInstance().getHandler().post(() -> {
            List<Map.Entry<ActionObservable.ActionReceiver, IntentFilter>> receivers = new ArrayList<>(sReceivers.entrySet());
            // Sorted by descending priority; receivers with equal priority come in no fixed order,
            // since the map keeps none.
            receivers.sort((a, b) -> b.getValue().getPriority() - a.getValue().getPriority());
            for (Map.Entry<ActionObservable.ActionReceiver, IntentFilter> entry : receivers) {
                // The containsKey check skips a receiver that an earlier receiver in the same
                // delivery unregistered.
                if (entry.getValue().hasAction(intent.getAction()) && sReceivers.containsKey(entry.getKey())) {
                    entry.getKey().onReceive(IreaderApplication.getInstance(), intent);
                }
            }
        });
    }
}
