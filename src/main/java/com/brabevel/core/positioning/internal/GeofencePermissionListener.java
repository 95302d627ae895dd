/*
 * Waits for location permission to reach the 'Always' level and then retries geofence registration
 * on the supplier it was built with. The supplier adds it to the permission manager when
 * background location is missing, and the other permission and service callbacks do nothing.
 */
package com.brabevel.core.positioning.internal;

import com.brabevel.core.management.BluetoothPermissionState;
import com.brabevel.core.management.BluetoothServiceState;
import com.brabevel.core.management.LocationPermissionState;
import com.brabevel.core.management.PermissionManager;
import com.brabevel.core.management.Pointr;
import com.brabevel.core.nativecore.wrappers.Plog;

import java.util.ArrayList;

final class GeofencePermissionListener implements PermissionManager.Listener {

	/**
	 * Package-private access to the supplier's parked events list is what lets the retry below
	 * reach them.
	 */
	final LocationDataSupplierImpl locationDataSupplier;

	GeofencePermissionListener(final LocationDataSupplierImpl locationDataSupplier) {
		this.locationDataSupplier = locationDataSupplier;
	}

	@Override
	public final void onLocationServiceStateUpdate(boolean isActive) {

	}

	@Override
	public final void onLocationPermissionGranted(final LocationPermissionState locationPermissionState) {
		// Any lower permission level leaves this listener registered, so it keeps waiting for a
		// later grant.
		if (locationPermissionState == LocationPermissionState.Always){
			Plog.v("'Always' location permission granted. Will register to geofences.");
			// A copy is passed because registration clears the supplier's own geofenceEvents
			// before reading its argument, so passing that list itself would leave nothing to
			// register.
			final ArrayList events = new ArrayList(this.locationDataSupplier.geofenceEvents);
			this.locationDataSupplier.registerGeofenceEventsToGoogle(events);
			// The listener removes itself so the retry runs once per grant.
			Pointr.getPointr().getPermissionManager().removeListener(this);
		}
	}

	@Override
	public final void onBluetoothPermissionGranted(final BluetoothPermissionState bluetoothPermissionState) {

	}

	@Override
	public final void onBluetoothServiceStateUpdate(BluetoothServiceState bluetoothServiceState) {

	}

	@Override
	public final void onNotificationPermissionGranted() {

	}
}
