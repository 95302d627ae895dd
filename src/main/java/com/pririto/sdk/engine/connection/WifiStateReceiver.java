/*
 * Listens for Wi-Fi network-state broadcasts, registering itself in its constructor, and forwards
 * each state to an optional WifiStateListener. It sends the SSID of the current completed
 * association, or the last one seen before. ConnectionRequestHelper sets the listener when it
 * starts a WifiConfiguration join, and removeListener clears it.
 */
package com.pririto.sdk.engine.connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import java.lang.ref.WeakReference;

public final class WifiStateReceiver extends BroadcastReceiver {

    /**
     * Held weakly, but the constructor dereferences it right away, so the context must be alive
     * during construction.
     */
    public final WeakReference<Context> contextRef;
    public final WifiManager wifiManager;

    public WifiStateListener listener;

    /**
     * The SSID of the last completed association; it starts as null, so broadcasts before the
     * first association report a null SSID.
     */
    public String lastSsid;

    public WifiStateReceiver(Context context) {
        this.contextRef = new WeakReference<>(context);
        this.wifiManager = (WifiManager) this.contextRef.get().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // The export flag exists from Android 13; RECEIVER_NOT_EXPORTED stops other apps from
        // sending to this receiver, while system broadcasts still arrive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            this.contextRef.get().registerReceiver(this, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.contextRef.get().registerReceiver(this, intentFilter);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
            NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            NetworkInfo.State state = info.getState();
            Log.v("WifiStateReceiver", "Network state was changed to: " + state);

            WifiInfo wifiInfo = this.wifiManager.getConnectionInfo();
            String wifiNetworkSsid = lastSsid;
            // The SSID is updated only once association has completed; otherwise the previous one
            // is kept, so a DISCONNECTED event still names the network that dropped.
            if (wifiInfo.getSupplicantState() == SupplicantState.COMPLETED) {
                String currentSsid = wifiInfo.getSSID();
                if (!currentSsid.isEmpty()) {
                    wifiNetworkSsid = currentSsid;
                    Log.v("WifiStateReceiver", "Found current network's wifi ssid: " + wifiNetworkSsid);
                }
            }
            lastSsid = wifiNetworkSsid;
            // The listener is read once into a local so that a removeListener call cannot null it
            // between the check and the call.
            WifiStateListener currentListener = this.listener;
            if (currentListener != null){
                currentListener.onWifiStateChanged(wifiNetworkSsid, state);
            }
        }
    }

    public void removeListener() {
        this.listener = null;
    }
}
