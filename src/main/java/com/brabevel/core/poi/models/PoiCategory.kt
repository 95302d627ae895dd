/*
 * Wraps a native point-of-interest category reached through a shared pointer handle, exposing its
 * icon URL, titles and type codes as lazily fetched properties. Each property calls its native
 * getter once, on first access, and then reuses the cached value.
 */
package com.brabevel.core.poi.models

import com.brabevel.core.util.CppSharedPtr

class PoiCategory internal constructor(internal val cppSharedPtr: CppSharedPtr) {

    val iconUrl by lazy { this.getIconUrl0(cppSharedPtr) }
    /**
     * Filled by getTitle1, while title below comes from getTitle0.
     */
    val originalTitle by lazy { this.getTitle1(cppSharedPtr) }
    val title by lazy { this.getTitle0(cppSharedPtr) }
    val typeCodes by lazy { this.getTypeCodes0(cppSharedPtr) }

    override fun toString() : String {
        return this.toString0(cppSharedPtr)
    }

    private external fun getIconUrl0(cppSharedPtr: CppSharedPtr) : String
    private external fun getTitle0(cppSharedPtr: CppSharedPtr) : String
    private external fun getTitle1(cppSharedPtr: CppSharedPtr) : String
    private external fun getTypeCodes0(cppSharedPtr: CppSharedPtr) : List<String>
    private external fun toString0(cppSharedPtr: CppSharedPtr) : String

    companion object {
        /**
         * Loads the native library when the companion object is initialised, before the external
         * getters can be called.
         */
        init {
            System.loadLibrary("multiplatform")
        }
    }
}
