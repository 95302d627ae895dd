/*
 * Requests Android networks for venue connections, either as internet-capable or cellular requests
 * to ConnectivityManager, or as Wi-Fi joins. Wi-Fi joins go through a NetworkRequest, pinned to an
 * SSID by a WifiNetworkSpecifier on Android 10 and above, or through a WifiConfiguration added to
 * WifiManager. Each path pushes the venue's server settings into the PriritoAudioEngine singleton:
 * KoI, Komodo and Rodeo do it before requesting, and KoR does it later through finishKor. Results
 * reach the caller through the NetworkCallback given to the constructor, or, on the
 * WifiConfiguration path, through a WifiStateListener stored on the WifiStateReceiver this helper
 * creates.
 */
package com.pririto.sdk.engine.connection;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Handler;
import android.util.Log;

import com.pririto.sdk.engine.PriritoAudioEngine;
import com.pririto.sdk.engine.models.venue.NetworkInfo;
import com.pririto.sdk.engine.utils.AndroidDeviceUtil;
import com.pririto.sdk.engine.utils.PermissionsUtil;
import com.pririto.sdk.engine.utils.StringUtil;
import com.pririto.sdk.exceptions.MissingContextException;
import com.pririto.sdk.exceptions.PermissionException;

import java.util.List;

public final class ConnectionRequestHelper {
    public final WifiManager wifiManager;
    public final ConnectivityManager.NetworkCallback networkCallback;
    public final WifiStateReceiver wifiStateReceiver;
    public final ConnectivityManager connectivityManager;
    /**
     * Reused by every connectToWifi call, which resets SSID, key and key-management bits before
     * filling them in, so values from an earlier network do not carry over.
     */
    public final WifiConfiguration wifiConfiguration = new WifiConfiguration();

    public ConnectionRequestHelper(Context context, ConnectivityManager.NetworkCallback networkCallback) {
        this.networkCallback = networkCallback;
        // ConnectivityManager comes from the context as given, while WifiManager is taken from the
        // application context.
        this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        this.wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Building the receiver registers it for Wi-Fi state broadcasts at once, so it tracks
        // SSIDs before any connect call is made.
        this.wifiStateReceiver = new WifiStateReceiver(context);
    }

    /**
     * Writes the streaming and control endpoints into the engine singleton; the request methods
     * call it before asking for a network, so the engine already has its endpoints when the
     * callback fires.
     */
    public static void applyServerSettings(NetworkInfo info) {
        Log.v("ConnectionRequestHelper", "Setting up streaming server settings");
        PriritoAudioEngine.getInstance().setStreamingServerSettings(info.getServer(), info.getServerWs(),
                info.getStreamPort(), info.getKeepAlive());
        PriritoAudioEngine.getInstance().setControlServerSettings(info.getWebSocketServer(),
                info.getHaloctlPort() == 0 ? 5026 : info.getHaloctlPort());
    }

    public void requestKoiNetwork(final NetworkInfo info) {
        Log.d("ConnectionRequestHelper", "Attempting to request a KoI connection");
        applyServerSettings(info);

        Log.v("ConnectionRequestHelper", "Building network request with Internet capabilities");
        NetworkRequest.Builder builder = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);

        // With forceCellular the request is limited to cellular transport; without it, any
        // transport that offers internet can satisfy the request.
        if (info.isForceCellular()) {
            builder = builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
            Log.v("ConnectionRequestHelper", "Network request using cellular transport");
        }

        NetworkRequest request = builder.build();

        // On Android 10 and above the request carries a 60,000 ms timeout, after which the
        // callback's onUnavailable is called; the older branch waits without a limit.
        if (AndroidDeviceUtil.isDeviceUsingAndroid10OrAbove()) {
            connectivityManager.requestNetwork(request, this.networkCallback, 60_000);
        } else {
            connectivityManager.requestNetwork(request, this.networkCallback);
        }
    }

    public void requestKomodoNetwork(final NetworkInfo info) {
        Log.d("ConnectionRequestHelper", "Attempting to request a Komodo connection");
        applyServerSettings(info);

        Log.v("ConnectionRequestHelper", "Building network request with Internet capabilities");
        // Unlike KoI, this always forces cellular transport and ignores isForceCellular.
        NetworkRequest request = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .build();
        Log.v("ConnectionRequestHelper", "Network request using cellular transport");

        if (AndroidDeviceUtil.isDeviceUsingAndroid10OrAbove()) {
            connectivityManager.requestNetwork(request, this.networkCallback, 60_000);
        } else {
            connectivityManager.requestNetwork(request, this.networkCallback);
        }
    }

    /**
     * Joins the venue's Wi-Fi for a KOR connection; {@link #finishKor(NetworkInfo)} applies the
     * server settings once the network is up.
     */
    public void connectToKor(final NetworkInfo info) {
        Log.d("ConnectionRequestHelper", "Attempting to request a KoR connection");
        connectToLocalWifi(info);
    }

    /**
     * Joins through the WifiConfiguration path, so the outcome arrives at the listener instead of
     * networkCallback; server settings are not applied here either. It throws PermissionException
     * when precise location is missing.
     */
    public void connectToKor(final NetworkInfo info, WifiStateListener listener) throws MissingContextException, PermissionException {
        Log.d("ConnectionRequestHelper", "Attempting to request a KoR connection");
        connectToWifi(info.getSsid(), info.getSsidPassword(), listener);
    }

    public void finishKor(final NetworkInfo info) {
        Log.d("ConnectionRequestHelper", "Finishing the KoR connection");
        applyServerSettings(info);
    }

    /**
     * Joins the venue's isolated Wi-Fi for a RODEO connection.
     */
    public void requestRodeoNetwork(final NetworkInfo info) {
        Log.d("ConnectionRequestHelper", "Attempting to request a Rodeo connection");
        // Unlike KoR, Rodeo applies the server settings before joining rather than after.
        applyServerSettings(info);
        connectToLocalWifi(info);
    }

    public void requestRodeoNetwork(final NetworkInfo info, WifiStateListener listener) throws MissingContextException, PermissionException {
        Log.d("ConnectionRequestHelper", "Attempting to request a Rodeo connection");
        applyServerSettings(info);
        connectToWifi(info.getSsid(), info.getSsidPassword(), listener);
    }

    public void connectToLocalWifi(final NetworkInfo info) {
        String ssid = info.getSsid();
        String password = info.getSsidPassword();
        Log.d("ConnectionRequestHelper", "Attempting to connect to local network with SSID '" + ssid + "'");
        // Below Android 10 the request names only Wi-Fi transport, so any Wi-Fi network can
        // satisfy it; the SSID is only bound through the specifier branch.
        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);

        if (AndroidDeviceUtil.isDeviceUsingAndroid10OrAbove()) { // We will use network specifier if we are using Android 10 or above.
            WifiNetworkSpecifier.Builder specifierBuilder = new WifiNetworkSpecifier.Builder();
            specifierBuilder.setSsid(ssid);
            // A blank password leaves the specifier without a passphrase, which describes an open
            // network.
            if (StringUtil.isNotBlank(password)) {
                specifierBuilder.setWpa2Passphrase(password);
            }

            // Marking the SSID as hidden makes the system probe for it directly, so the network
            // can be found even when it does not broadcast its name.
            specifierBuilder.setIsHiddenSsid(true);
            builder.setNetworkSpecifier(specifierBuilder.build());
        }
        NetworkRequest request = builder.build();
        requestWifiNetwork(request, ssid);
    }

    public void connectToWifi(String ssid, String ssidPassword, WifiStateListener listener) throws MissingContextException, PermissionException {
        // WifiConfiguration expects ASCII SSIDs and keys wrapped in double quotes; for example,
        // Venue is stored as "Venue" with its quotes.
        this.wifiConfiguration.SSID = "\"" + ssid + "\"";
        this.wifiConfiguration.preSharedKey = null;
        // Clearing these bits stops an open network set up by an earlier call from keeping
        // KeyMgmt.NONE when a password is given now.
        this.wifiConfiguration.allowedKeyManagement.clear();
        if (StringUtil.isNotBlank(ssidPassword)) {
            this.wifiConfiguration.preSharedKey = "\"" + ssidPassword + "\"";
        } else {
            this.wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }

        this.wifiConfiguration.hiddenSSID = true; // Setting the 'hiddenSSID' option as true
        this.wifiManager.addNetwork(this.wifiConfiguration);
        // The network has already been added by the time this check throws.
        if (!PermissionsUtil.isPreciseLocationPermissionGranted()){
            throw new PermissionException(PermissionException.Cases.PRECISE_LOCATION);
        }

        List<WifiConfiguration> networks = this.wifiManager.getConfiguredNetworks();
        // Every configured entry whose quoted SSID matches is selected: disconnect, then
        // enableNetwork with true to prefer it over the others, then reconnect.
        for (WifiConfiguration wifiConfig : networks){
            if (wifiConfig.SSID.equals("\"" + ssid + "\"")) {
                this.wifiManager.setWifiEnabled(true);
                this.wifiManager.disconnect();
                this.wifiManager.enableNetwork(wifiConfig.networkId, true);
                this.wifiManager.reconnect();
            }
        }
        // The listener is set only after the join has started; it receives the broadcasts the
        // receiver handles from then on.
        this.wifiStateReceiver.listener = listener;
    }

    /**
     * On Android 10 and above, if the device is already associated with the target SSID,
     * onAvailable is delivered directly for an existing Wi-Fi network instead of making a new
     * request. Otherwise a scan is started and the request is made with a 60,000 ms timeout.
     */
    public void requestWifiNetwork(NetworkRequest request, String ssid) {
        if (AndroidDeviceUtil.isDeviceUsingAndroid10OrAbove()) {
            WifiInfo wifiInfo = this.wifiManager.getConnectionInfo();
            boolean connectedToCorrectNetwork = wifiInfo.getSupplicantState().equals(SupplicantState.COMPLETED) &&
                    wifiInfo.getSSID().toString().replace("\"", "").equals(ssid) &&
                    wifiInfo.getSupplicantState() == SupplicantState.COMPLETED;
            Network network = null;
            if (connectedToCorrectNetwork) {
                Log.d("ConnectionRequestHelper", "Connected to correct network already");
                final Network[] allNetworks = connectivityManager.getAllNetworks();
                // The first network that reports Wi-Fi transport is taken; the SSID itself was
                // matched earlier through WifiInfo.
                for (Network candidate : allNetworks) {
                    NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(candidate);
                    if (networkCapabilities != null && networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        network = candidate;
                        break;
                    }
                }

                if (network == null) {
                    Log.wtf("ConnectionRequestHelper", "Unable to find Network object for connected wifi");
                }
            }
            if (network == null) {
                Log.v("Only Found %d", wifiInfo.getSSID());
            }

            if (network != null) {
                Log.e("ConnectionRequestHelper", "Already connected to:" + ssid);
                // Handler() binds to the calling thread's Looper, so this method must run on a
                // Looper thread. Posting defers onAvailable until after this method returns, as a
                // real network request would.
                Handler handler = new Handler();
                Network connectedNetwork = network;
                handler.post(() -> networkCallback.onAvailable(connectedNetwork));
            } else {
                // A refused scan is only logged, and the request still goes ahead.
                boolean scanSuccess = wifiManager.startScan();
                if (!scanSuccess) {
                    Log.e("ConnectionRequestHelper", "Unable to request a wifi scan");
                }
                connectivityManager.requestNetwork(request, this.networkCallback, 60_000);
            }
        } else  {
            connectivityManager.requestNetwork(request, networkCallback);
        }
    }
}
