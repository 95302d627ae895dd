/*
 * Names the security modes a venue response can carry, each bound by Gson to the JSON string in
 * its annotation.
 */
package com.pririto.sdk.engine.models.venue;

import com.google.gson.annotations.SerializedName;

public enum SecurityInfo {
    @SerializedName("geofenceElsePasscode")
    GEO_ELSE_PASSCODE,
    @SerializedName("passcode")
    PASSCODE,
    @SerializedName("geofence")
    GEO,
    @SerializedName("geofenceAndPasscode")
    GEO_AND_PASSCODE
}
