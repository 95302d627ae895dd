/*
 * Builds and wires the whole location-tracking object graph in its constructor, then exposes the
 * chain runner, the current-location provider and a location reader. The constructor order
 * matters: fields read by the factory methods, such as bundle, eventQueue, sharedStore,
 * platformInfo, configuration and locationTracker, are assigned before those methods run. Handlers
 * that need the DurationSink get it through setters, because the sink is built only after the
 * chain that holds them. start and stop drive the battery sensor and the three objects that
 * initReceivers creates at the end of the constructor.
 */
package com.ralrelix.sdk.pipeline;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.ralrelix.internal.timezone.TimeZoneChangeBroadcastReceiver;
import com.ralrelix.sdk.battery.BatteryDecider;
import com.ralrelix.sdk.config.ConfigSource;
import com.ralrelix.sdk.config.ConfigSourceImpl;
import com.ralrelix.sdk.core.CycleRunner;
import com.ralrelix.sdk.core.LocationHandler;
import com.ralrelix.sdk.core.LocationService;
import com.ralrelix.sdk.core.LocationSource;
import com.ralrelix.sdk.core.SyncTask;
import com.ralrelix.sdk.device.DebugBuildDetector;
import com.ralrelix.sdk.device.LocationPermissionChecker;
import com.ralrelix.sdk.duration.DurationReporter;
import com.ralrelix.sdk.events.Event2;
import com.ralrelix.sdk.events.EventChannel;
import com.ralrelix.sdk.geofence2.CircleChecker;
import com.ralrelix.sdk.geofence2.DistanceCalculator;
import com.ralrelix.sdk.geofence2.FenceChecker;
import com.ralrelix.sdk.geofence2.PolygonChecker;
import com.ralrelix.sdk.location.LocationFetcher;
import com.ralrelix.sdk.location.LocationProviderSource;
import com.ralrelix.sdk.location.LocationSourceHolder;
import com.ralrelix.sdk.location.LocationTrackerImpl;
import com.ralrelix.sdk.location.SampleStore;
import com.ralrelix.sdk.location.SensorRegistry;
import com.ralrelix.sdk.location.SourceFactoryConfig;
import com.ralrelix.sdk.location.TimeEstimator;
import com.ralrelix.sdk.location.WifiScanner;
import com.ralrelix.sdk.tracking.AccurateFixHandler;
import com.ralrelix.sdk.tracking.FallbackDecider;
import com.ralrelix.sdk.tracking.LocationState;
import com.ralrelix.sdk.tracking.MovementHistory;
import com.ralrelix.sdk.tracking.SensorLocationListener;
import com.ralrelix.sdk.placeevent.PlaceEventSubscriber;
import com.ralrelix.sdk.polling.FixRequestSource;
import com.ralrelix.sdk.provider.LocationProvider;
import com.ralrelix.sdk.provider.LocationSensor;
import com.ralrelix.sdk.provider.LocationSourceProvider;
import com.ralrelix.sdk.sensors.SensorStateStore;
import com.ralrelix.sdk.session.SessionContext;
import com.ralrelix.sdk.session.SessionState;
import com.ralrelix.sdk.session.SessionTimer;
import com.ralrelix.sdk.storage.AppConfig;
import com.ralrelix.sdk.settings.ConfigObservable;
import com.ralrelix.sdk.storage.LocationConfig;
import com.ralrelix.sdk.sync.SyncState;
import com.ralrelix.sdk.services.SystemServices;
import com.ralrelix.sdk.util.Clock;
import com.qsl.faar.service.WakeLocker;
import com.qsl.faar.service.location.airplane.AirplaneModeBroadcastReceiver;
import com.qsl.faar.service.location.sensors.impl.BatterySensorImpl;

import java.util.ArrayList;
import java.util.List;

public final class ServiceHub implements LocationService {
    public final Context context;
    /**
     * Passed to the chain as its secondary input, which ChainRunner.runAll hands to each step's
     * unwind.
     */
    public final EventChannel bufferPool;
    /**
     * Built around the chain runner; six handlers receive it through setters once it exists.
     */
    public final DurationSink locationTracker;
    public final ChainRunner processingLoop;
    /**
     * A single SessionState shared by the sensor store, timer, registry, histories, handlers and
     * CycleStats; it is also passed to createLocationScanner as the Clock.
     */
    public final SessionState sharedStore;

    public LocationSyncer syncer;
    public BatterySensorImpl batterySensor;
    public final WifiScanner wifiScanner;
    public final LocationProviderSource locationProvider;
    public LocationPermissionChecker configuration;
    public final LocationSourceHolder locationSource;
    public LocationTrackerImpl currentLocation;

    public FallbackHandler locationProcessor;
    public TimeEstimator locationRequester;
    public SystemServices platformInfo;
    public SyncState syncState;
    public final LocationFetcherBundle bundle;

    public AirplaneModeBroadcastReceiver airplaneModeReceiver;
    public TimeZoneChangeBroadcastReceiver timeZoneReceiver;
    public WakeLocker wakeLocker;
    /**
     * One DistanceCalculator is shared by both fence checkers, both movement histories, the
     * location state, the scanner and the fetcher.
     */
    public final DistanceCalculator eventQueue;

    /**
     * Reads syncer, locationTracker and platformInfo, so it must run after the constructor sets
     * them; start and stop use the objects created here.
     */
    public final void initReceivers(Context context, AppConfig pulseConfig) {
        airplaneModeReceiver = new AirplaneModeBroadcastReceiver(pulseConfig, context, syncer);
        timeZoneReceiver = new TimeZoneChangeBroadcastReceiver(pulseConfig, context);
        wakeLocker = new WakeLocker(locationTracker, pulseConfig, context, platformInfo);
    }

    @Override
    public final void stop() {
        // Stops the same four components in the same order that start starts them.
        batterySensor.stop();
        airplaneModeReceiver.stop();
        timeZoneReceiver.stop();
        wakeLocker.stop();
    }



    public ServiceHub(Context context, SessionContext holder, PlaceEventSubscriber eventSink, ConfigSource configurationHolder, FixRequestSource locationPollingDelegate, AppConfig pulseConfig, LocationConfig locationConfiguration, LocationPermissionChecker authorizationChecker, SystemServices systemServices, DebugBuildDetector debugBuildInfo) {
        this.context = context;
        this.configuration = authorizationChecker;
        this.platformInfo = systemServices;
        this.sharedStore = new SessionState();

        // Assigned first because the circle and polygon checkers below take it.
        eventQueue = new DistanceCalculator();

        CircleChecker circleGeofenceChecker = new CircleChecker(eventQueue);
        PolygonChecker polygonGeofenceChecker = new PolygonChecker(eventQueue);
        // This one FenceChecker goes to the TimeEstimator, the FenceFilter and the
        // FallbackHandler, so all three check fences the same way.
        FenceChecker fenceChecker = new FenceChecker(circleGeofenceChecker, polygonGeofenceChecker);

        SourceFactoryConfig sourceFactoryConfig = new SourceFactoryConfig(systemServices, authorizationChecker);
        this.locationSource = new LocationSourceHolder(sourceFactoryConfig);
        this.batterySensor = new BatterySensorImpl(context, pulseConfig);

        WifiManager wifiManager = systemServices.getWifiManager();
        this.wifiScanner = new WifiScanner(wifiManager);

        this.locationProvider = new LocationProviderSource(systemServices);
        // This Event2 is the chain's primary input, and it also goes to the bundle, the fetcher
        // and the DurationSink.
        Event2 eventChannel = new Event2(holder, context, locationConfiguration);
        this.bufferPool = new EventChannel();
        // Must be assigned before createLocationFetcher, which reads this.bundle.
        this.bundle = new LocationFetcherBundle(locationProvider, holder, eventChannel);

        SensorStateStore sensorStateStore = new SensorStateStore(context, sharedStore, systemServices);
        SessionTimer sessionTimer = new SessionTimer(sharedStore);

        SensorRegistry sensorRegistry = new SensorRegistry(sharedStore);
        // locationHistory is given only to the fetcher; the second MovementHistory below feeds
        // LocationState, currentLocation, FallbackDecider and AccurateFixHandler. Both are
        // registered in the same SensorRegistry.
        MovementHistory locationHistory = new MovementHistory(sharedStore, eventQueue);
        sensorRegistry.register(locationHistory);

        {
            MovementHistory movementHistory = new MovementHistory(sharedStore, eventQueue);
            sensorRegistry.register(movementHistory);

            LocationState locationState = new LocationState(sharedStore, movementHistory, eventQueue, locationConfiguration);

            // Registered here as a sensor, passed to the scanner and the SensorLocationListener
            // below, and attached to currentLocation later by linkLocationRequester.
            this.locationRequester = new TimeEstimator(sharedStore, fenceChecker, locationState, eventSink, configurationHolder, debugBuildInfo, pulseConfig);
            sensorRegistry.register(locationRequester);

            List<PlaceSource> placeSources = buildPlaceSources();
            PlaceStore placeStore = new PlaceStore(context);
            FenceFilter fenceFilter = new FenceFilter(fenceChecker, locationConfiguration);
            LocationFetcher locationFetcher = createLocationFetcher(placeSources, sessionTimer, locationHistory, eventChannel);
            // The cast holds because createLocationHolder returns a new LocationTrackerImpl.
            currentLocation = (LocationTrackerImpl) createLocationHolder(locationFetcher);
            currentLocation.attach(movementHistory);
            // This FallbackHandler is both the last step of the chain and the chain's holder, so
            // ChainRunner.processEvent also reaches it directly.
            this.locationProcessor = new FallbackHandler(fenceFilter, currentLocation, placeStore, sharedStore, fenceChecker, configurationHolder, debugBuildInfo, pulseConfig);

            HttpMethodCompanion httpMethodCompanion = new HttpMethodCompanion(this.batterySensor, locationProcessor);
            SampleCollector locationScanner = createLocationScanner(sensorRegistry, locationRequester, eventQueue, sharedStore);
            currentLocation.attach(locationScanner);
            SensorLocationListener sensorLocationListener = new SensorLocationListener(locationRequester);
            FallbackDecider fallbackDecider = new FallbackDecider(movementHistory, locationProcessor);
            GeofenceAlerts placeFilter = new GeofenceAlerts(locationProcessor, debugBuildInfo, pulseConfig);
            BatteryDecider batteryDecider = new BatteryDecider(sharedStore, this.batterySensor);
            DurationReporter durationReporter = new DurationReporter(sessionTimer);
            AccurateFixHandler accurateFixHandler = new AccurateFixHandler(movementHistory);
            PermissionWatcher sdkAuthorizationFilter = new PermissionWatcher(authorizationChecker, debugBuildInfo);

            // The order here is the order in which ChainRunner offers input, stopping at the first
            // step that declines: the permission watcher comes first and the FallbackHandler last.
            // The reverse pass and runAll visit the steps from last to first.
            List<LocationHandler> eventHandlers = new ArrayList<LocationHandler>();
            eventHandlers.add(sdkAuthorizationFilter);
            eventHandlers.add(placeFilter);
            eventHandlers.add(fallbackDecider);
            eventHandlers.add(durationReporter);
            eventHandlers.add(batteryDecider);
            eventHandlers.add(httpMethodCompanion);
            eventHandlers.add(accurateFixHandler);
            eventHandlers.add(sensorLocationListener);
            eventHandlers.add(locationScanner);
            eventHandlers.add(locationProcessor);

            CycleStats cycleStats = new CycleStats(sharedStore);
            ProcessingChain chain = new ProcessingChain(eventHandlers, locationProcessor, cycleStats, eventChannel, bufferPool);
            this.processingLoop = new ChainRunner(chain);

            // Needs processingLoop, so it can only be built after the chain; the handlers created
            // earlier get it through the setters below.
            this.locationTracker = createLocationTracker(sensorStateStore, processingLoop, locationSource, locationPollingDelegate, eventChannel, systemServices);
            // createSyncTask reads this.locationTracker, so it must come after the tracker is
            // built.
            SyncTask syncTask = createSyncTask(locationConfiguration);
            // The cast holds because createSyncTask returns a LocationSyncer.
            this.syncer = (LocationSyncer) syncTask;
            processingLoop.setSyncTask(syncTask);
            placeFilter.setSink(locationTracker);
            sensorLocationListener.setSink(locationTracker);
            httpMethodCompanion.setSink(locationTracker);
            batteryDecider.setThrottleTarget(locationTracker);
            durationReporter.setReporter(locationTracker);
            accurateFixHandler.setSink(locationTracker);
            // configurationHolder must be both a ConfigObservable and a ConfigSourceImpl, or the
            // casts below throw ClassCastException.
            this.syncState = new SyncState(locationProcessor, placeFilter);
            ((ConfigObservable) configurationHolder).add(this.syncState);
            ((ConfigSourceImpl) configurationHolder).register(this.syncer);
        }

        // Both calls come last: linkLocationRequester needs currentLocation and locationRequester,
        // and initReceivers needs syncer and locationTracker.
        linkLocationRequester();
        initReceivers(context, pulseConfig);
    }

    public final SyncTask createSyncTask(LocationConfig locationConfiguration) {
        return new LocationSyncer(context, this.locationTracker, this.locationProvider, this.locationSource, locationConfiguration);
    }

    /**
     * Returns a new list holding a single WifiPlaceSource built on this hub's wifiScanner.
     */
    public final List<PlaceSource> buildPlaceSources() {
        WifiPlaceSource wifiPlaceSource = new WifiPlaceSource(this.wifiScanner);
        List<PlaceSource> placeSources = new ArrayList<PlaceSource>();
       placeSources.add(wifiPlaceSource);
        return placeSources;
    }

    /**
     * Uses the eventQueue parameter, not the field of the same name, together with the hub's
     * wifiScanner and a new SampleStore.
     */
    public final SampleCollector createLocationScanner(SensorRegistry sensors, LocationSensor locationService, DistanceCalculator eventQueue, Clock nowSupplier) {
        return new SampleCollector(wifiScanner, sensors, new SampleStore(), eventQueue, locationService, nowSupplier);
    }

    public final LocationFetcher createLocationFetcher(List<PlaceSource> locationProviders, SessionTimer sessionClock, MovementHistory locationHistory, Event2 eventChannel) {
        // Builds a second SourceFactoryConfig from the same two values the constructor used, since
        // platformInfo and configuration hold systemServices and authorizationChecker.
        SourceFactoryConfig sourceFactoryConfig = new SourceFactoryConfig(platformInfo, configuration);
        return new LocationFetcher(sourceFactoryConfig, eventQueue, bundle, sharedStore, locationProviders, sessionClock, locationHistory, eventChannel);
    }

    @Override
    public final LocationSource createLocationReader() {
        // Each call returns a new reader wrapping the same currentLocation.
        return new LocationSourceImpl(currentLocation, platformInfo, configuration);
    }

    @Override
    public final CycleRunner getProcessingLoop() {
        return processingLoop;
    }

    @Override
    public final LocationProvider getCurrentLocation() {
        // currentLocation is public and not final, so it is checked here rather than returned as
        // null.
        if(this.currentLocation == null)
            throw new IllegalStateException("Current Location must be initialized when GimbalLocationBuilder is created");
        return this.currentLocation;
    }

    public final void linkLocationRequester() {
       // Attaches the TimeEstimator as a listener of the current location, next to the movement
       // history and scanner attached in the constructor.
       currentLocation.attach(locationRequester);
    }

    public final DurationSink createLocationTracker(SensorStateStore collectorStore, CycleRunner locationEventHandler, LocationSourceProvider locationSource, FixRequestSource locationRequestSource, Event2 eventChannel, SystemServices systemServices) {
        // The sharedStore field goes in alongside the parameters, so the sink uses the same
        // SessionState as the chain.
        return new DurationSink(locationEventHandler, locationSource, locationRequestSource, collectorStore, sharedStore, eventChannel, systemServices);
    }

    public final LocationProvider createLocationHolder(LocationFetcher locationFetcher) {
        return new LocationTrackerImpl(locationFetcher);
    }

    @Override
    public final void start() {
        // Throws NullPointerException if initReceivers has not run, since the last three fields
        // are set only there.
        batterySensor.start();
        airplaneModeReceiver.start();
        timeZoneReceiver.start();
        wakeLocker.start();
    }
}
