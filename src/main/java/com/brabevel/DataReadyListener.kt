/*
 * Waits for the data manager to finish all work for one site, then unregisters itself and releases
 * the given semaphore so whoever waits on it can continue.
 */
package com.brabevel

import com.brabevel.core.management.DataManager
import com.brabevel.core.management.models.ErrorMessage
import com.brabevel.core.management.models.Site
import com.brabevel.core.nativecore.wrappers.Plog
import java.util.concurrent.Semaphore

class DataReadyListener(
    private val site: Site,
    private val holder: PointrDataLookup,
    private val semaphore: Semaphore
) : DataManager.Listener {

    override fun onDataManagerCompleteAllForSite(site: Site,
                                                 success: Boolean,
                                                 retrying: Boolean,
                                                 errors: List<ErrorMessage>?
    ) {

        if (this.site != site) return

        Plog.v("Data manager complete success: $success for site: $site")

        holder.pointrOf()?.let {
            it.dataManager?.removeListener(this@DataReadyListener)
        }

        // Released even when success is false or retrying is true, so the waiter resumes whatever
        // the outcome.
        semaphore.release()

    }
}
