/*
 * Keeps a binding to the foreground location service only while some stored pickup needs location,
 * and passes each fix the service reports to the location consumer taken from PickupComponents.
 * Callers run updateBinding after pickups change, so that it binds or unbinds as needed.
 */
package com.ralrelix.sdk.pickup;

import android.content.Context;
import android.location.Location;

import com.ralrelix.internal.orders.InternalPickup;
import com.ralrelix.sdk.logging.SdkLogger;
import com.ralrelix.sdk.places.ForegroundServiceStarter;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

import java.util.concurrent.atomic.AtomicBoolean;

public final class LocationMonitor {

	public static final SdkLogger LOG = new SdkLogger(LocationMonitor.class.getName());

	public final Context context;
	public final LocationConsumer locationSource;
	public final PickupStore pickupStore;
	/**
	 * Tracks whether serviceConnection currently holds a binding; it is set only when
	 * bindToLocationService returns a connection.
	 */
	public final AtomicBoolean bound;
	public ForegroundServiceStarter.LocationServiceConnection serviceConnection;

	/**
	 * Only the last location of each result is forwarded, and a result with no last location is
	 * dropped.
	 */
	public final LocationCallback callback = new LocationCallback() {
		@Override
		public void onLocationResult(final LocationResult locationResult) {
			Location location = locationResult.getLastLocation();
			if (location != null) {
				if (LOG.isTraceEnabled()) {
					LOG.t("Received a new location {} {} {}\"", location.getLatitude(), location.getLongitude(), location.getAccuracy());
				}
				locationSource.accept(location);
			}
		}
	};

	public LocationMonitor(Context context, final PickupComponents components) {
		this.context = context;
		this.locationSource = components.getLocationSource();
		this.pickupStore = components.getPickupStore();
		bound = new AtomicBoolean();
	}

	/**
	 * The first stored pickup that requires location decides the outcome: bind if not yet bound,
	 * then return. If no pickup needs location, any existing binding is released.
	 */
	public synchronized void updateBinding() {
		for (InternalPickup p : pickupStore.getAll()) {
			if (p.requiresLocation()) {
				if (!bound.get()) {
					LOG.d("Binding to ForegroundLocationService");
					serviceConnection = ForegroundServiceStarter.getInstance().bindToLocationService(context, callback);
					if (serviceConnection == null) {
						LOG.e("Failed to bind to ForegroundLocationService");
						bound.set(false);
					}
					else {
						bound.set(true);
					}

				}
				return;
			}
		}

		// getAndSet clears the flag and reports whether a binding was held, so the service is
		// unbound at most once per bind.
		if (bound.getAndSet(false)) {
			LOG.d("Unbinding from ForegroundLocationService");
			ForegroundServiceStarter.getInstance().unbindFromLocationService(context, serviceConnection);
		}
	}
}
