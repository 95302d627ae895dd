package com.pririto.sdk.engine.connection;

import com.pririto.sdk.api.ConnectionCallback;
import com.pririto.sdk.api.ConnectionError;
import com.pririto.sdk.api.ConnectionRequest;
import com.pririto.sdk.engine.internet.InternetClientManager;
import com.pririto.sdk.engine.internet.InternetClientManagerModule;
import com.pririto.sdk.engine.models.venue.VenueNetwork;
import com.pririto.sdk.engine.providers.ContextProviderModule;
import com.pririto.sdk.engine.repos.VenueNetworkRepository;
import com.pririto.sdk.engine.repos.VenueNetworkRepositoryFactory;
import com.pririto.sdk.engine.security.SecurityCheckManager;
import com.pririto.sdk.engine.security.SecurityCheckManagerModule;
import com.pririto.sdk.engine.token.TokenManager;
import com.pririto.sdk.engine.token.TokenManagerModule;
import com.pririto.sdk.exceptions.CellularConnectionException;
import com.pririto.sdk.exceptions.InternetConnectionException;
import com.pririto.sdk.exceptions.InvalidVenueConnectionException;
import com.pririto.sdk.exceptions.MissingContextException;
import com.pririto.sdk.exceptions.PriritoException;
import com.pririto.sdk.exceptions.PermissionException;
import com.pririto.sdk.exceptions.WifiConnectionException;
import com.pririto.sdk.exceptions.WrongCarrierConnectionException;

import timber.log.Timber;

/**
 * Implementation for a ConnectionManager that can connect to a specified venue.
 */
public final class VenueConnectionManager implements ConnectionManager {

    /**
     * Kept as a field so one callback instance is reused for every token request this manager
     * makes.
     */
    public final VenueTokenCallback tokenCallback = new VenueTokenCallback(this);
    public final VenueNetworkListener connectionListener = new VenueNetworkListener(this);
    /**
     * Bound once so the same callback reference is handed out for every security check.
     */
    public final SecurityCheckManager.Callback securityCheckCallback = this::onSecurityCheckResult;
    public final PriritoNetwork network = new PriritoNetwork();
    /**
     * Held as a field so it can be attached to and detached from the network component by
     * assigning or nulling stateListener.
     */
    public final ConnectionStateListener networkStateListener = this::onConnectionStateChanged;
    public VenueNetwork venue;
    public final TokenManager tokenManager = TokenManagerModule.getInstance();

    public final SecurityCheckManager securityCheckManager = SecurityCheckManagerModule.getInstance();

    public ConnectionRequest pendingRequest;

    public ConnectionCallback pendingCallback;
    /**
     * Set only from onConnectionStateChanged, so it can differ from network.status while a
     * transition is in flight.
     */
    public boolean connected = false;
    public VenueNetworkRepository venueNetworkRepository;
    public InternetClientManager internetClientManager;

    public VenueConnectionManager() {
        try {
            this.venueNetworkRepository = VenueNetworkRepositoryFactory.getInstance();
            this.internetClientManager = InternetClientManagerModule.getInstance();
            Timber.v("Attempting to initialize the PriritoNetwork component");
            // If the context is missing, the catch below leaves the manager constructed but
            // without a set-up network, and later calls rely on whatever state the network starts
            // in.
            this.network.setUp(ContextProviderModule.getInstance().getContext());
        } catch (MissingContextException e) {
            Timber.w(e, "Unable to start the ConnectionManager due to missing context");
        }
    }

    /**
     * Allows a check if the engine is ready to play music
     *
     * @return true if the engine is ready to play music
     */
    @Override
    public boolean canPlay() {
        // Reads the live network status rather than the connected flag, so playback tracks the
        // current link even after a later drop.
        return this.network.status == ConnectionState.CONNECTED;
    }

    @Override
    public boolean isConnected() {
        return this.connected && this.network.status == ConnectionState.CONNECTED;
    }

    /**
     * Processes a request to connect to a venue provided.
     *
     * @param request an object containing venue information that will be used to correctly store
     *                needed information and join the network that manages the specified venue.
     * @param callback a callback that will receive feedback on the success or failure or the
     *                 connection request.
     */
    @Override
    public void onConnectionRequest(ConnectionRequest request, ConnectionCallback callback) {
        Timber.v("Received connection request: %s", request);

        // Request and callback are stored only when there is internet access; otherwise the caller
        // is answered at once and any earlier pending request is kept.
        if (this.internetClientManager != null && this.internetClientManager.getInternetClient().isThereInternetAccess()){
            this.pendingRequest = request;
            this.pendingCallback = callback;

            Timber.d("Processing connection request");
            this.tokenManager.getTokenAsync(this.tokenCallback);
        } else {
            Timber.w("Unable to process connection request due to missing internet access");
            callback.onError(ConnectionError.MISSING_INTERNET_ACCESS);
        }
    }

    /**
     * Attempts to disconnect from the currently connected network.
     */
    @Override
    public void onDisconnectionRequest() {
        Timber.v("Got a disconnection request");
        if (this.network.status == ConnectionState.CONNECTED) {
            Timber.v("Attempting to disconnect from network");
            this.network.disconnect();
        } else {
            Timber.v("No need for a disconnection attempt due to not being connected");
        }
    }

    /**
     * Performs cleanup of the internal state of the ConnectionManager. This will include things
     * such as during networks and registered listeners.
     */
    @Override
    public void teardown() {
        Timber.v("Tearing down the ConnectionManager component");
        // The repository is destroyed only once it has started, and is nulled afterwards so a
        // second teardown skips it.
        if (this.venueNetworkRepository != null && this.venueNetworkRepository.isStarted()){
            Timber.v("Stopping venue network repository");
            this.venueNetworkRepository.destroy();
            this.venueNetworkRepository = null;
        }
        Timber.v("Tearing down network component");
        // The listener is detached before disconnecting so the disconnect does not report back
        // through pendingCallback.
        this.network.statusListener = null;
        if (this.network.status == ConnectionState.CONNECTED) {
            this.network.disconnect();
        }
    }

    /**
     * Detaches the connection listener and stops the venue network repository.
     */
    public void unregister() {
        if (this.venueNetworkRepository != null) {
            this.venueNetworkRepository.removePropertyChangeListener(this.connectionListener);
            this.venueNetworkRepository.stop();
        }
    }

    /**
     * Handles the result from the networkStateListener that observes the network component.
     * @param state current state of the network component.
     */
    public void onConnectionStateChanged(ConnectionState state) {
        if (state == ConnectionState.CONNECTED) {
            // Assumes venue and pendingCallback were set before the network reports a state; a
            // null either way throws here.
            Timber.d("Successfully connected to venue: %s", this.venue.getName());
            this.connected = true;
            this.pendingCallback.onSuccess(this.venue.getVenueInternal());
            // The listener is detached after success, so a later drop reaches no callback until
            // the next successful security check reattaches it.
            this.network.statusListener = null;
        } else if (state == ConnectionState.DISCONNECTED && state.exception != null) {
            Timber.d("Failed to connect to venue: %s", this.venue.getName());
            this.connected = false;
            PriritoException exception = state.exception;
            // Order matters only if these exception types share a hierarchy, since the first
            // matching branch wins.
            if (exception instanceof WifiConnectionException) {
                this.pendingCallback.onError(ConnectionError.INVALID_WIFI_STATE);
            } else if (exception instanceof CellularConnectionException) {
                this.pendingCallback.onError(ConnectionError.INVALID_CELLULAR_STATE);
            } else if (exception instanceof WrongCarrierConnectionException){
                this.pendingCallback.onError(ConnectionError.INVALID_MOBILE_CARRIER);
            } else if (exception instanceof InternetConnectionException) {
                this.pendingCallback.onError(ConnectionError.MISSING_INTERNET_ACCESS);
            } else if (exception instanceof InvalidVenueConnectionException) {
                this.pendingCallback.onError(ConnectionError.FAILED_VENUE_CONNECTION);
            } else if (exception instanceof PermissionException) {
                this.pendingCallback.onError(ConnectionError.MISSING_PERMISSION_PRECISE_LOCATION);
            } else {
                // Any exception type not listed above is reported as a generic venue failure.
                this.pendingCallback.onError(ConnectionError.FAILED_VENUE_CONNECTION);
            }
        }

    }

    /**
     * Handles the result from the security callback.
     * @param error an ConnectionError that indicates that a security check has
     *              failed or null if it was successful.
     */
    public void onSecurityCheckResult(ConnectionError error) {
        if (error == null) {
            Timber.v("Attempting connection request a successful security check");
            // The listener is attached after the status is re-applied so the previous state is
            // not reported for this request.
            // Clear the previous failure and re-apply the current state
            ConnectionState currentStatus = this.network.status;
            // ConnectionState is an enum, so this clears the exception on the single shared
            // constant seen by every holder of that state, not a copy.
            currentStatus.exception = null;
            this.network.setStatus(currentStatus);
            this.network.statusListener = this.networkStateListener;

            VenueNetwork venue = this.venue;
            if (venue != null) {
                Timber.d("Attempting to connect with venue ID: %s", venue.getId());
                // CONNECTING is set before connect so a synchronous status change from connect is
                // not overwritten afterwards.
                this.network.setStatus(ConnectionState.CONNECTING);
                this.network.venueNetwork = venue;
                this.network.connectToVenue(venue);
            } else { // This should never happen..
                Timber.wtf("Connection attempt failed with successful security check due to missing information");
                this.pendingCallback.onError(ConnectionError.FAILED_VENUE_CONNECTION);
            }
        } else {
            Timber.w("Connection attempt failed due to a failed security check with error=%s", error);
            // The security check error is passed through to the caller unchanged.
            this.pendingCallback.onError(error);
        }
    }
}
