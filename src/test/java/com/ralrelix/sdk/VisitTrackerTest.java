/*
 * Drives the visit tracker with a clock the test sets through the now field, and records enter and
 * exit events from the place event service. The exit interval is 60 s and the sightings come at 0
 * and 50 000 ms. A check at 100 000 ms, 50 s after the last sighting, leaves the visit open. A
 * check at 110 000 ms, 60 s after it, closes the visit with departure time 50 000, which is the
 * last sighting rather than the time of the check.
 */
package com.ralrelix.sdk;

import static org.junit.Assert.assertEquals;

import com.ralrelix.internal.json.JsonMapper;
import com.ralrelix.internal.location.services.InternalPlaceEvent;
import com.ralrelix.internal.location.services.PlaceEventService;
import com.ralrelix.internal.places.InternalPlace;
import com.ralrelix.sdk.places2.PlaceEventListener;
import com.ralrelix.sdk.places2.PlaceScanState;
import com.ralrelix.sdk.visit.VisitTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VisitTrackerTest {

    /**
     * Read by the tracker's clock lambda on each call, so changing it moves time for the tracker.
     */
    long now;

    @Test
    public void visitEndsOnlyAfterExitIntervalWithoutSighting() throws Exception {
        final List<String> events = new ArrayList<>();
        PlaceEventService service = new PlaceEventService();
        PlaceEventListener listener = new PlaceEventListener() {
            public void onPlaceUpdated(InternalPlaceEvent e) { }
            public void onPlaceEntered(InternalPlaceEvent e) { events.add("in " + e.getArrivalTimeMillis()); }
            public void onPlaceExited(InternalPlaceEvent e) { events.add("out " + e.getDepartureTimeMillis()); }
            public void onPlaceSearchResult(PlaceScanState s) { }
        };
        service.addListener(listener);
        VisitTracker tracker = new VisitTracker(() -> now, service);
        // The tracker is switched on directly through its enabled flag.
        tracker.enabled.set(true);
        InternalPlace place = new JsonMapper().readValue(InternalPlace.class, "{\"uuid\":\"p1\",\"exitIntervalSeconds\":60}");

        tracker.onPlaceSighted(place, "B1", 0);
        tracker.onPlaceSighted(place, "B1", 50_000);
        now = 100_000;
        tracker.closeExpiredVisits();
        // Only the enter event is expected at this point, because 50 s is under the 60 s interval.
        assertEquals(1, events.size());
        now = 110_000;
        tracker.closeExpiredVisits();
        assertEquals("[in 0, out 50000]", events.toString());
        service.removeListener(listener);
    }
}
