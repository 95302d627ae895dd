package com.ralrelix.android;

import java.util.List;

/**
 * Receives place visits from {@link PlaceManager}; callbacks arrive on the main thread. Override the ones wanted.
 */
public abstract class PlaceEventListener {

    public void onVisitStart(Visit visit) {
    }

    public void onVisitEnd(Visit visit) {
    }

    /**
     * A beacon of the places currently visited was sighted; visits holds those open visits.
     */
    public void onBeaconSighting(BeaconSighting sighting, List<Visit> visits) {
    }
}
