package com.fentera.comi.support.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.fentera.comi.event.EventCenter;
import com.fentera.comi.event.NetworkStateEvent;
import com.fentera.comi.toolbox.DeviceInfo;

/**
 * Tells the screens when the active network changes: each connectivity broadcast posts a
 * NetworkStateEvent with the network type DeviceInfo reads now (BaseActivity asks whether
 * downloads go on over a mobile network).
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    /** Registers a receiver for the process's lifetime. */
    public static void register(Context context) {
        context.registerReceiver(new NetworkStateReceiver(),
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkStateEvent event = new NetworkStateEvent();
        event.mActiveNetworkType = DeviceInfo.getActiveNetworkType();
        EventCenter.post(event);
    }
}
