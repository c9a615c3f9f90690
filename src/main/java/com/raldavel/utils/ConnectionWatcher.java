package com.raldavel.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

/**
 * Calls its listener each time the network connection changes, until released.
 */
public class ConnectionWatcher {
    public interface Listener {
        void onConnectionChanged();
    }

    private final Context context;
    private Listener listener;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            if (listener != null) listener.onConnectionChanged();
        }
    };

    public ConnectionWatcher(Context context) {
        this.context = context;
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void release() {
        listener = null;
        context.unregisterReceiver(receiver);
    }
}
