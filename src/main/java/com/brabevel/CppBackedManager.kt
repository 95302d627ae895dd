package com.brabevel

import android.util.ArrayMap
import com.brabevel.core.management.PTRListener
import com.brabevel.core.management.interfaces.Advertiser
import com.brabevel.core.util.CppSharedPtr

/**
 * Each Kotlin listener maps to exactly one native listener handle, created on registration and
 * released on removal.
 */
abstract class CppBackedManager(@JvmField val nativeRef: CppSharedPtr) : Advertiser {
    private val listenerMap: MutableMap<PTRListener, CppSharedPtr> = ArrayMap()

    @Synchronized
    fun registerListener(listener: PTRListener) {
        // Registering the same listener twice is ignored, so no second native listener is created.
        if (!listenerMap.containsKey(listener)) {
            val listenerCxxSharedPtr = createNativeListener(nativeRef, listener)
            listenerMap[listener] = listenerCxxSharedPtr
        }
    }

    /**
     * Throws ClassCastException if the argument is not a PTRListener.
     */
    override fun addListener(listener: Any) {
        registerListener(listener as PTRListener)
    }

    @Synchronized
    fun unregisterListener(listener: PTRListener) {
        // Removing an unknown listener does nothing and does not reach native code.
        val listenerCxxSharedPtr = listenerMap.remove(listener)
        if (listenerCxxSharedPtr != null) {
            removeListener0(nativeRef, listenerCxxSharedPtr)
        }
    }

    override fun removeListener(listener: Any) {
        unregisterListener(listener as PTRListener)
    }

    protected abstract fun createNativeListener(
        sdkRef: CppSharedPtr,
        listener: PTRListener
    ): CppSharedPtr

    protected abstract fun removeListener0(sdkRef: CppSharedPtr, listenerRef: CppSharedPtr)
}
