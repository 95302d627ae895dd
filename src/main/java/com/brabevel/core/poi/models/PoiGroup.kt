/*
 * Wraps a native group of points of interest, lazily fetching its member points, title, type and
 * description. Equality and hashing depend on the wrapped handle, so two wrappers around equal
 * handles match.
 */
package com.brabevel.core.poi.models

import com.brabevel.core.util.CppSharedPtr

class PoiGroup(internal val cppPoiGroup: CppSharedPtr) {

    val poiList : List<Poi> by lazy {
        // Wraps each handle in a Poi and returns a read-only copy of the list.
        getPoiList0(cppPoiGroup).mapTo(mutableListOf(), { Poi(it) }).toList()
    }

    val name: String by lazy {
        // A null native title becomes an empty string, and the same holds for type and
        // description.
        getTitle0(cppPoiGroup) ?: ""
    }

    val type: String by lazy {
        getType0(cppPoiGroup) ?: ""
    }

    val description: String by lazy {
        getDescription0(cppPoiGroup) ?: ""
    }

    override fun equals(other: Any?): Boolean {
        if(this === other){
            return true
        }

        if(other == null || PoiGroup::class.java != other.javaClass){
            return false
        }

        val that = other as PoiGroup

        // Compares handles with CppSharedPtr's own equals.
        return cppPoiGroup == that.cppPoiGroup
    }

    override fun hashCode(): Int {
        // Folds the 64-bit value into an Int. For example, 0x100000002 shifted right by 32 gives
        // 1, XOR gives 0x100000003, and toInt keeps the low 32 bits, which are 3.
        return (cppPoiGroup.get() xor (cppPoiGroup.get() ushr 32)).toInt()
    }

    override fun toString(): String {
        return "Poi (name=$name,description=$description,type=$type)"
    }

    private external fun getPoiList0(cppPoiGroup: CppSharedPtr) : List<CppSharedPtr>
    private external fun getTitle0(cppPoiGroup: CppSharedPtr) : String?
    private external fun getType0(cppPoiGroup: CppSharedPtr) : String?
    private external fun getDescription0(cppPoiGroup: CppSharedPtr) : String?

    companion object {
        init {
            System.loadLibrary("multiplatform")
        }
    }
}
