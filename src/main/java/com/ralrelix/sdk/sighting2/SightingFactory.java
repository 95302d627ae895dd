/*
 * Contract for turning an advertisement and its RSSI into a Sighting.
 */
package com.ralrelix.sdk.sighting2;

import com.ralrelix.proximity.core.sighting.Sighting;
import com.ralrelix.sdk.t0.AdvertisementData;

public interface SightingFactory {
    Sighting createSighting(AdvertisementData advertisementData, int rssi);
}
