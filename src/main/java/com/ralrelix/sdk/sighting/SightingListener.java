/*
 * Callback receiving each sighting along with the transmitter it came from.
 */
package com.ralrelix.sdk.sighting;

import com.ralrelix.proximity.core.sighting.Sighting;
import com.ralrelix.proximity.impl.TransmitterInternal;

public interface SightingListener {
	void onSighting(Sighting sighting, TransmitterInternal transmitter);
}
