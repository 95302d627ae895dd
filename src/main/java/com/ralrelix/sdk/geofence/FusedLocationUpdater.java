/*
 * Registers and removes fused location updates delivered by broadcast to FusedLocationReceiver,
 * through one PendingIntent built per instance. The nested tasks are PermissionGuardedTask steps
 * that GeofenceManager chains: SettingsCheckTask checks device location settings for a request,
 * RequestUpdatesTask then registers that same request, and RemoveUpdatesTask unregisters the
 * PendingIntent. Other classes reach it through the static instance, so init must have run first.
 */
package com.ralrelix.sdk.geofence;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.os.BuildCompat;

import com.ralrelix.sdk.lifecycle.SdkComponents;
import com.ralrelix.sdk.logging.SdkLogger;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.Task;
import com.qsl.faar.service.location.sensors.playservices.FusedLocationReceiver;

import java.util.concurrent.TimeUnit;

public final class FusedLocationUpdater extends LocationTask {
	public static FusedLocationUpdater instance;
	public static final long fastestIntervalMillis;
	public static final SdkLogger logger;
	public final PendingIntent pendingIntent;
	
	static {
		logger = new SdkLogger(FusedLocationUpdater.class.getName());
		// Sixty seconds, used as the fastest interval on each request GeofenceManager builds.
		fastestIntervalMillis = TimeUnit.MINUTES.toMillis(1L);
	}
	
	public FusedLocationUpdater(final Context context) {
		this.pendingIntent = this.createPendingIntent(context);
	}
	
	/**
	 * Replaces any earlier instance without a null check, unlike GeofenceManager.init.
	 */
	public static void init(final Context context) {
		FusedLocationUpdater.instance = new FusedLocationUpdater(context);
	}
	
	/**
	 * The updates were requested and not removed since (the shared location flag).
	 */
	public final boolean isRunning() {
		return checkLocationAllowed();
	}

	/**
	 * The fixed request code and FLAG_UPDATE_CURRENT give every instance an equal PendingIntent,
	 * so removal matches the one registered earlier. From Android 12 a mutability flag is
	 * required; mutable lets the system add the location result to the intent.
	 */
	public final PendingIntent createPendingIntent(final Context context) {
		final Intent intent = new Intent(context, FusedLocationReceiver.class);
		if (BuildCompat.isAtLeastS()) {
			return PendingIntent.getBroadcast(context, 108666251, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
		}
		return PendingIntent.getBroadcast(context, 108666251, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	/**
	 * As a Continuation of the settings check, then() reads that result first, so updates are
	 * requested only after the check succeeds.
	 */
	public final class RequestUpdatesTask extends PermissionGuardedTask<LocationSettingsResponse, Void> {
		public final LocationRequest request;
		
		public RequestUpdatesTask(final LocationRequest request) {
			super();
			this.request = request;
		}
		
		@Override
		public final Task<Void> execute() {
			return LocationServices.getFusedLocationProviderClient(SdkComponents.getInstance().context).requestLocationUpdates(this.request, FusedLocationUpdater.this.pendingIntent);
		}
	}
	
	public final class RemoveUpdatesTask extends PermissionGuardedTask<Void, Void> {
		public RemoveUpdatesTask() {
			// There is no permission precondition, so updates can be removed after permission is
			// revoked; success sets the shared flag to false, which isRunning then reports.
			super(false);
		}
		
		@Override
		public final Task<Void> execute() {
			return LocationServices.getFusedLocationProviderClient(SdkComponents.getInstance().context).removeLocationUpdates(FusedLocationUpdater.this.pendingIntent);
		}
	}
	
	public final class SettingsCheckTask extends PermissionGuardedTask<Void, LocationSettingsResponse> {
		public final LocationRequest request;
		
		public SettingsCheckTask(final LocationRequest request) {
			super();
			this.request = request;
		}
		
		@Override
		public final Task<LocationSettingsResponse> execute() {
			final LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
			builder.addLocationRequest(this.request);
			final LocationSettingsRequest settingsRequest = builder.build();
			final SdkComponents components = SdkComponents.getInstance();
			return LocationServices.getSettingsClient(components.context).checkLocationSettings(settingsRequest);
		}
	}
}
