/*
 * Connects GraphManager to a native manager reached through nativeRef. Site content checks and
 * listener registration are external native calls, and the companion loads the native library when
 * the class is initialized.
 */
package com.brabevel.core.graph.impl

import com.brabevel.CppBackedManager
import com.brabevel.core.graph.GraphManager
import com.brabevel.core.management.models.Site
import com.brabevel.core.util.CppSharedPtr

internal class GraphManagerImpl(cppPoiManager: CppSharedPtr) : CppBackedManager<GraphManager.Listener>(cppPoiManager), GraphManager {
    /**
     * Sends the site's internalIdentifier to native code, not the Site object.
     */
    override fun hasContentForSite(site: Site): Boolean = hasContentForSite0(nativeRef, site.internalIdentifier)

    private external fun hasContentForSite0(nativeRef: CppSharedPtr, siteId: Int): Boolean

    override external fun removeListener0(nativeRef: CppSharedPtr, listenerWrapper: CppSharedPtr)

    /**
     * The returned pointer is the wrapper that removeListener0 later takes as listenerWrapper.
     */
    override external fun addListener0(nativeRef: CppSharedPtr, listener: GraphManager.Listener): CppSharedPtr

    internal companion object {
        init {
            System.loadLibrary("multiplatform")
        }
    }
}
