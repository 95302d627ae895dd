/*
 * Releases the semaphore once the path manager reports ready for this listener's site, after
 * unregistering itself. Readiness events for other sites are ignored.
 */
package com.brabevel

import com.brabevel.core.management.Pointr
import com.brabevel.core.management.models.Site
import com.brabevel.core.pathfinding.PathManager
import java.util.concurrent.Semaphore

class PathReadyListener(
    private val site: Site,
    private val pointrDataLookup: PointrDataLookup,
    private val semaphore: Semaphore
) : PathManager.Listener {

    override fun onPathManagerReadyForSite(site: Site) {

        if (site == this.site) {

            Pointr.getPointr()?.pathManager?.removeListener(this)

            semaphore.release()
        }
    }
}
