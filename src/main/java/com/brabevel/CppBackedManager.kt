/*
 * Keeps one native listener handle per Kotlin listener and connects registrations to native code
 * through overridable hooks. Registering and unregistering are both synchronized on the manager,
 * so the map and the native calls stay in step.
 */
package com.brabevel

import android.util.ArrayMap
import com.brabevel.core.management.PTRListener
import com.brabevel.core.management.interfaces.Advertiser
import com.brabevel.core.util.CppSharedPtr

abstract class CppBackedManager<T : PTRListener>(@JvmField val nativeRef: CppSharedPtr) : Advertiser<T> {
    private val listenerMap: MutableMap<PTRListener, CppSharedPtr> = ArrayMap()

    /**
     * Registering the same listener again is ignored, so only one native handle is created for it.
     */
    @Synchronized
    fun registerListener(listener: PTRListener) {
        if (!listenerMap.containsKey(listener)) {
            val listenerCxxSharedPtr = createNativeListener(nativeRef, listener)
            listenerMap[listener] = listenerCxxSharedPtr
        }
    }

    override fun addListener(listener: T) {
        registerListener(listener)
    }

    /**
     * Native removal happens only for listeners registered here; an unknown listener is a no-op.
     */
    @Synchronized
    fun unregisterListener(listener: PTRListener) {
        val listenerCxxSharedPtr = listenerMap.remove(listener)
        if (listenerCxxSharedPtr != null) {
            removeListener0(nativeRef, listenerCxxSharedPtr)
        }
    }

    override fun removeListener(listener: T) {
        unregisterListener(listener)
    }

    /**
     * createNativeListener calls addListener, which casts the listener to T and calls a, which
     * calls addListener0. A subclass overrides one of these. If none does,
     * UnsupportedOperationException is thrown before the map is updated.
     */
    protected open fun createNativeListener(
        sdkRef: CppSharedPtr,
        listener: PTRListener
    ): CppSharedPtr = addListener(sdkRef, listener)

    /**
     * The native hook a manager gives: a(...) in most, addListener0(...) in some.
     */
    @Suppress("UNCHECKED_CAST")
    protected open fun addListener(sdkRef: CppSharedPtr, listener: PTRListener): CppSharedPtr =
        a(sdkRef, listener as T)

    protected open fun a(nativeRef: CppSharedPtr, listener: T): CppSharedPtr = addListener0(nativeRef, listener)

    protected open fun addListener0(nativeRef: CppSharedPtr, listener: T): CppSharedPtr =
        throw UnsupportedOperationException("no native listener hook")

    protected abstract fun removeListener0(sdkRef: CppSharedPtr, listenerRef: CppSharedPtr)
}
