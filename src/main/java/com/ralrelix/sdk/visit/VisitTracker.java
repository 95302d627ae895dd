package com.ralrelix.sdk.visit;

import com.ralrelix.internal.location.services.InternalPlaceEvent;
import com.ralrelix.internal.location.services.PlaceEventService;
import com.ralrelix.internal.places.InternalPlace;
import com.ralrelix.proximity.impl.InternalBeaconFenceVisit;
import com.ralrelix.sdk.logging.SdkLogger;
import com.ralrelix.sdk.places.PlaceEvents;
import com.ralrelix.sdk.util.Clock;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Open visits of places. A place's beacon sighted opens its visit (entry event) or keeps it open; a visit with
 * no sighting for the place's exit interval is closed (exit event).
 */
public class VisitTracker {

    public static final SdkLogger log = new SdkLogger(VisitTracker.class.getName());

    /**
     * The open visits; lock it while reading.
     */
    public static final class Visits {
        private final ArrayList<InternalBeaconFenceVisit> visits = new ArrayList<>();

        public ArrayList<InternalBeaconFenceVisit> getVisits() {
            return visits;
        }

        public InternalBeaconFenceVisit find(String key) {
            for (InternalBeaconFenceVisit visit : visits) {
                if (visit.key.equals(key)) {
                    return visit;
                }
            }
            return null;
        }
    }

    public final AtomicBoolean enabled = new AtomicBoolean(false);
    public final Visits visits = new Visits();
    public final Clock clock;
    public final PlaceEventService placeService;
    public VisitCloseListener closeListener;

    public VisitTracker(Clock clock, PlaceEventService placeService) {
        this.clock = clock;
        this.placeService = placeService;
    }

    public int exitIntervalSeconds(InternalBeaconFenceVisit visit) {
        return visit.place.getExitIntervalSeconds();
    }

    /**
     * A beacon of the place was sighted at time.
     */
    public void onPlaceSighted(InternalPlace place, String beaconId, long time) {
        if (!enabled.get()) {
            return;
        }
        InternalPlaceEvent arrival = null;
        synchronized (visits) {
            InternalBeaconFenceVisit visit = visits.find(place.getUuid());
            if (visit == null) {
                InternalPlace visited = place.startVisit(time);
                visits.getVisits().add(new InternalBeaconFenceVisit(place.getUuid(), visited, time));
                arrival = PlaceEvents.toArrivalEvent(visited);
                arrival.setFenceType(InternalPlaceEvent.InternalPlaceEventFenceType.BEACON);
                arrival.setFenceId(beaconId);
            } else {
                visit.setDateOfLastSighting(Math.max(time, visit.getDateOfLastSighting()));
            }
        }
        if (arrival != null) {
            placeService.notifyEntered(arrival);
            visitsChanged();
        }
    }

    /**
     * The places currently visited.
     */
    public List<InternalPlace> openPlaces() {
        List<InternalPlace> places = new ArrayList<>();
        synchronized (visits) {
            for (InternalBeaconFenceVisit visit : visits.getVisits()) {
                places.add(visit.place);
            }
        }
        return places;
    }

    public void closeExpiredVisits() {
        closeVisits(false);
    }

    /**
     * Closes the expired visits, or all of them.
     */
    public void closeVisits(boolean all) {
        List<InternalPlaceEvent> departures = new ArrayList<>();
        long now = clock.now();
        synchronized (visits) {
            Iterator<InternalBeaconFenceVisit> iterator = visits.getVisits().iterator();
            while (iterator.hasNext()) {
                InternalBeaconFenceVisit visit = iterator.next();
                if (all || now >= visit.getDateOfLastSighting() + exitIntervalSeconds(visit) * 1000L) {
                    iterator.remove();
                    visit.place.setExitTimeMillis(visit.getDateOfLastSighting());
                    departures.add(PlaceEvents.toDepartureEvent(visit.place,
                            InternalPlaceEvent.InternalPlaceEventFenceType.BEACON, visit.key, 0, 0));
                }
            }
        }
        for (InternalPlaceEvent departure : departures) {
            placeService.notifyExited(departure);
        }
        if (!departures.isEmpty()) {
            visitsChanged();
        }
    }

    public void visitsChanged() {
        if (closeListener != null) {
            closeListener.onVisitsChanged();
        }
    }
}
