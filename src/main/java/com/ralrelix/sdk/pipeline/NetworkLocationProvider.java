/*
 * Serves the last known location. It prefers a sample stored through setLastLocation and otherwise
 * asks the Android LocationManager for the network provider's last fix. Both accessors are
 * synchronized on the instance, so storing a sample and looking one up never interleave.
 * addListener passes non-null listeners on to the shared LocationListenerHub.
 */
package com.ralrelix.sdk.pipeline;

import android.location.Location;
import android.location.LocationManager;
import com.ralrelix.sdk.device.LocationPermissionChecker;
import com.ralrelix.sdk.location.LocationListenerHub;
import com.ralrelix.sdk.location.LocationSample;
import com.ralrelix.sdk.location.LocationSource;
import com.ralrelix.sdk.location.SampleSource;
import com.ralrelix.sdk.services.SystemServices;

public final class NetworkLocationProvider implements LocationSource {
    public LocationPermissionChecker availability;
    public final LocationListenerHub bus;
    public LocationManager locationManager;
    public LocationSample lastLocation;
    public SystemServices locationManagerSource;

    public NetworkLocationProvider(final LocationListenerHub bus, final SystemServices managerSource,
                                   final LocationPermissionChecker availability) {
        this.bus = bus;
        this.locationManagerSource = managerSource;
        this.availability = availability;
    }

    @Override
    public void addListener(final SampleSource listener) {
        if (listener != null) {
            bus.addListener(listener);
        }
    }

    @Override
    public synchronized LocationSample getLastLocation() {
        if (lastLocation == null) {
            // With no stored sample, the first call only fetches the manager and returns null. The
            // fix is looked up from the next call on.
            if (locationManager == null) {
                locationManager = locationManagerSource.getLocationManager();
            } else {
                if (availability.hasLocationPermission()) {
                    final Location knownLocation = locationManager.getLastKnownLocation("network");
                    if (knownLocation != null) {
                        // The wrapped fix is returned without being stored, so each call repeats
                        // the lookup until setLastLocation supplies a sample.
                        return new LocationSample(knownLocation);
                    }
                } else {
                    // Without permission the manager is dropped, so the next call fetches it again
                    // before it tries another lookup.
                    locationManager = null;
                }
            }
        }

        return lastLocation;
    }

    @Override
    public synchronized void setLastLocation(final LocationSample newValue) {
        lastLocation = newValue;
    }
}
