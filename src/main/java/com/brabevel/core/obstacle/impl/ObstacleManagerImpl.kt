/*
 * Implements ObstacleManager on top of a native object held by a CppSharedPtr and forwards site
 * queries and listener registration to external functions. The companion init loads the
 * "multiplatform" library when the class is initialized.
 */
package com.brabevel.core.obstacle.impl

import com.brabevel.CppBackedManager
import com.brabevel.core.management.models.Site
import com.brabevel.core.obstacle.ObstacleManager
import com.brabevel.core.util.CppSharedPtr

internal class ObstacleManagerImpl(cppObstacleManager: CppSharedPtr) : CppBackedManager<ObstacleManager.Listener>(cppObstacleManager), ObstacleManager {

    /**
     * The site is passed to native code by its internal identifier only.
     */
    override fun hasContentForSite(site: Site): Boolean {
        return hasContentForSite0(this.nativeRef, site.internalIdentifier)
    }

    private external fun hasContentForSite0(nativeRef: CppSharedPtr, siteId: Int): Boolean

    override external fun addListener0(nativeRef: CppSharedPtr, listener: ObstacleManager.Listener): CppSharedPtr

    override external fun removeListener0(nativeRef: CppSharedPtr, listenerWrapper: CppSharedPtr)

    companion object {

        init {
            System.loadLibrary("multiplatform")
        }
    }
}
