/*
 * Turns connectivity broadcasts into onConnected and onDisconnected calls on the activity's
 * network listeners. A broadcast is treated as a connect when its network type matches the active
 * network and its state is CONNECTED. It is treated as a disconnect when the types differ or the
 * state is DISCONNECTED. Wi-Fi notifications are gated by the shared KonyMain.wifiConnected flag,
 * so listeners hear about Wi-Fi only when that flag disagrees with the broadcast. Other network
 * types notify every non-null listener each time.
 */
package com.solvavo.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Vector;

import automation.NetworkStateListener;

final class ConnectivityReceiver extends BroadcastReceiver {
    private ConnectivityReceiver(KonyMain mainActivity) {
        super();
        this.mainActivity = mainActivity;
    }
    
    /**
     * The byte argument is ignored and serves only to select this package-visible overload.
     */
    ConnectivityReceiver(KonyMain mainActivity, byte unused) {
        this(mainActivity);
    }
    
    public final void onReceive(Context context, Intent intent) {
        boolean sameNetwork = false;
        NetworkInfo networkInfo;
        // Broadcasts without a networkInfo extra are dropped.
        if ((networkInfo = (NetworkInfo)intent.getParcelableExtra("networkInfo")) == null) {
            return;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager)mainActivity.getSystemService("connectivity");
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network, sameNetwork stays false, so the broadcast goes to the disconnect
        // branch.
        if (activeNetworkInfo != null) sameNetwork = (networkInfo.getType() == activeNetworkInfo.getType());
        NetworkInfo.State state = networkInfo.getState();
        if ((sameNetwork) && 
            (state == NetworkInfo.State.CONNECTED)) {
            if (mainActivity.networkListeners == null) return;
            // Vector methods lock on the vector itself, so holding its monitor keeps adds and
            // removes out while the loop iterates.
            synchronized (mainActivity.networkListeners) {
                // This is computed once before the loop, so after the first Wi-Fi listener flips
                // wifiConnected the remaining listeners still see the change. Example: the flag is
                // false and a Wi-Fi broadcast is connected, so wifiChanged is true for every
                // listener.
                boolean wifiChanged = KonyMain.wifiConnected != networkInfo.isConnected();
                for (NetworkStateListener listener : (Vector<NetworkStateListener>) mainActivity.networkListeners) {
                    if (listener != null) {
                        if (networkInfo == null) {
                            networkInfo.getType();
                            listener.onConnected();
                        } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                            // Wi-Fi: notify only when the connected state actually changes
                            if (wifiChanged) {
                                networkInfo.getType();
                                listener.onConnected();
                                KonyMain.wifiConnected = true;
                            }
                        } else {
                            networkInfo.getType();
                            listener.onConnected();
                        }
                    }
                }
            }
        } else if ((sameNetwork == false) || (state == NetworkInfo.State.DISCONNECTED)) {
            if (mainActivity.networkListeners == null) return;
            synchronized (mainActivity.networkListeners) {
                // Example: the flag is true and a Wi-Fi broadcast is not the active network but is
                // still connected, so isConnected is true and wifiChanged is false. No listener is
                // told about the disconnect.
                boolean wifiChanged = KonyMain.wifiConnected != networkInfo.isConnected();
                for (NetworkStateListener listener : (Vector<NetworkStateListener>) mainActivity.networkListeners) {
                    if (listener != null) {
                        if (networkInfo == null) {
                            listener.onDisconnected();
                        } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                            if (wifiChanged) {
                                listener.onDisconnected();
                                KonyMain.wifiConnected = false;
                            }
                        } else {
                            listener.onDisconnected();
                        }
                    }
                }
            }
        } else {
            // A broadcast for the active network type in any other state, such as CONNECTING, is
            // ignored.
            return;
        }
    }
    
    private KonyMain mainActivity;
}
