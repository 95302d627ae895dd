package com.pririto.sdk.engine.security;

import com.pririto.sdk.api.ConnectionError;
import com.pririto.sdk.engine.location.GeofenceManager;
import com.pririto.sdk.engine.location.GeofenceManagerModule;
import com.pririto.sdk.engine.models.venue.SecurityInfo;

import timber.log.Timber;

/**
 * One shared instance keeps the last request's data and callback in fields, so a second check
 * started before the geofence result arrives replaces the first.
 */
public final class SecurityCheckManagerImpl implements SecurityCheckManager {

    /**
     * The {@link SecurityCheckData} to perform the check against.
     */
    public SecurityCheckData securityCheckData;
    /**
     * The {@link Callback} to return the result to.
     */
    public Callback callback;
    /**
     * The manager used for geofence checks.
     */
    public final GeofenceManager geofenceManager;
    /**
     * The callback wrapper for managing geofence check results.
     */
    public final GeofenceManager.Callback geofenceCallback = this::onGeofenceChecked;

    /**
     * Constructs instances.
     */
    public SecurityCheckManagerImpl() {
        // The geofence manager is fixed at construction from its own module singleton.
        geofenceManager = GeofenceManagerModule.getInstance();
    }

    /**
     * Called when a geofence check is complete.
     *
     * @param success the result of the check
     */
    public final void onGeofenceChecked(boolean success) {
        Timber.d("Got geofence check results with success=%s", success);

        // Reads the data stored by the latest checkSecurityMode call, so it must not run before
        // one; PASSCODE never reaches here because it returns early.
        switch (securityCheckData.securityInfo()) {
            case GEO -> {
                if (success) { // geofence passed, geofence-only security passed
                    callback.onSecurityModeChecked(null);
                } else { // geofence failed, geofence security failed
                    callback.onSecurityModeChecked(ConnectionError.FAILED_GEOFENCE_CHECK);
                }
            }
            // Both checks must pass: a failed geofence reports the geofence error without looking
            // at the passcode.
            case GEO_AND_PASSCODE -> {
                if (success) // geofence passed, situation is the same as passcode only
                {
                    callback.onSecurityModeChecked(generatePasscodeCheckResult());
                } else {  // geofence failed, security failed
                    callback.onSecurityModeChecked(ConnectionError.FAILED_GEOFENCE_CHECK);
                }
            }
            // Either check is enough; only when both fail is the combined error reported, never
            // the plain passcode error.
            case GEO_ELSE_PASSCODE -> {
                if (success) { // geofence passed, geofence-only security passed
                    callback.onSecurityModeChecked(null);
                } else { // geofence failed, check the passcode now
                    ConnectionError error = generatePasscodeCheckResult();

                    if (error == null) { // passcode passed
                        callback.onSecurityModeChecked(null);
                    } else {  // passcode failed, security finally failed
                        callback.onSecurityModeChecked(ConnectionError.FAILED_GEOFENCE_OR_PASSCODE);
                    }
                }
            }
        }
    }

    @Override
    public final void checkSecurityMode(SecurityCheckData securityCheckData, Callback callback) {
        SecurityInfo mode = securityCheckData.securityInfo();

        // A null mode means the venue sets no security, so the check passes at once and nothing is
        // stored.
        if (mode == null) {
            callback.onSecurityModeChecked(null);
            return;
        }

        Timber.d("Performing security check with mode=%s", mode);

        // Stored before any branch so that generatePasscodeCheckResult and the asynchronous
        // geofence result can read them.
        this.securityCheckData = securityCheckData;
        this.callback = callback;

        if (mode == SecurityInfo.PASSCODE) {
            callback.onSecurityModeChecked(generatePasscodeCheckResult());
            return;
        }

        // Every geofence mode, including GEO_ELSE_PASSCODE, fails outright with no geofence,
        // without trying the passcode.
        if (securityCheckData.geofence() == null) {
            callback.onSecurityModeChecked(ConnectionError.FAILED_GEOFENCE_CHECK);
            return;
        }

        geofenceManager.geofenceCheck(securityCheckData.geofence(), geofenceCallback);
    }

    /**
     * Performs the passcode security checks.
     *
     * @return a {@link ConnectionError} if the check failed, or {@code null} if it was successful
     */
    public final ConnectionError generatePasscodeCheckResult() {
        Timber.v("Generating passcode check results");
        String userPasscode = securityCheckData.requestPasscode();
        String venuePasscode = securityCheckData.venuePasscode();

        // A null on either side fails, even when both are null; otherwise the match is exact and
        // case-sensitive.
        return (userPasscode == null || venuePasscode == null) ?
                ConnectionError.INVALID_VENUE_PASSCODE :
                userPasscode.equals(venuePasscode) ? null : ConnectionError.INVALID_VENUE_PASSCODE;
    }
}
