/*
 * Builds a public Visit from a Place plus timing data, taken either from an InternalPlaceEvent or
 * from an InternalPlace. Both overloads set the same four properties by string name through
 * visitFields.
 */
package com.ralrelix.sdk.places;

import com.ralrelix.android.Place;
import com.ralrelix.android.Visit;
import com.ralrelix.internal.location.services.InternalPlaceEvent;
import com.ralrelix.internal.places.InternalPlace;
import com.ralrelix.sdk.device.ReflectiveSetter;

public final class VisitFactory {
    public static final ReflectiveSetter<Visit> visitFields = new ReflectiveSetter<>(Visit.class);

    /**
     * The times come from the event, but visitID comes from the event's InternalPlace. A null
     * getInternalPlace() therefore throws NullPointerException.
     */
    public static Visit createVisit(Place place, InternalPlaceEvent placeEvent) {
        Visit visit = new Visit();
        visitFields.setPropertyIfNotNull(visit, "place", place);
        visitFields.setPropertyIfNotNull(visit, "arrivalTimeInMillis", placeEvent.getArrivalTimeMillis());
        visitFields.setPropertyIfNotNull(visit, "departureTimeInMillis", placeEvent.getDepartureTimeMillis());
        visitFields.setPropertyIfNotNull(visit, "visitID", placeEvent.getInternalPlace().getVisitID());
        return visit;
    }

    /**
     * Entry and exit times are read straight from the place. Because property names are plain
     * strings, renaming a Visit field is not caught at compile time.
     */
    public static Visit createVisit(Place place, InternalPlace internalPlace) {
        Visit visit = new Visit();

        visitFields.setPropertyIfNotNull(visit, "place", place);
        visitFields.setPropertyIfNotNull(visit, "arrivalTimeInMillis", internalPlace.getEntryTimeMillis());
        visitFields.setPropertyIfNotNull(visit, "departureTimeInMillis", internalPlace.getExitTimeMillis());
        visitFields.setPropertyIfNotNull(visit, "visitID", internalPlace.getVisitID());

        return visit;
    }
}
