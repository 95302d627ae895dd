/*
 * Releases a semaphore when the site manager reports that its data changed, unregistering itself
 * first whenever the site manager can be reached.
 */
package com.brabevel;

import com.brabevel.core.management.Pointr;
import com.brabevel.core.management.interfaces.Advertiser;
import com.brabevel.core.site.SiteManager;

import java.util.concurrent.Semaphore;

public final class SiteReadyListener implements SiteManager.Listener {
    final PointrDataLookup initTask;
    final Semaphore semaphore;

    SiteReadyListener(PointrDataLookup initTask, Semaphore semaphore) {
        this.initTask = initTask;
        this.semaphore = semaphore;
    }

    @Override
    public void onSiteManagerDataChanged() {
        /* Stop listening and wake up the waiting thread */
        Pointr pointr = Pointr.getPointr();
        if (pointr != null) {
            Advertiser siteManager = pointr.getSiteManager();
            if (siteManager != null) {
                siteManager.removeListener(this);
            }
        }
        // The release happens even if Pointr or its site manager is null; in that case the
        // listener remains registered, and a later change would release again.
        semaphore.release();
    }
}
