/*
 * One-shot position listener that releases a semaphore when the first geo-valid location with a
 * level arrives, so a thread waiting on that semaphore can continue. It removes itself from the
 * Pointr position manager before releasing, so later updates stop reaching it.
 */
package com.brabevel;

import com.brabevel.core.management.Pointr;
import com.brabevel.core.management.PositionManager;
import com.brabevel.core.management.interfaces.Advertiser;
import com.brabevel.core.positioning.model.CalculatedLocation;

import java.util.concurrent.Semaphore;

public final class LevelLocationListener implements PositionManager.Listener {
    final PointrDataLookup owner;
    final Semaphore semaphore;

    LevelLocationListener(PointrDataLookup pointrDataLookup, Semaphore semaphore) {
        this.owner = pointrDataLookup;
        this.semaphore = semaphore;
    }

    @Override
    public void onPositionManagerCalculatedLocation(CalculatedLocation calculatedLocation) {
        // Null or geo-invalid locations, and locations without a level, are ignored and leave the
        // listener registered.
        if (calculatedLocation != null && calculatedLocation.isGeoValid() && calculatedLocation.getLevel() != null) {
            this.owner.getClass();
            Pointr pointr = Pointr.getPointr();
            if (pointr != null) {
                Advertiser positionManager = pointr.getPositionManager();
                if (positionManager != null) {
                    positionManager.removeListener(this);
                }
            }
            this.semaphore.release();
        }
    }
}
