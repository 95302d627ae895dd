/*
 * One-shot position listener that removes itself from the Pointr position manager and releases a
 * semaphore once a geo-valid location with a site is reported, so a waiting thread can proceed.
 */
package com.brabevel;

import com.brabevel.core.management.Pointr;
import com.brabevel.core.management.PositionManager;
import com.brabevel.core.management.interfaces.Advertiser;
import com.brabevel.core.positioning.model.CalculatedLocation;

import java.util.concurrent.Semaphore;

public final class SiteLocationListener implements PositionManager.Listener {
    final PointrDataLookup owner;
    final Semaphore semaphore;

    SiteLocationListener(PointrDataLookup pointrDataLookup, Semaphore semaphore) {
        this.owner = pointrDataLookup;
        this.semaphore = semaphore;
    }

    @Override
    public void onPositionManagerCalculatedLocation(CalculatedLocation calculatedLocation) {
        // Geo-invalid locations stop here. A null location passes this test but then has no site,
        // so it is ignored too, as is a valid location whose site is null.
        if (calculatedLocation == null || calculatedLocation.isGeoValid()) {
            if ((calculatedLocation != null ? calculatedLocation.getSite() : null) != null) {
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
}
