/*
 * Decides geofence place entries and exits on the device itself from location samples. For each
 * sample, collectConstraints checks every known place against a persisted visited flag and the
 * evaluator, flips the flag and records an AT or LEFT constraint. onPlacesUpdated clears the
 * visited flags of places no longer listed. Both methods hold the instance lock, so a place update
 * never interleaves with a sample's evaluation.
 */
package com.ralrelix.sdk.pipeline;

import com.ralrelix.sdk.device.DebugBuildDetector;
import com.ralrelix.sdk.geofence2.FenceChecker;
import com.ralrelix.sdk.location.Constraint;
import com.ralrelix.sdk.location.LocationSample;
import com.ralrelix.sdk.places.PlaceService;
import com.ralrelix.sdk.places.PlacesListener;
import com.ralrelix.sdk.provider.LocationProvider;
import com.ralrelix.sdk.storage.AppConfig;
import com.ralrelix.sdk.util.Clock;
import com.qsl.faar.protocol.OrganizationPlace;
import com.qsl.faar.protocol.PlaceEventType;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Decides the geofence place entries and exits on the device from the location samples: a sample surely inside
 * a place not visited yet enters it (AT), a sample surely outside a visited place leaves it (LEFT).
 */
public final class FallbackHandler implements PlacesListener {

    public final GeofenceEvaluator evaluator;
    public final LocationProvider locationProvider;
    public final VisitStore visitStore;
    public final Clock clock;
    public final FenceChecker fenceChecker;
    public final PlaceService placeService;
    public final DebugBuildDetector debugBuildDetector;
    public final AppConfig appConfig;

    public FallbackHandler(GeofenceEvaluator evaluator, LocationProvider locationProvider, VisitStore visitStore, Clock clock,
                           FenceChecker fenceChecker, PlaceService placeService, DebugBuildDetector debugBuildDetector, AppConfig appConfig) {
        this.evaluator = evaluator;
        this.locationProvider = locationProvider;
        this.visitStore = visitStore;
        this.clock = clock;
        this.fenceChecker = fenceChecker;
        this.placeService = placeService;
        this.debugBuildDetector = debugBuildDetector;
        this.appConfig = appConfig;
    }

    /**
     * Each place gives at most one constraint per sample. isInside and isOutside are asked
     * separately, so a sample that is neither, for example one near the boundary, leaves the
     * visited flag unchanged; this prevents AT and LEFT from flipping on every sample. Example: an
     * unvisited place with a sample inside gives AT and sets the flag; a later ambiguous sample
     * gives nothing; a sample surely outside gives LEFT and clears it. The flag is set before the
     * constraint is added, and every constraint is stamped with the clock's now, not the sample's
     * own timestamp.
     */
    public synchronized void collectConstraints(List<Constraint> constraints, LocationSample sample) {
        for (OrganizationPlace place : placeService.getPlaces()) {
            boolean visited = visitStore.isVisited(place.getUuid());
            if (!visited && evaluator.isInside(place, sample)) {
                visitStore.setVisited(place.getUuid(), true);
                constraints.add(new Constraint(place, PlaceEventType.AT, clock.now(), sample.latitude, sample.longitude));
            } else if (visited && evaluator.isOutside(place, sample)) {
                visitStore.setVisited(place.getUuid(), false);
                constraints.add(new Constraint(place, PlaceEventType.LEFT, clock.now(), sample.latitude, sample.longitude));
            }
        }
    }

    /**
     * A place no longer in the list is no longer visited.
     */
    @Override
    public synchronized void onPlacesUpdated(List<OrganizationPlace> list) {
        // The current UUIDs go into a set so each visited UUID is checked in constant time.
        Set<String> current = new HashSet<>();
        for (OrganizationPlace place : list) {
            current.add(place.getUuid());
        }
        // Stale visits are cleared without any LEFT constraint, so removing a place from the list
        // does not report an exit.
        for (String uuid : visitStore.getVisited()) {
            if (!current.contains(uuid)) {
                visitStore.setVisited(uuid, false);
            }
        }
    }
}
