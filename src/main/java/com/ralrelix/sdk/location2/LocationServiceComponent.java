/*
 * Builds and wires the location pipeline once, in its constructor. One last-location store feeds
 * both the FallbackHandler and the event dispatcher. The dispatcher turns samples into place
 * events, and the airplane-aware controller decides when geofencing runs. Two places listeners
 * refresh the dispatcher and rebuild geofences when place data changes. stop unregisters the
 * airplane-mode receiver, and start does nothing.
 */
package com.ralrelix.sdk.location2;

import android.content.Context;

import com.ralrelix.sdk.device.DebugBuildDetector;
import com.ralrelix.sdk.device.LocationPermissionChecker;
import com.ralrelix.sdk.geofence.FusedLocationUpdater;
import com.ralrelix.sdk.geofence.GeofenceManager;
import com.ralrelix.sdk.geofence.LastLocationStore;
import com.ralrelix.sdk.geofence2.CircleChecker;
import com.ralrelix.sdk.geofence2.DistanceCalculator;
import com.ralrelix.sdk.geofence2.FenceChecker;
import com.ralrelix.sdk.geofence2.PolygonChecker;
import com.ralrelix.sdk.location.LocationComponent;
import com.ralrelix.sdk.location.LocationController;
import com.ralrelix.sdk.location.LocationHandler;
import com.ralrelix.sdk.location.LocationListenerHub;
import com.ralrelix.sdk.pipeline.FallbackHandler;
import com.ralrelix.sdk.pipeline.GeofenceEvaluator;
import com.ralrelix.sdk.pipeline.VisitStore;
import com.ralrelix.sdk.places.PlaceService;
import com.ralrelix.sdk.places.PlaceServiceImpl;
import com.ralrelix.sdk.placesync.PlacesUpdateHandler;
import com.ralrelix.sdk.provider.GeofenceAvailabilityMonitor;
import com.ralrelix.sdk.provider.LocationProvider;
import com.ralrelix.sdk.state.SystemStateReader;
import com.ralrelix.sdk.storage.AppConfig;
import com.ralrelix.sdk.storage.LocationConfig;
import com.ralrelix.sdk.storage.PlacesHandlerRegistry;
import com.ralrelix.sdk.services.SystemServices;
import com.ralrelix.sdk.util.Clock;
import com.qsl.faar.service.location.airplane.AirplaneModeBroadcastReceiver;

public final class LocationServiceComponent implements LocationComponent {

    public AirplaneModeBroadcastReceiver airplaneModeReceiver;
    public Context context;
    public LocationPermissionChecker permissionChecker;
    public SystemServices systemServices;
    public LastLocationStore locationStore;
    public LocationEventDispatcher eventDispatcher;
    public PlacesUpdateHandler placesUpdateHandler;

    public LocationServiceComponent(Context context, PlaceService placeService, AppConfig appConfig, LocationConfig locationConfig, LocationPermissionChecker locationPermissionChecker, SystemServices systemServices, DebugBuildDetector debugBuildDetector) {
        this.context = context;
        this.permissionChecker = locationPermissionChecker;
        this.systemServices = systemServices;
        // Both singletons are initialized first because the controller built later reads
        // FusedLocationUpdater.instance and GeofenceManager.getInstance().
        GeofenceManager.init(context);
        FusedLocationUpdater.init(context);
        SystemStateReader systemStateReader = new SystemStateReader(systemServices);
        // Must come before createFallbackHandler and createHandler, which read this.locationStore
        // rather than taking it as an argument.
        this.locationStore = (LastLocationStore) createStore();
        FallbackHandler fallbackHandler = createFallbackHandler(placeService, debugBuildDetector, appConfig, locationConfig);
        // The cast holds because createHandler always builds a LocationEventDispatcher.
        this.eventDispatcher = (LocationEventDispatcher) createHandler(fallbackHandler);
        // The GeofenceAvailabilityMonitor made here is passed to the controller, and this
        // component keeps no reference to it.
        LocationController locationSource = createLocationSource(locationConfig, systemStateReader, new GeofenceAvailabilityMonitor(appConfig, context));
        this.eventDispatcher.setDelegate(locationSource);
        // On each places update, the reset listener re-runs the last sample through the dispatcher
        // and the submit listener restarts geofencing around it.
        PlacesCacheResetListener placesCacheResetListener = new PlacesCacheResetListener(this.eventDispatcher);
        PlacesSubmitListener placesSubmitListener = new PlacesSubmitListener(getLocationProvider());
        // The casts below require placeService to be both a PlacesHandlerRegistry and a
        // PlaceServiceImpl; any other implementation fails with ClassCastException.
        PlacesUpdateHandler updateHandler = this.placesUpdateHandler = new PlacesUpdateHandler(fallbackHandler, placesCacheResetListener, placesSubmitListener);
        ((PlacesHandlerRegistry) placeService).register(updateHandler);
        ((PlaceServiceImpl) placeService).setLocationController(locationSource);
        // The receiver gets the controller and is unregistered in stop.
        createAirplaneModeReceiver(context, locationSource, appConfig);
    }

    public final void createAirplaneModeReceiver(Context context, LocationController locationController, AppConfig appConfig) {
        this.airplaneModeReceiver = new AirplaneModeBroadcastReceiver(appConfig, context, locationController);
    }

    @Override
    public final void stop() {
        // Relies on the constructor having finished, since the receiver is only created at its
        // end.
        this.airplaneModeReceiver.unregister();
    }

    public final LocationProvider createStore() {
        // The constructor casts this to LastLocationStore, so it has to keep returning that type.
        return new LastLocationStore();
    }

    @Override
    public final LocationListenerHub createListenerHub() {
        // Returns a new registry on each call; none is kept here.
        return new LocationListenerRegistry();
    }

    @Override
    public final LocationHandler getLocationHandler() {
        return this.eventDispatcher;
    }

    @Override
    public final LocationProvider getLocationProvider() {
        return this.locationStore;
    }

    public final LocationHandler createHandler(FallbackHandler fallbackHandler) {
        return new LocationEventDispatcher(fallbackHandler, this.locationStore);
    }

    public final LocationController createLocationSource(LocationConfig locationConfig, SystemStateReader systemStateReader, GeofenceAvailabilityMonitor availabilityMonitor) {
        return new AirplaneAwareGeofenceController(this.context, systemStateReader, locationConfig, availabilityMonitor);
    }

    public final FallbackHandler createFallbackHandler(PlaceService placeService, DebugBuildDetector debugBuildDetector, AppConfig appConfig, LocationConfig locationConfig) {
        // One DistanceCalculator serves both shape checkers, and the same FenceChecker goes to the
        // evaluator and to the FallbackHandler.
        DistanceCalculator distanceCalculator = new DistanceCalculator();
        CircleChecker circleChecker = new CircleChecker(distanceCalculator);
        PolygonChecker polygonChecker = new PolygonChecker(distanceCalculator);
        FenceChecker fenceChecker = new FenceChecker(circleChecker, polygonChecker);
        GeofenceEvaluator geofenceEvaluator = new GeofenceEvaluator(fenceChecker, locationConfig);
        VisitStore visitStore = new VisitStore(this.context);
        // System time; the handler receives no other clock.
        Clock timeProvider = Clock.SYSTEM;
        return new FallbackHandler(geofenceEvaluator, this.locationStore, visitStore, timeProvider, fenceChecker, placeService, debugBuildDetector, appConfig);
    }

    /**
     * Nothing to start, as all wiring happens in the constructor.
     */
    @Override
    public final void start() {
    }
}
