/*
 * Implements SiteManager by passing the inherited nativeRef handle to a native function for each
 * read. Single-site and building lookups return CppSharedPtr handles, which are wrapped in new
 * Site or Building objects, while the site list arrives already built. The companion's init block
 * runs in the class's static initialisation, so the native library is loaded before any instance
 * can make an external call.
 */
package com.brabevel.core.site

import com.brabevel.CppBackedManager
import com.brabevel.core.analytics.notifySDKUse
import com.brabevel.core.management.models.Building
import com.brabevel.core.management.models.Site
import com.brabevel.core.util.CppSharedPtr

/**
 * Sites and buildings as the native core holds them.
 */
internal class SiteManagerImpl(cppSiteManager: CppSharedPtr) :
    CppBackedManager<SiteManager.Listener>(cppSiteManager), SiteManager {

    override val sites: List<Site>
        get() {
            // The call is made in sites and in each lookup method, but not in outdoorBuilding or
            // clientTitle.
            notifySDKUse()
            // A null from native becomes an empty list, so callers never get null here.
            return getSites0(nativeRef) ?: listOf()
        }

    /**
     * A null handle means there is no outdoor building; any other handle is wrapped in a new
     * Building on every read.
     */
    override val outdoorBuilding: Building?
        get() = getOutdoorBuilding0(nativeRef)?.let(::Building)

    override val clientTitle: String?
        get() = getClientTitle0(nativeRef)

    override fun getSite(siteIdentifier: Int): Site? {
        notifySDKUse()
        // A null handle, meaning no site has this id, passes through as null.
        return getSite0(nativeRef, siteIdentifier)?.let(::Site)
    }

    override fun getSite(siteExternalIdentifier: String): Site? {
        notifySDKUse()
        // This path matches on the external identifier string, not the numeric id.
        return getSiteByExternalIdentifier0(nativeRef, siteExternalIdentifier)?.let(::Site)
    }

    override fun getBuilding(buildingId: Int): Building? {
        notifySDKUse()
        return getBuilding0(nativeRef, buildingId)?.let(::Building)
    }

    /**
     * This lookup returns finished Site objects rather than handles like the other lookups.
     */
    private external fun getSites0(nativeRef: CppSharedPtr): List<Site>?

    private external fun getSite0(nativeRef: CppSharedPtr, siteId: Int): CppSharedPtr?

    private external fun getSiteByExternalIdentifier0(nativeRef: CppSharedPtr, externalIdentifier: String): CppSharedPtr?

    private external fun getBuilding0(nativeRef: CppSharedPtr, buildingId: Int): CppSharedPtr?

    private external fun getOutdoorBuilding0(nativeRef: CppSharedPtr): CppSharedPtr?

    private external fun getClientTitle0(nativeRef: CppSharedPtr): String?

    override external fun a(nativeRef: CppSharedPtr, listener: SiteManager.Listener): CppSharedPtr

    /**
     * The listener is given as a native handle, not as the Kotlin listener object.
     */
    override external fun removeListener0(sdkRef: CppSharedPtr, listenerRef: CppSharedPtr)

    companion object {
        init {
            // Android resolves this name to libmultiplatform.so; without it, every external call
            // fails with UnsatisfiedLinkError.
            System.loadLibrary("multiplatform")
        }
    }
}
