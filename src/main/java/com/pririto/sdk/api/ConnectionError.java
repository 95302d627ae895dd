package com.pririto.sdk.api;

import androidx.annotation.NonNull;

import com.pririto.sdk.R;
import com.pririto.sdk.engine.utils.ResourcesUtil;

/**
 * A huge list of exceptions that can occur during the various API operations like connecting to
 * Pririto, initializing the SDK, etc.
 *
 * @see PriritoError
 */
public enum ConnectionError implements PriritoError {
    /**
     * Could not authenticate the API key and secret.
     */
    FAILED_AUTHENTICATION(R.string.failed_authentication, 1000400),
    /**
     * The location services are in an invalid state.
     */
    INVALID_LOCATION_SERVICE_STATE(R.string.invalid_location_service_state, 1000100),
    /**
     * Fine location permission is required.
     */
    MISSING_PERMISSION_PRECISE_LOCATION(R.string.missing_permission_precise_location, 1000201),
    /**
     * The wifi state is invalid.
     */
    INVALID_WIFI_STATE(R.string.invalid_wifi_state, 1000101),
    /**
     * The cellular connection is invalid.
     */
    INVALID_CELLULAR_STATE(R.string.invalid_cellular_state, 1000102),
    /**
     * A compromised internet connection was detected.
     */
    MISSING_INTERNET_ACCESS(R.string.missing_internet_access, 1000103),
    /**
     * The mobile carrier is invalid.
     */
    INVALID_MOBILE_CARRIER(R.string.invalid_carrier_state, 1000104),
    /**
     * The device's location is not associated with that venue.
     */
    INVALID_VENUE_ID(R.string.invalid_venue_id, 1000300),
    /**
     * The passcode provided for the connection is invalid.
     */
    INVALID_VENUE_PASSCODE(R.string.invalid_venue_passcode, 1000301),
    /**
     * Failed to perform geofence check.
     */
    FAILED_GEOFENCE_CHECK(R.string.failed_geofence_check, 1000303),
    /**
     * Failed geofence and/or passcode checks.
     */
    FAILED_GEOFENCE_OR_PASSCODE(R.string.failed_geofence_or_passcode, 1000304),
    /**
     * Failed to fetch the network for the venue.
     */
    FAILED_VENUE_NETWORK_FETCH(R.string.failed_venue_network_fetch, 1000402),
    /**
     * Failed to connect to the venue.
     */
    FAILED_VENUE_CONNECTION(R.string.failed_venue_connection, 1000500);

    /**
     * Resolved once, when the enum constant is created, so a later locale change is not reflected.
     * Not final: get() overwrites it on the shared constant, and every holder of this constant
     * sees the new text.
     */
    public String message;
    public final int errorCode;

    /**
     * Runs during enum class initialization, so ResourcesUtil must already be able to resolve
     * string resources the first time any ConnectionError constant is touched.
     */
    ConnectionError(int messageId, int errorCode) {
        message = ResourcesUtil.getStringResource(messageId);
        this.errorCode = errorCode;
    }

    /**
     * Mutates and returns the singleton constant itself rather than a copy, so the custom message
     * persists for all later uses of e until overwritten again.
     */
    public static ConnectionError get(@NonNull ConnectionError e, @NonNull String message) {
        e.message = message;
        return e;
    }

    /**
     * @return the Pririto internal error code. Useful when reporting bugs.
     */
    @Override
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * @return The message of the error.
     */
    @NonNull
    @Override
    public String getMessage() {
        return message;
    }
}
