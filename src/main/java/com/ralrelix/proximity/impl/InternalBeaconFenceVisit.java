package com.ralrelix.proximity.impl;

import com.ralrelix.internal.places.InternalPlace;

/**
 * An open visit: of a place (key = place uuid) or of one beacon (key = transmitter identifier).
 */
public class InternalBeaconFenceVisit {

    public final String key;
    public final InternalPlace place;
    public final long dateOfFirstSighting;
    private long dateOfLastSighting;

    public InternalBeaconFenceVisit(String key, InternalPlace place, long time) {
        this.key = key;
        this.place = place;
        this.dateOfFirstSighting = time;
        this.dateOfLastSighting = time;
    }

    public long getDateOfLastSighting() {
        return dateOfLastSighting;
    }

    public void setDateOfLastSighting(long dateOfLastSighting) {
        this.dateOfLastSighting = dateOfLastSighting;
    }
}
