/*
 * Keeps Play Services geofences in step with the last known location and the place data of a
 * GeofenceSession, and starts the fused location updates that run alongside them. start asks
 * FusedUpdatesStarter for updates; then, given a last sample, startGeofencing checks permissions
 * and configuration, removes registered ids that are no longer places with StaleGeofenceRemover,
 * and adds the new set with GeofenceAdder. Registered ids live in the shared GeofenceStore, which
 * each step updates while synchronized on it. Failed Play Services calls reach
 * GeofenceTask.handleFailure, and handleStatusCode can answer by clearing every geofence and
 * restarting updates.
 */
package com.ralrelix.sdk.geofence;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.os.BuildCompat;

import com.ralrelix.internal.protocol.UserLocationGeofenceMode;
import com.ralrelix.protocol.LocationRequestPriority;
import com.ralrelix.sdk.lifecycle.SdkComponents;
import com.ralrelix.sdk.location.LocationSample;
import com.ralrelix.sdk.logging.ComponentLogger;
import com.ralrelix.sdk.logging.SdkLogger;
import com.ralrelix.sdk.device.LocationPermissionChecker;
import com.ralrelix.sdk.storage.LocationConfig;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.Priority;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.qsl.faar.protocol.Location;
import com.qsl.faar.service.location.sensors.playservices.GeofenceReceiver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public final class GeofenceManager extends LocationTask {
    public static final ComponentLogger geofenceLogger;
    public static GeofenceManager instance;
    public static final SdkLogger logger;
    public final PendingIntent geofencePendingIntent;
    /**
     * Fetched lazily from SdkComponents by each method that needs it.
     */
    public GeofenceStore store;
    
    static {
        logger = new SdkLogger(GeofenceManager.class.getName());
        geofenceLogger = new ComponentLogger(GeofenceManager.class.getName());
    }
    
    public GeofenceManager(final Context context) {
        this.geofencePendingIntent = this.createGeofencePendingIntent(context);
    }
    
    /**
     * Only the first call creates the instance; later calls keep it and its PendingIntent.
     */
    public static synchronized void init(final Context context) {
        if (GeofenceManager.instance == null) {
            GeofenceManager.instance = new GeofenceManager(context);
        }
    }
    
    public static GeofenceManager getInstance() {
        return GeofenceManager.instance;
    }
    
    /**
     * Removes every geofence, then requests updates again, with FusedUpdatesStarter running as a
     * Continuation after the clear; no geofences are added back here.
     */
    public final Task<Void> restartLocationUpdates() {
        return this.clearGeofences().continueWithTask(new FusedUpdatesStarter());
    }
    
    /**
     * The fixed request code differs from FusedLocationUpdater's, and every call yields an equal
     * PendingIntent, so removing by intent reaches all geofences added through it.
     */
    public final PendingIntent createGeofencePendingIntent(final Context context) {
        final Intent intent = new Intent(context, GeofenceReceiver.class);
        if (BuildCompat.isAtLeastS()) {
            return PendingIntent.getBroadcast(context, -2077066550, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        }
        return PendingIntent.getBroadcast(context, -2077066550, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
    
    /**
     * Refreshes the configuration before reading it. Returns true when the Android place
     * geofencing flag is on (true is the getBoolean default) or the geofence mode is anything but
     * OFF.
     */
    public final boolean isGeofencingEnabled() {
        SdkComponents.getInstance().locationConfig.refresh();
        return SdkComponents.getInstance().locationConfig.getBoolean(SdkComponents.getInstance().locationConfig.config.isAndroidPlaceGeofencingEnabled(), true) || SdkComponents.getInstance().locationConfig.getGeofenceMode() != UserLocationGeofenceMode.OFF;
    }
    
    /**
     * Geofences are registered.
     */
    public final boolean isRunning() {
        if (this.store == null) {
            this.store = SdkComponents.getInstance().geofenceStore;
        }
        return !this.store.getRegisteredIds().isEmpty();
    }

    /**
     * Starts the fused location updates, then registers the geofences around the last sample (if any).
     */
    public final Task<Void> start() {
        // The sample is read before updates start, so the geofences are centred on the location
        // known at call time.
        final LocationSample lastSample = SdkComponents.getInstance().locationHub.getLastSample();
        Task<Void> updates = new FusedUpdatesStarter().call();
        if (lastSample == null) {
            return updates;
        }
        // The continuation does not read the updates task, so startGeofencing runs whether the
        // updates request succeeded or failed.
        return updates.continueWithTask(new Continuation<Void, Task<Void>>() {
            @Override
            public Task<Void> then(final Task<Void> task) {
                return startGeofencing(lastSample);
            }
        });
    }

    /**
     * Removes the geofences and stops the fused location updates.
     */
    public final Task<Void> stop() {
        // The removal task is started but not waited on; the returned task tracks only the
        // geofence clear.
        FusedLocationUpdater.instance.new RemoveUpdatesTask().call();
        return clearGeofences();
    }

    public final Task<Void> clearGeofences() {
        return new GeofenceClearer().call();
    }
    
    /**
     * Maps a geofence status code to a recovery task. Both "too many" codes clear all geofences
     * and restart updates, GEOFENCE_NOT_AVAILABLE only clears, and any other code becomes a failed
     * task carrying an ApiException with the code and its name.
     */
    public final Task<Void> handleStatusCode(final int statusCode) {
        GeofenceStatusCodes.getStatusCodeString(statusCode);
        switch (statusCode) {
            default: {
                return Tasks.forException(new ApiException(new Status(statusCode, GeofenceStatusCodes.getStatusCodeString(statusCode))));
            }
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS: {
                GeofenceManager.geofenceLogger.logger.warn("Too many PendingIntents have been registered with the Geofencing Client.", new Object[0]);
                return this.restartLocationUpdates();
            }
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES: {
                GeofenceManager.geofenceLogger.logger.warn("Too many Geofences have been registered with the Geofencing Client.", new Object[0]);
                final int reserved = SdkComponents.getInstance().appConfig.getRegionsReservedForApp();
                if (reserved > 0) {
                    GeofenceManager.geofenceLogger.logger.warn("Is the app respecting Regions_Reserved_For_App ({})?", new Object[] { reserved });
                }
                return this.restartLocationUpdates();
            }
            case GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE: {
                return this.clearGeofences();
            }
        }
    }
    
    /**
     * Each failed gate removes all geofences instead of leaving earlier ones registered, so losing
     * background or fine location permission, or disabling geofencing in config, leaves none.
     */
    public final Task<Void> startGeofencing(final LocationSample locationSample) {
        final LocationPermissionChecker permissionChecker = SdkComponents.getInstance().permissionChecker;
        if (!permissionChecker.isGranted("android.permission.ACCESS_BACKGROUND_LOCATION")) {
            return this.clearGeofences();
        }
        if (!permissionChecker.isGranted("android.permission.ACCESS_FINE_LOCATION")) {
            return this.clearGeofences();
        }
        if (!this.isGeofencingEnabled()) {
            return this.clearGeofences();
        }
        final GeofenceStore store = this.store;
        GeofenceStore current;
        if ((current = store) == null) {
            this.store = current = SdkComponents.getInstance().geofenceStore;
        }
        final GeofenceStore geofenceStore = current;
        final UserLocationGeofenceMode mode = SdkComponents.getInstance().locationConfig.getGeofenceMode();
        SdkComponents.getInstance().locationConfig.refresh();
        // The session bundles store, sample, mode and place flag. Both tasks read and write it:
        // StaleGeofenceRemover stores its stale ids there and GeofenceAdder its request.
        final GeofenceSession geofenceSession = new GeofenceSession(geofenceStore, locationSample, mode, SdkComponents.getInstance().locationConfig.getBoolean(SdkComponents.getInstance().locationConfig.config.isAndroidPlaceGeofencingEnabled(), true));
        // GeofenceAdder runs as a Continuation whose then() reads the removal result first, so a
        // failed removal skips the add and fails the returned task.
        return new StaleGeofenceRemover(geofenceSession).call().continueWithTask(new GeofenceAdder(geofenceSession));
    }
    
    public final class FusedUpdatesStarter extends GeofenceTask {
        public FusedUpdatesStarter() {
            super();
        }
        
        @Override
        public final Task<Void> execute() {
            final FusedLocationUpdater updater = FusedLocationUpdater.instance;
            SdkComponents.getInstance().locationConfig.refresh();
            // The interval comes from config with LocationConfig's default. The priority likewise
            // falls back to a default when unset, then maps to the Play Services constant, with
            // NO_POWER becoming passive.
            final long intervalMillis = SdkComponents.getInstance().locationConfig.longOrDefault(SdkComponents.getInstance().locationConfig.config.getAndroidFlpUpdateIntervalMillis(), LocationConfig.defaultFlpUpdateIntervalMillis);
            final SdkComponents components = SdkComponents.getInstance();
            components.locationConfig.refresh();
            LocationRequestPriority androidLocationRequestPriority;
            if ((androidLocationRequestPriority = components.locationConfig.config.getAndroidLocationRequestPriority()) == null) {
                androidLocationRequestPriority = LocationConfig.defaultLocationRequestPriority;
            }
            int priority = 0;
            switch (androidLocationRequestPriority) {
                case HIGH_ACCURACY: {
                    priority = Priority.PRIORITY_HIGH_ACCURACY;
                    break;
                }
                case BALANCED_POWER_ACCURACY: {
                    priority = Priority.PRIORITY_BALANCED_POWER_ACCURACY;
                    break;
                }
                case LOW_POWER: {
                    priority = Priority.PRIORITY_LOW_POWER;
                    break;
                }
                case NO_POWER: {
                    priority = Priority.PRIORITY_PASSIVE;
                    break;
                }
            }
            final LocationRequest locationRequest = new LocationRequest();
            locationRequest.setPriority(priority);
            locationRequest.setInterval(intervalMillis);
            locationRequest.setFastestInterval(FusedLocationUpdater.fastestIntervalMillis);
            // The same request goes to the settings check and then to the updates request, and
            // updates are requested only if the check succeeds.
            return updater.new SettingsCheckTask(locationRequest).call().continueWithTask(updater.new RequestUpdatesTask(locationRequest));
        }
    }
    
    public final class GeofenceClearer extends GeofenceTask {
        public GeofenceClearer() {
            // API errors are passed on instead of going to handleStatusCode, whose handling calls
            // clearGeofences again. No permission is required, so geofences can be cleared after
            // it is revoked.
            super(false, false);
        }
        
        @Override
        public final Task<Void> execute() {
            // Removing by PendingIntent drops every geofence this manager added.
            return GeofenceManager.this.geofencingClient().removeGeofences(GeofenceManager.this.geofencePendingIntent).continueWith(new Continuation<Void, Void>() {
                @Override
                public Void then(final Task<Void> task) {
                    // The stored ids are cleared whatever the outcome of the removal
                    final GeofenceManager manager = GeofenceManager.this;
                    if (manager.store == null) {
                        manager.store = SdkComponents.getInstance().geofenceStore;
                    }
                    final GeofenceStore current = manager.store;
                    synchronized (current) {
                        current.setRegisteredIds(Collections.<String>emptySet());
                    }
                    return null;
                }
            });
        }
    }
    
    public final class GeofenceAdder extends GeofenceTask {
        public final GeofenceSession session;
        
        public GeofenceAdder(final GeofenceSession session) {
            super();
            this.session = session;
        }
        
        @Override
        public final Task<Void> execute() {
            final GeofenceSession session = this.session;
            final GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
            // Both initial triggers make an alert fire at registration when the device is already
            // inside a fence (enter) or already outside it (exit).
            builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER | GeofencingRequest.INITIAL_TRIGGER_EXIT);
            final LocationSample sample = session.sample;
            final Location location = new Location();
            location.setLatitude(sample.latitude);
            location.setLongitude(sample.longitude);
            boolean rebuild = false;
            // Location fences are centred on the session sample: tight_geofence at 50 m and
            // safety_geofence at 2250 m. OFF adds none and leaves rebuild false; every other mode,
            // listed or not, sets it.
            switch (session.mode) {
                case OFF: {
                    break;
                }
                case SMALL_AND_LARGE: {
                    builder.addGeofence(session.buildGeofence(location, 50, "tight_geofence", false));
                    builder.addGeofence(session.buildGeofence(location, 2250, "safety_geofence", false));
                    rebuild = true;
                    break;
                }
                case SMALL: {
                    builder.addGeofence(session.buildGeofence(location, 50, "tight_geofence", false));
                    rebuild = true;
                    break;
                }
                case LARGE: {
                    builder.addGeofence(session.buildGeofence(location, 2250, "safety_geofence", false));
                    rebuild = true;
                    break;
                }
                default: {
                    rebuild = true;
                    break;
                }
            }
            // Place geofences are always added when enabled, hence the non-short-circuit or
            final boolean changed = session.placeGeofencingEnabled ? rebuild | session.addPlaceGeofences(builder, session.places) : rebuild;
            // For example, mode SMALL with place geofencing off gives changed = true and a request
            // holding only tight_geofence. Mode OFF with it off reuses the session's earlier
            // request, and nothing is added if that is null.
            GeofencingRequest request;
            if (changed) {
                // A build that throws IllegalArgumentException leaves request null, so the task
                // succeeds without adding anything, and session.request keeps its earlier value.
                try {
                    session.request = builder.build();
                    request = session.request;
                }
                catch (IllegalArgumentException ex) {
                    request = null;
                }
            }
            else {
                request = session.request;
            }
            if (request == null) {
                return Tasks.forResult(null);
            }
            return GeofenceManager.this.geofencingClient().addGeofences(request, GeofenceManager.this.geofencePendingIntent).continueWith(new Continuation<Void, Void>() {
                @Override
                public Void then(final Task<Void> task) {
                    // Rethrows a failed add, so the store only gains ids Play Services accepted.
                    task.getResult();
                    final GeofenceSession current = GeofenceAdder.this.session;
                    final HashSet<String> ids = new HashSet<String>(current.request.getGeofences().size());
                    for (final Geofence geofence : current.request.getGeofences()) {
                        ids.add(geofence.getRequestId());
                    }
                    final GeofenceStore geofenceStore = current.store;
                    synchronized (geofenceStore) {
                        final Set<String> registered = geofenceStore.getRegisteredIds();
                        // addAll reports whether any id was new, so the store is written only when
                        // the set grows; registered {a} plus ids {a} writes nothing.
                        if (registered.addAll(ids)) {
                            geofenceStore.setRegisteredIds(registered);
                        }
                    }
                    return null;
                }
            });
        }
    }
    
    /**
     * Base for the manager's steps, adding a handleFailure that routes Play Services ApiExceptions
     * to handleStatusCode unless handleApiErrors is false.
     */
    public abstract class GeofenceTask extends PermissionGuardedTask<Void, Void>
    {
        public final boolean handleApiErrors;
        
        /**
         * By default API errors are handled, and location permission is required before execute.
         */
        public GeofenceTask() {
            super();
            this.handleApiErrors = true;
        }
        
        public GeofenceTask(final boolean handleApiErrors, final boolean requiresPermission) {
            super(requiresPermission);
            this.handleApiErrors = handleApiErrors;
        }
        
        @Override
        public final Task<Void> handleFailure(final RuntimeExecutionException ex) {
            boolean handle = true;
            if (ex.getCause() instanceof ApiException) {
                final ApiException cause = (ApiException)ex.getCause();
                if (!this.handleApiErrors) {
                	handle = false;
                }
                if (handle) {
                    return GeofenceManager.this.handleStatusCode(cause.getStatusCode());
                }
                return Tasks.forException(cause);
            }
            else {
                // Any other failure also clears the shared location flag. The caller gets the
                // underlying cause, or the wrapper if the cause is not an Exception.
                LocationTask.locationAllowed = false;
                final Exception failure = ex.getCause() instanceof Exception ? (Exception)ex.getCause() : ex;
                return Tasks.forException(failure);
            }
        }
    }
    
    public final class StaleGeofenceRemover extends GeofenceTask {
        public final GeofenceSession session;
        
        public StaleGeofenceRemover(final GeofenceSession session) {
            super();
            this.session = session;
        }
        
        @Override
        public final Task<Void> execute() {
            final GeofenceSession session = this.session;
            // A registered id is stale when it is not a key of session.places; with registered {a,
            // b} and a places key a, only b is removed.
            final HashMap<String, ?> places = session.places;
            final ArrayList<String> staleIds = new ArrayList<String>();
            final Iterator<String> iterator = session.store.getRegisteredIds().iterator();
            while (iterator.hasNext()) {
                final String id = iterator.next();
                if (!places.containsKey(id)) {
                    staleIds.add(id);
                }
            }
            // Saved on the session so the continuation removes exactly these ids from the store.
            session.staleIds = staleIds;
            if (staleIds.isEmpty()) {
                // With nothing stale there is no Play Services call, and the task succeeds at
                // once.
                return Tasks.forResult(null);
            }
            return GeofenceManager.this.geofencingClient().removeGeofences(staleIds).continueWith(new Continuation<Void, Void>() {
                @Override
                public Void then(final Task<Void> task) {
                    // Rethrows a failed removal, leaving the store unchanged.
                    task.getResult();
                    final GeofenceSession current = StaleGeofenceRemover.this.session;
                    final GeofenceStore geofenceStore = current.store;
                    final ArrayList<String> removed = current.staleIds;
                    synchronized (geofenceStore) {
                        final Set<String> registered = geofenceStore.getRegisteredIds();
                        if (registered.removeAll(removed)) {
                            geofenceStore.setRegisteredIds(registered);
                        }
                    }
                    return null;
                }
            });
        }
    }
}
