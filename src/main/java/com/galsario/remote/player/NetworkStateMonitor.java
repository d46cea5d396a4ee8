/*
 * Listens for connectivity broadcasts between register and unregister, and each time the device
 * reports no connection it sends a fresh copy of the stored alert message to that message's
 * handler. A second register is ignored while the first is active, and the saved context is what
 * marks the registered state for unregister.
 */
package com.galsario.remote.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Message;

import com.galsario.remote.utils.NetworkUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Watches connectivity while the session screen is attached and sends a copy of the alert message
 * each time the network goes away.
 */
class NetworkStateMonitor extends BroadcastReceiver {
    private static final Logger log = LoggerFactory.getLogger("ST-View");

    private Context context;
    private Message alertMessage;

    void register(Context context) {
        if (this.context != null)
            return;
        this.context = context;
        context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    void unregister() {
        if (context == null)
            return;
        try {
            // An IllegalArgumentException here means the receiver was not registered with this
            // context; it is logged and the state is cleared anyway.
            context.unregisterReceiver(this);
        } catch (IllegalArgumentException e) {
            log.warn("NetworkStateMonitor::unregister " + e);
        }
        context = null;
    }

    void setAlertMessage(Message message) {
        alertMessage = message;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()))
            return;
        if (!NetworkUtils.isNetworkConnected(context) && alertMessage != null) {
            log.info("NetworkStateMonitor::onReceive network lost");
            // A Message is recycled once it is delivered, so a copy is sent and the template stays
            // usable for later losses.
            Message.obtain(alertMessage).sendToTarget();
        }
    }
}
