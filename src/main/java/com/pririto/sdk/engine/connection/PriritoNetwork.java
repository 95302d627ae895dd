/*
 * Drives the device onto a venue's network and tracks the result. connectToVenue maps the venue's
 * deployment type to a connection method and checks radios and carrier, then connectWithMethod
 * hands the request to ConnectionRequestHelper. The outcome comes back through the NetworkCallback
 * methods, or through onWifiStateChanged when the helper is given it as a listener. Either path
 * stores the matched Network, registers with the audio engine for socket binding and reports
 * CONNECTED through setStatus, while failures go through onConnectionFailed, which records the
 * exception on DISCONNECTED. setUp must run before connecting, since the system services and the
 * helper are null until then.
 */
package com.pririto.sdk.engine.connection;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;
import android.util.Log;

import androidx.annotation.NonNull;

import com.pririto.sdk.engine.PriritoAudioEngine;
import com.pririto.sdk.engine.models.ConnectionMethod;
import com.pririto.sdk.engine.models.venue.NetworkInfo;
import com.pririto.sdk.engine.models.venue.VenueNetwork;
import com.pririto.sdk.engine.utils.AndroidDeviceUtil;
import com.pririto.sdk.engine.utils.NetworkUtil;
import com.pririto.sdk.engine.utils.PermissionsUtil;
import com.pririto.sdk.engine.utils.StringUtil;
import com.pririto.sdk.exceptions.CellularConnectionException;
import com.pririto.sdk.exceptions.ConnectionException;
import com.pririto.sdk.exceptions.FailedConnectionException;
import com.pririto.sdk.exceptions.InternetConnectionException;
import com.pririto.sdk.exceptions.InvalidVenueConnectionException;
import com.pririto.sdk.exceptions.MissingContextException;
import com.pririto.sdk.exceptions.PriritoException;
import com.pririto.sdk.exceptions.PermissionException;
import com.pririto.sdk.exceptions.WifiConnectionException;
import com.pririto.sdk.exceptions.WrongCarrierConnectionException;

import java.io.FileDescriptor;
import java.util.List;

import timber.log.Timber;

/**
 * Entry point for network access and state, including connection to venues and kor/rodeo networks, connectivity and connection status logic. Handles network callbacks and detects network status changes.
 */

@SuppressLint("NewApi")
class PriritoNetwork extends ConnectivityManager.NetworkCallback {

    /**
     * These three are set by setUp and stay null before it runs; connect, disconnect and the
     * callbacks all dereference them.
     */
    public WifiManager wifiManager;
    public ConnectivityManager connectivityManager;
    public ConnectionRequestHelper connectionHelper;
    /**
     * Set only for KOR attempts. The first of onAvailable or onWifiStateChanged to confirm the
     * network calls finishKor on it and then clears it, so finishKor runs once per attempt.
     */
    public ConnectionRequestHelper pendingKorHelper = null;
    /**
     * Updated by setStatus. onWifiStateChanged reads it to tell a dropped connection (CONNECTED)
     * from a failed attempt (CONNECTING), and to ignore repeated CONNECTED reports.
     */
    public ConnectionState status = ConnectionState.UNKNOWN;
    public ConnectionStateListener statusListener;

    /**
     * The network currently held, or null. Callbacks for any other network are ignored by
     * comparing toString values, and sockets are bound to this network. While it is null, any
     * network is accepted.
     */
    public Network network;
    /**
     * Read for the expected SSID, for finishing KOR, for reconnecting after a loss and for
     * disconnecting. onWifiStateChanged, disconnect and a KOR onAvailable dereference it, so it
     * must be non-null when they run.
     */
    public VenueNetwork venueNetwork;

    public PriritoNetwork() {
        Timber.v("Initializing %s", "PriritoNetwork");
        onNetworkSocketBindNeeded(null);
    }

    public final void setUp(Context context) {
        Timber.v("Finishing setting up %s", "PriritoNetwork");

        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        connectionHelper = new ConnectionRequestHelper(context, this);
    }

    /**
     * Checks the preconditions for the chosen method before connecting: Wi-Fi methods need Wi-Fi
     * on, KOMODO needs cellular and a matching carrier, and KOI needs either radio. A failed check
     * is reported once through onConnectionFailed and returns, so connectWithMethod is not
     * reached. Example: a KOI deployment listing carriers ["A"] becomes KOMODO, and with cellular
     * off it fails with CellularConnectionException.
     */
    @SuppressLint({"MissingPermission", "WifiManagerLeak", "HardwareIds"})
    public final void connectToVenue(@NonNull VenueNetwork venueNetwork) {

        try {

            //Determine Connection method
            ConnectionMethod method = getConnectionMethod(venueNetwork);
            // The carrier list decides both the KOMODO choice in getConnectionMethod and the
            // carrier checks below.
            List<String> allowedProviders = venueNetwork.getNetwork().getCarriers();

            //Permissions and network check based on connection method
            switch (method) {
                case RODEO:
                case KOR: {
                    if (!NetworkUtil.isWiFiEnabled()) {
                        onConnectionFailed(new WifiConnectionException());
                        return;
                    }
                    break;
                }
                case KOMODO: {

                    if (!NetworkUtil.isCellularEnabled()) {
                        onConnectionFailed(new CellularConnectionException());
                        return;
                    }

                    if (!hasMatchingCarrier(allowedProviders)) {
                        onConnectionFailed(new WrongCarrierConnectionException());
                        return;
                    }
                    break;
                }
                // KOI is chosen only when carriers are null or empty, and for those
                // hasMatchingCarrier returns true, so here the radio check decides the outcome.
                case KOI: {
                    if (NetworkUtil.isCellularEnabled() || NetworkUtil.isWiFiEnabled()) {
                        if (!hasMatchingCarrier(allowedProviders)) {
                            onConnectionFailed(new WrongCarrierConnectionException());
                            return;
                        }
                    } else {
                        onConnectionFailed(new InternetConnectionException());
                        return;
                    }
                    break;
                }
                // Reported here with the specific cause; returns so connectWithMethod does not
                // fail a second time for ERROR.
                case ERROR: {
                    Timber.wtf("Found a venue network with invalid data");
                    onConnectionFailed(new InvalidVenueConnectionException());
                    return;
                }
                default:
                    break;
            }
            connectWithMethod(venueNetwork, method);
        } catch (MissingContextException e) {

            // MissingContextException is a PriritoException thrown while the checks above run; it
            // ends the attempt as DISCONNECTED with that exception.
            onConnectionFailed(e);
        }
    }

    /**
     * Accepts the network when none is held or when it matches the held one. It then records the
     * Wi-Fi local IP for the audio engine's multicast, finishes a pending KOR connection, stores
     * the network and reports CONNECTED.
     */
    @Override
    public final void onAvailable(@NonNull Network network) {
        super.onAvailable(network);

        String networkInfo = network.toString() +
                (getTransportType(network) == NetworkCapabilities.TRANSPORT_CELLULAR ?
                        " with transport " + "cellular" :
                        (getTransportType(network) == NetworkCapabilities.TRANSPORT_WIFI ? " with transport " + "wifi" : ""));
        Log.v(TAG, "Found available network " + networkInfo);
        // Networks are compared by toString. A different network that arrives while one is held is
        // only logged and ignored.
        if ((this.network != null) && !this.network.toString().equals(network.toString())) {
            Log.w(TAG, "Got callback from an available network which isn't the one we have");

            String currentNetwork = (getTransportType(network) == NetworkCapabilities.TRANSPORT_CELLULAR ? "CELLULAR" : (getTransportType(network) == NetworkCapabilities.TRANSPORT_WIFI ? "WIFI" : "UNKNOWN"));
            Log.w(TAG, "Current Network:" + this.network.toString() + " of transport:" + currentNetwork);
            NetworkCapabilities nwCap = connectivityManager.getNetworkCapabilities(network);
            String extrainfoNetwork = "UNKNOWN";
            if (nwCap != null) {
                extrainfoNetwork = nwCap.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ? "CELLULAR" : (nwCap.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ? "WIFI" : "UNKNOWN");
            }
            Log.w(TAG, "Incoming Network:" + network + " of transport:" + extrainfoNetwork);
            Log.w(TAG, "Ignoring network " + network + " because it is not the one we're expecting");
            return;
        }

        WifiInfo info = wifiManager.getConnectionInfo();
        int ipAddress = info.getIpAddress();

        // formatIpAddress renders the little-endian int from WifiInfo in dotted form; for example
        // 0x0100A8C0 becomes 192.168.0.1.
        String ipInHumanReadableFormat = Formatter.formatIpAddress(ipAddress);
        Log.v(TAG, "Local IP address is: " + ipInHumanReadableFormat);
        PriritoAudioEngine.getInstance().setMulticastLocalIP(ipInHumanReadableFormat);

        if (pendingKorHelper != null) {
            NetworkInfo korNetwork = venueNetwork.getNetwork();
            pendingKorHelper.finishKor(korNetwork);
            pendingKorHelper = null;
        }

        // The network is stored before the bind callback is registered, so any bind request after
        // registration finds a non-null network in onNetworkSocketBindNeeded.
        this.network = network;
        PriritoAudioEngine.getInstance().registerSocketBindCallback(this);
        setStatus(ConnectionState.CONNECTED);
    }

    /**
     * Drops the held network and then tries again with the stored venue. Listeners see
     * DISCONNECTED, then RECONNECTING, then the outcome of connectToVenue, or DISCONNECTED again
     * when no venue is stored.
     */
    @Override
    public final void onLost(@NonNull Network network) {
        super.onLost(network);

        String networkInfo = network.toString() +
                (getTransportType(network) == NetworkCapabilities.TRANSPORT_CELLULAR ?
                        " with transport " + "cellular" :
                        (getTransportType(network) == NetworkCapabilities.TRANSPORT_WIFI ? " with transport " + "wifi" : ""));
        Timber.v("Lost connection to network %s", networkInfo);

        if ((this.network != null) && !this.network.toString().equals(network.toString())) {
            Timber.w("Got callback from a lost network that is not our own");

            return;
        }

        // This clears network first, so the reconnect attempt accepts whichever network becomes
        // available next.
        unregisterNetworkCallback();

        setStatus(ConnectionState.DISCONNECTED);

        //Try and re-reconnect
        Log.v(TAG, "Attempting to reconnect");
        setStatus(ConnectionState.RECONNECTING);
        if (venueNetwork != null) {
            connectToVenue(venueNetwork);
        } else {
            Log.w(TAG, "Unable to reconnect due to missing credentials -- please try again.");
            setStatus(ConnectionState.DISCONNECTED);
        }
    }

    @Override
    public final void onUnavailable() {
        super.onUnavailable();
        Timber.v("Unable to find available network through latest network request");

        // The system found no network for the request; listeners receive DISCONNECTED carrying a
        // FailedConnectionException.
        onConnectionFailed(new FailedConnectionException());
    }

    /**
     * Returns true when there is no restriction, or when any non-blank entry equals the device
     * carrier after StringUtil.clean is applied to both sides. The loop stops at the first match.
     * Example: ["", "A"] has two entries, so it restricts; the blank entry is skipped and the
     * result depends on "A" alone.
     */
    public static boolean hasMatchingCarrier(List<String> allowedProviders) throws MissingContextException{

        // A list holding only a single blank entry places no carrier restriction
        if (allowedProviders != null  && !allowedProviders.isEmpty() && !(allowedProviders.size() == 1 && !StringUtil.isNotBlank(allowedProviders.get(0)))) {

            boolean match = false;

            for (int index = 0; index < allowedProviders.size() && !match; index++) {

                String allowedProvider = allowedProviders.get(index);

                if (StringUtil.isNotBlank(allowedProvider) && (StringUtil.clean(allowedProvider).equals(StringUtil.clean(AndroidDeviceUtil.getCarrierName()))))
                    match = true;
            }

            if (!match) {
                Timber.d("No Carrier match to :%s", AndroidDeviceUtil.getCarrierName());
                return false;
            }
        }
        return true;
    }

    /**
     * Switches on the deployment type's enum name: KOR gives KOR and ISO gives RODEO. KOI gives
     * KOMODO when carriers are listed and KOI otherwise. Any other name gives ERROR.
     */
    public static ConnectionMethod getConnectionMethod(VenueNetwork venueNetwork) {

        switch (venueNetwork.getDeploymentType().name()) {

            case "KOR":
                return ConnectionMethod.KOR;

            case "ISO":
                return ConnectionMethod.RODEO;

            case "KOI":
                List<String> carriers = venueNetwork.getNetwork().getCarriers();

                if (carriers != null && !carriers.isEmpty())
                    return ConnectionMethod.KOMODO;

                return ConnectionMethod.KOI;

            default:
                return ConnectionMethod.ERROR;
        }
    }

    /**
     * Starts the request for a method that connectToVenue has already checked. A PriritoException
     * from the helper or the utilities is reported through onConnectionFailed instead of
     * propagating to the caller.
     */
    public final void connectWithMethod(@NonNull VenueNetwork venueNetwork, ConnectionMethod connectionMethod) {
        NetworkInfo network = venueNetwork.getNetwork();
        try {
            switch (connectionMethod) {
                case RODEO:
                    connectToWifi(network);
                    break;

                case KOR: {
                    // Set before the request starts, so whichever callback confirms the network
                    // can call finishKor on it.
                    pendingKorHelper = connectionHelper;

                    // From Android 10 no state listener is passed to the helper. Older releases
                    // pass onWifiStateChanged and first need precise location permission; without
                    // it the attempt fails with a PRECISE_LOCATION PermissionException.
                    if (AndroidDeviceUtil.isDeviceUsingAndroid10OrAbove()) {
                        connectionHelper.connectToKor(network);
                    } else {
                        if (PermissionsUtil.isPreciseLocationPermissionGranted()) {
                            connectionHelper.connectToKor(network, this::onWifiStateChanged);
                        } else {
                            onConnectionFailed(new PermissionException(PermissionException.Cases.PRECISE_LOCATION));
                        }
                    }
                    break;
                }

                case KOMODO:
                    connectionHelper.requestKomodoNetwork(venueNetwork.getNetwork());
                    break;

                case KOI:
                    connectionHelper.requestKoiNetwork(venueNetwork.getNetwork());
                    break;

                case ERROR:
                    onConnectionFailed(new ConnectionException("Got an ERROR connection method at connectToVenue()"));
                    break;

            }
        } catch (PriritoException e) {
            onConnectionFailed(e);
        }


    }

    /**
     * Tolerates being called when the callback is not registered, logging instead of throwing. It
     * clears network in every case, so the next onAvailable accepts any network.
     */
    public final void unregisterNetworkCallback() {
        try {
            connectivityManager.unregisterNetworkCallback(this);
        } catch (IllegalArgumentException e) {
            Timber.w("Unable to unregister network callback since it has not been registered yet");
        }
        this.network = null;
    }


    /**
     * Used for RODEO, with the same version split as KOR; with Wi-Fi off it fails with
     * WifiConnectionException and makes no request. Checked exceptions from the utilities
     * propagate to connectWithMethod, which reports them.
     */
    @SuppressLint("MissingPermission")
    public final void connectToWifi(NetworkInfo connectionInfo) throws MissingContextException, PermissionException {
        Log.d(TAG, "Attempting to connect to a wifi network");

        if (NetworkUtil.isWiFiEnabled()) {
            if (AndroidDeviceUtil.isDeviceUsingAndroid10OrAbove()) {
                connectionHelper.requestRodeoNetwork(connectionInfo);
            } else {
                if (PermissionsUtil.isPreciseLocationPermissionGranted()) {
                    connectionHelper.requestRodeoNetwork(connectionInfo, this::onWifiStateChanged);
                } else {
                    onConnectionFailed(new PermissionException(PermissionException.Cases.PRECISE_LOCATION));
                }
            }
        } else {
            onConnectionFailed(new WifiConnectionException());
        }
    }

    /**
     * State listener handed to the helper below Android 10. A CONNECTED report confirms the venue
     * only when its SSID contains the expected one and status is not already CONNECTED, so
     * repeated reports do nothing. A DISCONNECTED report becomes a plain disconnect, a failed
     * attempt or a foreign-network failure, depending on SSID and status. Other states are
     * ignored.
     */
    public final void onWifiStateChanged(String SSID, android.net.NetworkInfo.State state) {

        Log.i(TAG, "Wifi State received for ssid " + SSID + " with status: " + state);

        if (state == android.net.NetworkInfo.State.CONNECTED) {
            Log.v(TAG, "Attempting to confirm network with ssid " + SSID);

            // Android reports "<unknown ssid>" when the SSID cannot be read; such reports are
            // skipped, as are null ones.
            if (SSID != null && !SSID.equals("<unknown ssid>")) {
                String expectedSSID = venueNetwork.getNetwork().getSsid();

                // Uses contains rather than equals because the reported SSID usually comes wrapped
                // in quotes, and the quoted form of Hall still contains Hall.
                boolean ssidMatches = expectedSSID != null && SSID.contains(expectedSSID);
                if (ssidMatches && ( status != ConnectionState.CONNECTED)) {
                    Log.v(TAG, "Connected to network with ssid: "+ expectedSSID+ " ");

                    if (pendingKorHelper != null) {
                        NetworkInfo korNetwork = venueNetwork.getNetwork();
                        pendingKorHelper.finishKor(korNetwork);
                        pendingKorHelper = null;
                    }


                    // Get the network object
                    Network networkObject = null;
                    // Looks for the Network whose NetworkInfo extra info is the SSID, bare or in
                    // quotes. If none matches, network stays null and no socket gets bound, but
                    // status still becomes CONNECTED.
                    for (Network networkItem: connectivityManager.getAllNetworks()) {
                        android.net.NetworkInfo networkInfo = connectivityManager.getNetworkInfo(networkItem);
                        if (networkInfo != null && (expectedSSID.equals(networkInfo.getExtraInfo()) || ("\"" + expectedSSID + "\"").equals(networkInfo.getExtraInfo()))) {
                            networkObject = networkItem;
                            break;
                        }
                    }
                    this.network = networkObject;

                    PriritoAudioEngine.getInstance().registerSocketBindCallback(this);
                    setStatus(ConnectionState.CONNECTED);
                } else {

                    Log.d(TAG, "Unable to confirm network connection to ssid: " +expectedSSID+ " ");
                }
            }
        } else {

            if (state == android.net.NetworkInfo.State.DISCONNECTED) {

                // Only a drop of the venue's own SSID after CONNECTED counts as a plain
                // disconnect, and it records no new exception.
                if(SSID != null && SSID.contains(venueNetwork.getNetwork().getSsid()) && status == ConnectionState.CONNECTED) {

                    Log.d(TAG, "Disconnected from wifi with ssid "+ SSID);
                    setStatus(ConnectionState.DISCONNECTED);
                } else {

                    // A drop while CONNECTING means the attempt failed. Any other drop, such as
                    // one from a different SSID, is reported as an InternetConnectionException.
                    if (status == ConnectionState.CONNECTING) {

                        Log.d(TAG, "Connection attempt failed");
                        onConnectionFailed(new FailedConnectionException());
                    } else {

                        Log.v(TAG, "Disconnected from a foreign network: " +SSID);
                        onConnectionFailed(new InternetConnectionException());
                    }
                }
            }
        }
    }


    /**
     * Requires venueNetwork to be set. The name used for logs and for matching saved Wi-Fi entries
     * is the SSID when it is not blank, otherwise the WebSocket server, otherwise "--".
     */
    public final void disconnect() {

        setStatus(ConnectionState.DISCONNECTING);

        VenueNetwork vNetwork = venueNetwork;

        String ssid;

        if (vNetwork.getNetwork().getSsid() != null && (!vNetwork.getNetwork().getSsid().isBlank())) ssid = vNetwork.getNetwork().getSsid();
        else if(vNetwork.getNetwork().getWebSocketServer() != null && (!vNetwork.getNetwork().getWebSocketServer().isBlank())) ssid = vNetwork.getNetwork().getWebSocketServer();
        else {
            ssid = "--";
            Log.wtf(TAG, "Network name could not be identified during disconnection.");
        }

        Log.v(TAG, "Disconnecting from network: " + ssid);


        // From Android 10 only the callback is unregistered, and only while a network is held.
        // Below that, with a non-blank SSID, the saved configurations for it are removed and Wi-Fi
        // is disconnected, which needs precise location permission.
        if (AndroidDeviceUtil.isDeviceUsingAndroid10OrAbove()) {

            if (network != null) {

                unregisterNetworkCallback();
            }
        } else {

            try {

                if (vNetwork.getNetwork().getSsid() != null && (!vNetwork.getNetwork().getSsid().isBlank())) {

                    if (PermissionsUtil.isPreciseLocationPermissionGranted()) {

                        List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
                        for (WifiConfiguration wifiConfig : list) {

                            // Configured SSIDs carry quotes, so an ssid of Hall matches a saved
                            // entry whose SSID is Hall in quotes; every matching entry is removed.
                            if (wifiConfig.SSID.equals("\"" + ssid + "\"")) {

                                wifiManager.removeNetwork(wifiConfig.networkId);
                                wifiManager.disconnect();
                            }
                        }

                        connectionHelper.wifiStateReceiver.removeListener();
                    } else {

                        onConnectionFailed(new PermissionException(PermissionException.Cases.PRECISE_LOCATION));
                        // Returning here skips resetting the streaming settings and the final
                        // unregister, leaving status DISCONNECTED with the PermissionException.
                        return;
                    }
                }
            } catch (MissingContextException e) {

                onConnectionFailed(e);
            }
        }

        // Reached on every other path. After a MissingContextException its exception survives,
        // because the final state is DISCONNECTED as well.
        PriritoAudioEngine.getInstance().resetStreamingServerSettings();

        unregisterNetworkCallback();

        setStatus(ConnectionState.DISCONNECTED);
    }

    private static final String TAG = "PriritoNetwork";


    // --- Listeners / Callbacks --------------------------------------------------------------------

    public final synchronized void setStatus(ConnectionState newStatus) {
        // Runs under this object's lock, and the listener is called synchronously inside it, so a
        // listener that blocks holds up every other setStatus and onConnectionFailed call.
        // Example: onConnectionFailed(e) stores e on DISCONNECTED, the listener receives
        // DISCONNECTED carrying e, and a later CONNECTING clears it.
        String updateMessage =  "Updating Network Status: " + newStatus.name();

        PriritoException exception = newStatus.exception;
        if (exception != null)
            updateMessage += String.format(" with exception: %s", exception);
        Log.d(TAG, updateMessage);

        this.status = newStatus;

        // The exception lives on the shared DISCONNECTED constant, so it is cleared on any other
        // state and kept for DISCONNECTED listeners.
        if(newStatus != ConnectionState.DISCONNECTED) {
            newStatus.exception = null; //reset exception if newStatus is not Disconnected
            ConnectionState.DISCONNECTED.exception = null;
        }

        if(null != this.statusListener) {
            this.statusListener.onConnectionStateChanged(newStatus);
        }
    }

    public final synchronized void onConnectionFailed(PriritoException exception) {

        String message = "Unable to connect with exception: " + exception.toString();
        Log.w(TAG, message);
        // The exception is stored before setStatus runs, so the listener finds it on the
        // DISCONNECTED state it receives.
        ConnectionState.DISCONNECTED.exception = exception;
        setStatus(ConnectionState.DISCONNECTED);
    }

    /**
     * Binds the given socket descriptor to the held network, so the socket's traffic uses that
     * network rather than the default one. It does nothing when either the network or the
     * descriptor is null, and bind errors are printed and swallowed.
     */
    public void onNetworkSocketBindNeeded(FileDescriptor inFileDescriptor) {

        if (null != this.network && null != inFileDescriptor) {
            try {
                this.network.bindSocket(inFileDescriptor);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns TRANSPORT_WIFI or TRANSPORT_CELLULAR, checked in that order so a network with both
     * counts as Wi-Fi. It returns -1 when capabilities are missing or neither transport is
     * present.
     */
    public final int getTransportType(Network network) {

        int transportType = -1;

        NetworkCapabilities nwCap = connectivityManager.getNetworkCapabilities(network);

        if (nwCap != null) {
            if (nwCap.hasTransport(NetworkCapabilities.TRANSPORT_WIFI))
                transportType = NetworkCapabilities.TRANSPORT_WIFI;
            else if (nwCap.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))
                transportType = NetworkCapabilities.TRANSPORT_CELLULAR;
        }
        return transportType;
    }

}
