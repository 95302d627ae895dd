package com.ralrelix.sdk.u;

import com.ralrelix.proximity.core.sighting.Sighting;

/**
 * Where a scanner hands the sightings it decodes.
 */
public interface ScanResultSink {
    void onSighting(Sighting sighting);
}
