/*
 * Tracks open visits of single beacons and forwards the sightings that qualify to place tracking.
 * onSighting smooths the RSSI, then opens or refreshes the beacon's visit under the visits lock
 * when the SightingRule allows it. It then tells the VisitTracker that each of the beacon's places
 * was sighted, and sends a PlaceScanState for the open places holding the beacon to the place
 * service. closeExpiredVisits drops visits that have been idle longer than their place's exit
 * interval.
 */
package com.ralrelix.sdk.beacons;

import com.ralrelix.android.Beacon;
import com.ralrelix.android.BeaconSighting;
import com.ralrelix.internal.places.InternalPlace;
import com.ralrelix.proximity.core.sighting.Sighting;
import com.ralrelix.proximity.impl.InternalBeaconFenceVisit;
import com.ralrelix.proximity.impl.TransmitterInternal;
import com.ralrelix.sdk.placesync.PlaceSyncManager;
import com.ralrelix.sdk.places2.PlaceScanState;
import com.ralrelix.sdk.rules.SightingRule;
import com.ralrelix.sdk.sighting.RssiAverager;
import com.ralrelix.sdk.sighting.SightingListener;
import com.ralrelix.sdk.visit.VisitTracker;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Visits of single beacons. A sighting (its RSSI smoothed per beacon) strong enough for the rule opens or refreshes the beacon's visit, which
 * keeps the visits of the beacon's places open; the visited places then hear of the sighting.
 */
public final class BeaconVisitManager implements SightingListener {

    /**
     * Holds at most one visit per transmitter identifier, since a visit is added only when find
     * returns none; every access here is synchronized on this object.
     */
    public final VisitTracker.Visits visits = new VisitTracker.Visits();
    public final VisitTracker tracker;
    public final PlaceSyncManager places;
    public final SightingRule rule;
    public final RssiAverager averager;

    public BeaconVisitManager(VisitTracker tracker, PlaceSyncManager places, SightingRule rule, RssiAverager averager) {
        this.tracker = tracker;
        this.places = places;
        this.rule = rule;
        this.averager = averager;
    }

    public int exitIntervalSeconds(InternalBeaconFenceVisit visit) {
        return visit.place.getExitIntervalSeconds();
    }

    @Override
    public void onSighting(Sighting sighting, TransmitterInternal transmitter) {
        if (!tracker.enabled.get()) {
            return;
        }
        // One timestamp serves the visit, the place sightings and the reported BeaconSighting, so
        // all three agree.
        long time = tracker.clock.now();
        Integer smoothed = averager.averageRssi(sighting.getRssi(), transmitter.getIdentifier());
        // Falls back to the raw RSSI when the averager returns null.
        int rssi = smoothed != null ? smoothed : sighting.getRssi();
        List<InternalPlace> beaconPlaces = places.placesOf(transmitter.getIdentifier());
        // A beacon that belongs to no place is ignored, and no visit is opened for it.
        if (beaconPlaces.isEmpty()) {
            return;
        }
        synchronized (visits) {
            InternalBeaconFenceVisit visit = visits.find(transmitter.getIdentifier());
            if (visit == null) {
                // Opening a visit is tested against the arrival rule and keeping it against the
                // stay rule; a sighting that fails its test returns before any place is told.
                if (!rule.allowsArrival(rssi)) {
                    return;
                }
                // The visit keeps only the first of the beacon's places, and that place's exit
                // interval decides when the whole beacon visit expires.
                visits.getVisits().add(new InternalBeaconFenceVisit(transmitter.getIdentifier(), beaconPlaces.get(0), time));
            } else if (rule.allowsStay(rssi)) {
                visit.setDateOfLastSighting(time);
            } else {
                return;
            }
        }
        // Runs after the lock is released, so the tracker's work does not hold the visits lock.
        for (InternalPlace place : beaconPlaces) {
            tracker.onPlaceSighted(place, transmitter.getIdentifier(), time);
        }

        // Only places the tracker currently has open and that contain this beacon are reported,
        // which can be fewer than beaconPlaces.
        List<InternalPlace> visited = new ArrayList<>();
        for (InternalPlace open : tracker.openPlaces()) {
            if (open.hasBeacon(transmitter.getIdentifier())) {
                visited.add(open);
            }
        }
        PlaceScanState state = new PlaceScanState();
        state.placeIterator = visited.iterator();
        state.beaconSighting = new BeaconSighting(new Beacon(transmitter.getIdentifier(), transmitter.getName(),
                transmitter.getTemperature(), transmitter.getBatteryLevel()), rssi, time);
        tracker.placeService.notifySearchResult(state);
    }

    /**
     * Drops beacon visits without a sighting for their place's exit interval.
     */
    public void closeExpiredVisits() {
        long now = tracker.clock.now();
        synchronized (visits) {
            Iterator<InternalBeaconFenceVisit> iterator = visits.getVisits().iterator();
            while (iterator.hasNext()) {
                InternalBeaconFenceVisit visit = iterator.next();
                // Example: a last sighting at 100000 ms with a 30 s exit interval expires once now
                // >= 130000. Multiplying by 1000L makes the product a long, so it does not
                // overflow an int.
                if (now >= visit.getDateOfLastSighting() + exitIntervalSeconds(visit) * 1000L) {
                    iterator.remove();
                }
            }
        }
    }
}
