/*
 * Turns each location sample into constraints through FallbackHandler and passes every constraint,
 * in order, to the PlaceEventDispatcher. refresh replays the provider's last sample along the same
 * path and is called after places are updated. setEventDispatcher must run before the first sample
 * or refresh, since both use the dispatcher. The delegate controller is only stored and handed
 * out.
 */
package com.ralrelix.sdk.location2;

import com.ralrelix.sdk.location.Constraint;
import com.ralrelix.sdk.location.LocationController;
import com.ralrelix.sdk.location.LocationHandler;
import com.ralrelix.sdk.location.LocationSample;
import com.ralrelix.sdk.pipeline.FallbackHandler;
import com.ralrelix.sdk.pipeline.PlaceEventDispatcher;
import com.ralrelix.sdk.provider.LocationProvider;

import java.util.ArrayList;

import org.slf4j.LoggerFactory;

public final class LocationEventDispatcher implements LocationHandler {

    public FallbackHandler fallbackHandler;

    public PlaceEventDispatcher placeEventDispatcher;
    public LocationController delegate;
    public LocationProvider locationProvider;

    static {
        LoggerFactory.getLogger(LocationEventDispatcher.class.getName());
    }

    public LocationEventDispatcher(FallbackHandler fallbackHandler, LocationProvider locationProvider) {
        this.fallbackHandler = fallbackHandler;
        this.locationProvider = locationProvider;
    }

    @Override
    public final void onLocationSample(LocationSample locationSample) {
        ArrayList<Constraint> constraints = new ArrayList<>();
        // collectConstraints fills the list passed in; an empty result dispatches nothing.
        this.fallbackHandler.collectConstraints(constraints, locationSample);
        for (Constraint constraint : constraints) {
            this.placeEventDispatcher.handleLocationEvent(constraint);
        }
    }

    @Override
    public final void refresh() {
        LocationSample lastSample = this.locationProvider.getLastSample();
        // Before any sample exists, refresh does nothing.
        if (lastSample != null) {
            ArrayList<Constraint> constraints = new ArrayList<>();
            this.fallbackHandler.collectConstraints(constraints, lastSample);
            for (Constraint constraint : constraints) {
                this.placeEventDispatcher.handleLocationEvent(constraint);
            }
        }
    }

    @Override
    public final LocationController getLocationController() {
        return this.delegate;
    }

    @Override
    public final void setEventDispatcher(PlaceEventDispatcher placeEventDispatcher) {
        this.placeEventDispatcher = placeEventDispatcher;
    }

    public final void setDelegate(LocationController locationController) {
        // LocationServiceComponent sets this to the airplane-aware controller it builds.
        this.delegate = locationController;
    }

    /**
     * Starting needs no work; samples arrive through onLocationSample.
     */
    @Override
    public final void start() {
    }
}
