/*
 * Holds a native container of points of interest and groups of them, built from a raw handle, a
 * single PoiGroup or a single Poi. Each secondary constructor first runs the private no-arg one
 * and then sets the handle. The lazy lists call native code once and wrap each returned handle in
 * a Poi or PoiGroup.
 */
package com.brabevel.core.poi.models

import com.brabevel.core.util.CppSharedPtr

class PoiContainer private constructor() {

    /**
     * Every secondary constructor sets this, but the lazy properties still check it for null and
     * then fall back to an empty list or a null copy.
     */
    private var cppPoiContainer: CppSharedPtr? = null

    val poiList : List<Poi> by lazy {
        cppPoiContainer?.let { poiContainer ->
            val poiPtrs = getPoiList0(poiContainer)
            // A null list from native code also ends up as emptyList through the elvis operator
            // below.
            poiPtrs?.map { Poi(it) }
        } ?: emptyList()
    }

    val poiGroupList : List<PoiGroup> by lazy {
        cppPoiContainer?.let { poiContainer ->
            val poiGroups = getPoiGroupList0(poiContainer)
            poiGroups?.map { PoiGroup(it) }
        } ?: emptyList()
    }

    /**
     * The copy wraps the same handle in a new Kotlin object, so its lazy lists are fetched again
     * and not shared.
     */
    val copy: PoiContainer? by lazy {
        cppPoiContainer?.let {
            PoiContainer(it)
        }
    }

    /**
     * Reading both lists here forces the native calls if no earlier access has made them.
     */
    override fun toString(): String {
        return "{PoiList = ${poiList.joinToString()},\n" +
                "PoiGroupList = ${poiGroupList.joinToString()}}"
    }


    private external fun getPoiList0(cppPoiContainer: CppSharedPtr) : List<CppSharedPtr>?
    private external fun getPoiGroupList0(cppPoiContainer: CppSharedPtr) : List<CppSharedPtr>?

    constructor(cppPoiContainer: CppSharedPtr) : this() {
        this.cppPoiContainer = cppPoiContainer
    }

    /**
     * Asks native code for a new container holding only this group.
     */
    constructor(poiGroup: PoiGroup) : this() {
        this.cppPoiContainer = createPoiContainerFromPoiGroup0(poiGroup.cppPoiGroup)
    }

    /**
     * Asks native code for a new container holding only this point of interest.
     */
    constructor(poi: Poi) : this() {
        this.cppPoiContainer = createPoiContainerFromPoi0(poi.cppSharedPtr)
    }

    private external fun createPoiContainerFromPoiGroup0(cppGroupedPoi: CppSharedPtr) : CppSharedPtr
    private external fun createPoiContainerFromPoi0(cppPoi: CppSharedPtr) : CppSharedPtr

    companion object {
        init {
            System.loadLibrary("multiplatform")
        }
    }
}
