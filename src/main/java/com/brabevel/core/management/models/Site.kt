/*
 * Wraps a native site held by a shared pointer, exposing its identifiers, title, buildings, bounds
 * and outline. Each property calls its native getter on first access and caches the result.
 * Equality and hashing use the two identifiers and the title, so comparing sites can trigger those
 * native reads. The companion loads the native library when the class initializes.
 */
package com.brabevel.core.management.models

import androidx.annotation.Keep
import com.brabevel.core.geometry.GeoPolygon
import com.brabevel.core.positioning.model.BoundingBox
import com.brabevel.core.util.CppSharedPtr
import java.util.Collections
import kotlin.jvm.JvmStatic

@Keep
open class Site(@Keep @JvmField val cppSharedPtr: CppSharedPtr) {

    @get:Keep
    open val internalIdentifier: Int by lazy {
        getInternalIdentifier0(cppSharedPtr)
    }

    @get:Keep
    open val externalIdentifier: String by lazy {
        // A null from native becomes an empty string, as the title does below.
        getExternalIdentifier0(cppSharedPtr) ?: ""
    }

    @get:Keep
    open val title: String by lazy {
        getTitle0(cppSharedPtr) ?: ""
    }

    @get:Keep
    open val buildings: List<Building> by lazy {
        // A null from native becomes an immutable empty list.
        getBuildings0(cppSharedPtr) ?: Collections.emptyList()
    }

    @get:Keep
    open val boundingBox: BoundingBox by lazy {
        getBoundingBox0(cppSharedPtr)
    }

    @get:Keep
    open val geometry: GeoPolygon by lazy {
        GeoPolygon(getGeometry0(cppSharedPtr))
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires the exact same runtime class, so a subclass instance never equals a plain Site.
        if (javaClass != other?.javaClass) return false

        other as Site

        if (internalIdentifier != other.internalIdentifier) return false
        if (externalIdentifier != other.externalIdentifier) return false
        if (title != other.title) return false

        return true
    }

    /**
     * Compares only the internal identifier, and a null argument gives false, unlike equals, which
     * also checks the external identifier and the title.
     */
    fun hasSameInternalIdentifier(other: Site?): Boolean {
        return (other != null) && (internalIdentifier == other.internalIdentifier)
    }

    override fun hashCode(): Int {
        var result = 31 + externalIdentifier.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + internalIdentifier
        return result
    }

    override fun toString(): String {
        return "[ internalIdentifier = ${internalIdentifier},externalIdentifier = ${externalIdentifier}, title = ${title}]"
    }

    companion object {
        init {
            System.loadLibrary("multiplatform")
        }

        @Keep
        @JvmStatic
        fun invalidSite(): Site {
            return Site(getInvalidSite0())
        }

        @Keep
        private external fun getInvalidSite0(): CppSharedPtr
    }

    @Keep
    private external fun getInternalIdentifier0(cppSharedPtr: CppSharedPtr): Int

    @Keep
    private external fun getExternalIdentifier0(cppSharedPtr: CppSharedPtr): String?

    @Keep
    private external fun getTitle0(cppSharedPtr: CppSharedPtr): String?

    @Keep
    private external fun getBuildings0(cppSharedPtr: CppSharedPtr): List<Building>?

    @Keep
    private external fun getBoundingBox0(cppSharedPtr: CppSharedPtr): BoundingBox

    @Keep
    private external fun getGeometry0(cppSharedPtr: CppSharedPtr): CppSharedPtr
}
