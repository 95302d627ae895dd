/*
 * Builds the SDK's object graph once per process and keeps places running or stopped to match the
 * stored configuration. create() makes the single instance on the application context and then
 * calls start(), which subscribes this object to three configuration keys, schedules the delayed
 * communication job, schedules the registration jobs and a place sync when already registered, and
 * aligns the places state. Later, onPersist routes a registration change to a sync and a
 * monitoring or consent change to updatePlacesState. Every component shares this object's clock,
 * executor, configuration and REST client, and several components are linked to each other after
 * construction because their dependencies run both ways.
 */
package com.ralrelix.sdk.lifecycle;

import android.content.Context;

import com.ralrelix.android.PrivacyManager;
import com.ralrelix.android.battery.BatteryMonitor;
import com.ralrelix.android.jobs.JobScheduler;
import com.ralrelix.internal.location.services.PlaceEventService;
import com.ralrelix.proximity.core.bluetooth.BleScanner;
import com.ralrelix.proximity.core.sighting.SightingProcessorImpl;
import com.ralrelix.sdk.analytics.AnalyticsManager;
import com.ralrelix.sdk.api.ApiClient;
import com.ralrelix.sdk.beacon.BeaconUuidRegistry;
import com.ralrelix.sdk.beacons.BeaconVisitManager;
import com.ralrelix.sdk.bluetooth.BluetoothScannerProvider;
import com.ralrelix.sdk.communication.CommunicationStore;
import com.ralrelix.sdk.communication.DelayedCommunicationJob;
import com.ralrelix.sdk.communication2.CommunicationContext;
import com.ralrelix.sdk.communication2.CommunicationManager;
import com.ralrelix.sdk.communication2.NotificationPoster;
import com.ralrelix.sdk.communication2.PlaceEventHandler;
import com.ralrelix.sdk.communication2.ScheduledCommunicationStore;
import com.ralrelix.sdk.device.AppForegroundBringer;
import com.ralrelix.sdk.device.BackgroundPermissionChecker;
import com.ralrelix.sdk.device.LocationPermissionChecker;
import com.ralrelix.sdk.device.NotificationStatusChecker;
import com.ralrelix.sdk.executors.ExecutorFactory;
import com.ralrelix.sdk.geofence.GeofenceStore;
import com.ralrelix.sdk.location.LocationComponent;
import com.ralrelix.sdk.location.LocationListenerHub;
import com.ralrelix.sdk.location2.LocationServiceComponent;
import com.ralrelix.sdk.pipeline.PlaceEventDispatcher;
import com.ralrelix.sdk.placeevent.PlaceEventCache;
import com.ralrelix.sdk.placeevent.PlaceEventManager;
import com.ralrelix.sdk.placeevents.GeofenceVisits;
import com.ralrelix.sdk.places.PlaceServiceImpl;
import com.ralrelix.sdk.device.DebugBuildDetector;
import com.ralrelix.sdk.logging.SdkLogger;
import com.ralrelix.sdk.logupload.AnalyticsEventSender;
import com.ralrelix.sdk.logupload.LogFileStore;
import com.ralrelix.sdk.logupload.LogUploadContext;
import com.ralrelix.sdk.logupload.LogUploadTarget;
import com.ralrelix.sdk.placesync.PlaceSyncManager;
import com.ralrelix.sdk.prefs.JobManager;
import com.ralrelix.sdk.push.DependencyChecker;
import com.ralrelix.sdk.push.PushConfig;
import com.ralrelix.sdk.push.PushModeResolver;
import com.ralrelix.sdk.rest.DeleteCall;
import com.ralrelix.sdk.rest.PostCall;
import com.ralrelix.sdk.privacy.PrivacyProcessor;
import com.ralrelix.sdk.rest.RestClient;
import com.ralrelix.sdk.rest.UrlBuilder;
import com.ralrelix.sdk.scheduling.IntentFactory;
import com.ralrelix.sdk.services.SystemServices;
import com.ralrelix.sdk.services2.RegistrationListener;
import com.ralrelix.sdk.services2.ServiceContainer;
import com.ralrelix.sdk.sighting.Registry;
import com.ralrelix.sdk.sighting.RssiAverager;
import com.ralrelix.sdk.sighting.SightingHandler;
import com.ralrelix.sdk.storage.AppConfig;
import com.ralrelix.sdk.storage.FeatureFlags;
import com.ralrelix.sdk.storage.LocationConfig;
import com.ralrelix.sdk.storage.PersistListener;
import com.ralrelix.sdk.storage.PersistentStore;
import com.ralrelix.sdk.t0.PendingIntentScanner;
import com.ralrelix.sdk.t0.ScanContext;
import com.ralrelix.sdk.u.ScanConfig;
import com.ralrelix.sdk.u.ScanReporter;
import com.ralrelix.sdk.util.Clock;
import com.ralrelix.sdk.visit.VisitCloseScheduler;
import com.ralrelix.sdk.visit.VisitTracker;

import java.util.UUID;
import java.util.concurrent.ExecutorService;

/**
 * The SDK's services, built once per process by AppInitializer. Places run while monitoring is on and the
 * privacy settings allow them: BLE scanning feeds the sighting handler, whose beacon visits open and close
 * place visits for PlaceManager; the place event handler fetches the communications of each place event and
 * posts them as notifications. Once registered, the background jobs of the ServiceContainer (configuration,
 * analytics upload, push token, time zone, heartbeat) run through the JobScheduler.
 */
public final class SdkComponents implements PersistListener {

    /**
     * Static so createBreadcrumbCache, which runs before the constructor finishes, can log through
     * it as well.
     */
    public static final SdkLogger log = new SdkLogger(SdkComponents.class.getName());

    /**
     * Null until create() has run; read and written only inside the class-locked static methods,
     * so every caller sees one instance.
     */
    private static SdkComponents instance;

    public final Context context;
    /**
     * One clock shared by the visit tracker, close scheduler, job scheduler and sighting
     * processor, so their times agree.
     */
    public final Clock clock = Clock.SYSTEM;
    public final AppConfig appConfig;
    /**
     * The same object as appConfig; the field only exposes it under the store type.
     */
    public final PersistentStore store;
    public final LocationConfig locationConfig;
    public final PrivacyProcessor privacyProcessor;
    /**
     * One executor shared by the sighting processor, the job scheduler, the communication context
     * and the registration task in setApiKey.
     */
    public final ExecutorService executor = ExecutorFactory.newNamedExecutor("ProximitySdk");
    public final RestClient restClient;
    public final UrlBuilder urlBuilder;
    public final ApiClient apiClient;
    public final PlaceSyncManager placeSync;
    public final PlaceEventService placeEventService = new PlaceEventService();
    public final VisitTracker visitTracker;
    public final BeaconVisitManager beaconVisitManager;
    public final VisitCloseScheduler closeScheduler;
    public final SightingHandler sightingHandler;
    public final SightingProcessorImpl sightingProcessor;
    public final BleScanner scanner;
    public final SystemServices systemServices;
    public final FeatureFlags featureFlags;
    public final JobManager jobManager;
    public final JobScheduler jobScheduler;
    public final BatteryMonitor batteryMonitor;
    public final AnalyticsEventSender analyticsSender;
    public final PushConfig pushConfig;
    public final PushModeResolver pushModeResolver;
    public final com.ralrelix.sdk.push.PushRegistrar pushRegistrar;
    public final com.ralrelix.sdk.breadcrumbs.BreadcrumbStore breadcrumbStore;
    public final ServiceContainer container;
    public final RegistrationListener registrationListener;
    public final CommunicationStore communicationStore;
    public final CommunicationManager communicationManager;
    public final PlaceEventHandler placeEventHandler;
    public final DelayedCommunicationJob delayedCommunicationJob;
    public final LocationPermissionChecker permissionChecker;
    public final GeofenceStore geofenceStore;
    public final PlaceServiceImpl placeService = new PlaceServiceImpl();
    public final PlaceEventManager eventPublisher;
    public final GeofenceVisits geofenceVisits;
    public final LocationComponent locationComponent;
    public final LocationListenerHub locationHub;

    /**
     * Throws until create() has run, so components that reach the SDK through this method must not
     * be used before initialization.
     */
    public static synchronized SdkComponents getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Gimbal SDK not initialized");
        }
        return instance;
    }

    /**
     * A second call returns the existing instance and ignores its context. The field is assigned
     * before start() runs, so code reached from start() on this thread that calls getInstance()
     * finds it, since the class lock is reentrant; other threads wait on the lock until start()
     * has returned.
     */
    static synchronized SdkComponents create(Context context) {
        if (instance == null) {
            // The application context is kept so the process-wide instance does not hold on to
            // whatever Activity or receiver passed its own context.
            instance = new SdkComponents(context.getApplicationContext());
            instance.start();
        }
        return instance;
    }

    /**
     * Components are built in dependency order, each after the ones it takes. During this
     * constructor getInstance() still throws, because the static field is set only after the
     * constructor returns.
     */
    private SdkComponents(Context context) {
        this.context = context;
        appConfig = new AppConfig(context);
        store = appConfig;
        locationConfig = new LocationConfig(appConfig);
        privacyProcessor = new PrivacyProcessor(appConfig, locationConfig);
        restClient = new RestClient(appConfig);
        urlBuilder = new UrlBuilder(appConfig);
        apiClient = new ApiClient(restClient, appConfig, urlBuilder, privacyProcessor);
        placeSync = new PlaceSyncManager(restClient, urlBuilder, appConfig);
        visitTracker = new VisitTracker(clock, placeEventService);
        beaconVisitManager = new BeaconVisitManager(visitTracker, placeSync,
                BluetoothScannerProvider.getInstance().getSightingRule(), new RssiAverager(clock, locationConfig));
        closeScheduler = new VisitCloseScheduler(clock, visitTracker, beaconVisitManager);
        visitTracker.closeListener = closeScheduler;
        sightingHandler = new SightingHandler(context, placeSync.transmitters);
        sightingProcessor = new SightingProcessorImpl(clock, executor, restClient, urlBuilder);
        // The sighting processor is added as a sink of the handler's dispatcher, so every sighting
        // dispatched there also reaches it.
        sightingHandler.dispatcher.sinks.add(sightingProcessor);
        // The reporter only logs changes of the BLE scanning state.
        ScanReporter reporter = new ScanReporter() {
            @Override
            public void onScanStateChanged(boolean scanning) {
                log.debug("BLE scanning {}", scanning);
            }
        };
        // systemServices and permissionChecker are assigned inside this argument list, so both are
        // set from here on; the job scheduler, analytics sender, notification checker and location
        // component below depend on that.
        scanner = new PendingIntentScanner(BeaconUuidRegistry.getInstance().beaconTypeDetector,
                new ScanContext(null, sightingHandler.dispatcher), new Registry(),
                systemServices = new SystemServices(context, permissionChecker = new LocationPermissionChecker(context)), new ScanConfig(), locationConfig,
                reporter, context);
        // The scanner needs the handler's dispatcher and the handler needs the scanner, so the
        // link back is set after both exist; the shared BluetoothScannerProvider gets the same
        // scanner.
        sightingHandler.scanner = scanner;
        BluetoothScannerProvider.getInstance().scanner = scanner;

        featureFlags = new FeatureFlags(locationConfig);
        jobManager = new JobManager(context);
        jobScheduler = new JobScheduler(context, jobManager, clock, executor, new IntentFactory(context, clock, systemServices));
        batteryMonitor = new BatteryMonitor(context);
        analyticsSender = new AnalyticsEventSender(appConfig, clock,
                new LogFileStore(context, new LogUploadContext(appConfig, appConfig)), urlBuilder, context.getPackageName(), systemServices);
        // The push config and the push registrar each get their own DependencyChecker.
        pushConfig = new PushConfig(appConfig, new PostCall<com.qsl.faar.protocol.UserPushDetail>(restClient), new DeleteCall(restClient),
                urlBuilder, new DependencyChecker());
        pushModeResolver = new PushModeResolver(context);
        pushRegistrar = new com.ralrelix.sdk.push.PushRegistrar(context, pushConfig, new DependencyChecker(), pushModeResolver);
        // createBreadcrumbCache returns null when the encrypted cache cannot be made, and that
        // null is passed on to the breadcrumb store.
        breadcrumbStore = new com.ralrelix.sdk.breadcrumbs.BreadcrumbStore(createBreadcrumbCache(context, appConfig), locationConfig);
        // ServiceContainer receives this before the constructor finishes, so every field assigned
        // after this line is still null at that moment.
        container = new ServiceContainer(this, null, appConfig.getApiKey());
        // The analytics sender's upload job comes from the container, which is why the container
        // must already be built here.
        analyticsSender.uploadJob = container.requester;
        registrationListener = new RegistrationListener(container, jobScheduler, appConfig, jobManager);

        // Communications and scheduled communications are kept in two separate private preferences
        // files.
        communicationStore = new CommunicationStore(context.getSharedPreferences("com.ralrelix.communications", Context.MODE_PRIVATE));
        ScheduledCommunicationStore scheduledStore = new ScheduledCommunicationStore(
                context.getSharedPreferences("com.ralrelix.scheduled_communications", Context.MODE_PRIVATE));
        BackgroundPermissionChecker backgroundPermissions = new BackgroundPermissionChecker();
        communicationManager = new CommunicationManager(communicationStore, scheduledStore, jobScheduler,
                new NotificationPoster(context, systemServices), new NotificationStatusChecker(context, backgroundPermissions));
        CommunicationContext communicationContext = new CommunicationContext(urlBuilder, restClient, appConfig, communicationManager);
        communicationContext.executor = executor;
        placeEventHandler = new PlaceEventHandler(placeEventService, communicationContext,
                new AnalyticsManager(analyticsSender, appConfig), appConfig, privacyProcessor,
                new AppForegroundBringer(context, backgroundPermissions));
        // The manager and the place event handler need each other, so the handler is set as the
        // manager's listener after both exist.
        communicationManager.setListener(placeEventHandler);
        delayedCommunicationJob = new DelayedCommunicationJob(jobManager, clock, scheduledStore, communicationManager);
        // The delayed communication job both reads the scheduled store and acts as the manager's
        // delivery store, closing the second cycle.
        communicationManager.setDeliveryStore(delayedCommunicationJob);

        // geofences: location samples arrive at the hub; the location handler finds the place entries and exits,
        // which the dispatcher publishes and GeofenceVisits turns into place visits
        geofenceStore = new GeofenceStore(appConfig);
        // The place service is handed the places currently held by the sync manager, and is set as
        // its geofenced-places target so later syncs reach it too.
        placeSync.geofencedPlaces = placeService;
        placeService.setPlaces(placeSync.getPlaces());
        locationComponent = new LocationServiceComponent(context, placeService, appConfig, locationConfig, permissionChecker,
                systemServices, new DebugBuildDetector(context));
        locationHub = locationComponent.createListenerHub();
        // The cast assumes the component's location provider also takes samples; if it does not,
        // construction fails with a ClassCastException.
        locationHub.addListener((com.ralrelix.sdk.location.SampleSource) locationComponent.getLocationProvider());
        locationHub.addListener(locationComponent.getLocationHandler());
        locationHub.addListener(breadcrumbStore);
        eventPublisher = new PlaceEventManager(new PlaceEventCache(context));
        locationComponent.getLocationHandler().setEventDispatcher(new PlaceEventDispatcher(eventPublisher));
        geofenceVisits = new GeofenceVisits(placeSync, placeEventService);
        eventPublisher.addListener(geofenceVisits);
    }

    /**
     * The encrypted breadcrumb store, keyed on this installation's device id (made here when there is none yet).
     */
    private static com.ralrelix.sdk.breadcrumbs.BreadcrumbIdCache createBreadcrumbCache(Context context, AppConfig appConfig) {
        // The device id is created once and stored under "Device_Id"; setApiKey reads and creates
        // it under the same key, so both paths share one id.
        String deviceId = appConfig.get("Device_Id", String.class);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            appConfig.put("Device_Id", deviceId);
        }
        // Any exception while building the encrypted cache is logged with its message and yields
        // null instead of failing SDK construction.
        try {
            return new com.ralrelix.sdk.breadcrumbs.BreadcrumbIdCache(deviceId,
                    context.getSharedPreferences("com.ralrelix.breadcrumbs", Context.MODE_PRIVATE));
        } catch (Exception e) {
            log.w("No breadcrumb store: " + e.getMessage());
            return null;
        }
    }

    /**
     * Built lazily and guarded by the instance lock, the same lock that updatePlacesState holds.
     */
    private com.ralrelix.sdk.pickup.PickupComponents pickupComponents;

    /** The pickup services, built on first use. */
    public synchronized com.ralrelix.sdk.pickup.PickupComponents getPickupComponents() {
        if (pickupComponents == null) {
            pickupComponents = new com.ralrelix.sdk.pickup.PickupComponents(context);
        }
        return pickupComponents;
    }

    public LogUploadTarget getLogUploadTarget() {
        return analyticsSender;
    }

    public BatteryMonitor getBatteryMonitor() {
        return batteryMonitor;
    }

    public JobManager getJobManager() {
        return jobManager;
    }

    /**
     * The listeners are added before anything else so configuration changes made during the rest
     * of start() reach onPersist.
     */
    private void start() {
        appConfig.addListener(this, "Registration_Properties");
        appConfig.addListener(this, "Places_Monitoring");
        appConfig.addListener(this, PrivacyManager.ConsentType.PLACES_CONSENT.name());
        // The delayed communication job is scheduled whether or not the installation is
        // registered.
        jobScheduler.schedule(delayedCommunicationJob);
        // Only a registered installation gets its background jobs and an immediate place sync; an
        // unregistered one gets them later through onPersist once registration is stored.
        if (appConfig.isRegistered()) {
            registrationListener.scheduleJobs();
            syncWithServer();
        }
        // Always runs so the places state matches the stored monitoring flag and privacy settings
        // from the first moment.
        updatePlacesState();
    }

    /**
     * Registers under the API key unless already registered under it.
     */
    public void setApiKey(final String apiKey) {
        // Returns early only when the key is unchanged and registration already happened. A null
        // key throws here. With the same key but no registration yet, the key is stored again and
        // registration is retried.
        if (apiKey.equals(appConfig.getApiKey()) && appConfig.isRegistered()) {
            return;
        }
        appConfig.setApiKey(apiKey);
        // Registration runs on the shared executor, off the caller's thread; a RuntimeException is
        // logged and dropped, with no retry from this method.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String deviceId = appConfig.get("Device_Id", String.class);
                    if (deviceId == null) {
                        deviceId = UUID.randomUUID().toString();
                        appConfig.put("Device_Id", deviceId);
                    }
                    apiClient.register(apiKey, deviceId);
                } catch (RuntimeException e) {
                    log.w("Registration failed: " + e.getMessage());
                }
            }
        });
    }

    /**
     * Has the place job (ServiceContainer's syncWorker) fetch the places now, through the job scheduler.
     */
    public void syncWithServer() {
        // The run is requested on the worker before it is handed to the scheduler.
        container.syncWorker.requestRun();
        jobScheduler.schedule(container.syncWorker);
    }

    @Override
    public void onPersist(String key, Object value) {
        // Registration changes only trigger a sync once the installation counts as registered; the
        // other two keys subscribed in start() both lead to updatePlacesState.
        if ("Registration_Properties".equals(key)) {
            if (appConfig.isRegistered()) {
                syncWithServer();
            }
        } else {
            updatePlacesState();
        }
    }

    /**
     * Starts or stops places to match the monitoring flag and the privacy settings.
     */
    public synchronized void updatePlacesState() {
        // Places run only when monitoring is on and the privacy settings allow places; either one
        // being false stops them.
        boolean run = appConfig.isPlacesMonitoring() && privacyProcessor.isPlacesAllowed();
        // The tracker's enabled flag is the current state, so a call that changes nothing returns
        // at once and repeated calls are harmless.
        if (run == visitTracker.enabled.get()) {
            return;
        }
        // Enabling sets the flag, starts the scanner and only then adds the beacon visit manager
        // as a sighting listener, so sightings open visits only once tracking is on.
        if (run) {
            visitTracker.enabled.set(true);
            scanner.start();
            sightingHandler.listeners.add(beaconVisitManager);
        } else {
            // Disabling removes the listener first so no new sighting opens a visit while open
            // visits are being closed, then closes them and clears the flag.
            sightingHandler.listeners.remove(beaconVisitManager);
            visitTracker.closeVisits(true);
            visitTracker.enabled.set(false);
        }
        // Both directions end by rescheduling the visit close and letting the location controller
        // match the new state.
        closeScheduler.rescheduleClose();
        locationComponent.getLocationHandler().getLocationController().updateState();
    }
}
