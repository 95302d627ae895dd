package com.ralrelix.protocol.ibeacon;

import com.ralrelix.proguard.Keep;

/**
 * The beacon settings of a pickup place as the server sends them; the SDK keeps them with the place.
 */
public class BeaconSettings implements Keep {
}
