/*
 * Releases a semaphore once the position manager reports the first usable location, so that a
 * thread waiting on it can continue. A null location or one that fails the check below leaves both
 * the semaphore and the listener registration untouched.
 */
package com.brabevel;

import com.brabevel.core.management.Pointr;
import com.brabevel.core.management.PositionManager;
import com.brabevel.core.management.interfaces.Advertiser;
import com.brabevel.core.positioning.model.CalculatedLocation;

import java.util.concurrent.Semaphore;

public final class PositionReadyListener implements PositionManager.Listener {
    final PointrDataLookup initTask;
    final Semaphore semaphore;

    PositionReadyListener(PointrDataLookup initTask, Semaphore semaphore) {
        this.initTask  = initTask;
        this.semaphore = semaphore;
    }

    @Override
    public void onPositionManagerCalculatedLocation(CalculatedLocation calculatedLocation) {
        if (calculatedLocation != null) {
            // Only a valid, non-transition location counts as a usable position
            if (calculatedLocation.isGeoValid() && calculatedLocation.getType() != CalculatedLocation.LocationType.TRANSITION) {
                Pointr pointr = Pointr.getPointr();
                if (pointr != null) {
                    Advertiser positionManager = pointr.getPositionManager();
                    if (positionManager != null) {
                        // Unregistering before the release stops later locations from releasing
                        // again. If Pointr or its position manager is null, the release still
                        // happens but the listener stays registered.
                        positionManager.removeListener(this);
                    }
                }
                semaphore.release();
            }
        }
    }
}
