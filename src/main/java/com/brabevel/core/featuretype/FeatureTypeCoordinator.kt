/*
 * Wraps a native feature-type coordinator. It answers whether a type code belongs to an object
 * class by passing that class's typeClass integer to native code. It also registers listeners that
 * native code notifies when the feature types change. The companion loads the native library
 * before any of these external calls can run.
 */
package com.brabevel.core.featuretype

import com.brabevel.CppBackedManager
import com.brabevel.ObjectType
import com.brabevel.core.management.PTRListener
import com.brabevel.core.util.CppSharedPtr

open class FeatureTypeCoordinator(nativeRef: CppSharedPtr) : CppBackedManager<PTRListener>(nativeRef) {

    /**
     * The cast throws ClassCastException for any PTRListener that does not also implement
     * Listener.
     */
    final override fun addListener(cppSharedPtr: CppSharedPtr, listener: PTRListener) =
            addListener0(cppSharedPtr, listener as Listener)

    interface Listener : PTRListener {
        fun onFeatureTypeCoordinatorFeatureTypesChanged()
    }

    /**
     * Whether the feature type [typeCode] belongs to [objectType]'s class (a POI, a portal, ...).
     */
    fun isOfClass(typeCode: String, objectType: ObjectType): Boolean =
        isOfClass0(nativeRef, typeCode, objectType.typeClass)

    external fun isOfClass0(nativeRef: CppSharedPtr, typeCode: String, classType: Int): Boolean

    protected open external fun addListener0(nativeRef: CppSharedPtr,
                                             listener: Listener): CppSharedPtr

    override external fun removeListener0(nativeRef: CppSharedPtr, listener: CppSharedPtr)

    companion object {
        init {
            System.loadLibrary("multiplatform")
        }
    }
}
