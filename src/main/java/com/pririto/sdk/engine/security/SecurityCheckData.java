package com.pririto.sdk.engine.security;

import com.pririto.sdk.engine.models.venue.Geofence;
import com.pririto.sdk.engine.models.venue.SecurityInfo;

/**
 * Data class containing all information needed to complete a security check.
 *
 * @param securityInfo    the security mode to perform
 * @param requestPasscode the passcode requested
 * @param venuePasscode   the passcode set by the venue, if applicable
 * @param geofence        the Geofence to check against, if applicable
 */
public record SecurityCheckData(SecurityInfo securityInfo, String requestPasscode,
                                String venuePasscode, Geofence geofence) {

    /**
     * Overrides the record default only to quote the two passcodes; this string includes both
     * passcodes in plain text.
     */
    @Override
    public String toString() {
        return "SecurityCheckData{securityInfo=" + securityInfo + ", requestPasscode='" + requestPasscode
                + "', venuePasscode='" + venuePasscode + "', geofence=" + geofence + "}";
    }
}
