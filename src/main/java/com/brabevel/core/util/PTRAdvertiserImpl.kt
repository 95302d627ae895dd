/*
 * Keeps a set of listeners of type T and hands each one to a callback, with every read and write
 * of the set done under one shared lock. Adding and removing build a new set and swap the field
 * rather than editing the set in place.
 */
package com.brabevel.core.util

import com.brabevel.core.management.interfaces.Advertiser
import java.util.Collections
import java.util.HashSet

open class PTRAdvertiserImpl<T> : Advertiser<T> {
    val lock = Any()
    /**
     * Only this first set is a synchronized wrapper; `+` and `-` return plain read-only sets, so
     * concurrent access relies on lock.
     */
    var listeners: Set<T> = Collections.synchronizedSet(HashSet<T>())

    override fun addListener(listener: T) {
        synchronized(lock) {
            // Adding a listener already present leaves the set unchanged.
            listeners = listeners + listener
        }
    }

    override fun removeListener(listener: T) {
        synchronized(lock) {
            listeners = listeners - listener
        }
    }

    fun removeAllListeners() {
        synchronized(lock) {
            listeners = setOf<T>()
        }
    }

    fun isListenersEmpty(): Boolean {
        synchronized(lock) {
            return listeners.isEmpty()
        }
    }

    fun advertise(
        advertiserFunction: AdvertiseFunction<T>
    ) {
        // Callbacks run with the lock held. A callback on this thread may re-enter add or remove,
        // and the loop then keeps iterating the old set that was replaced.
        synchronized(lock) {
            val iterator = listeners.iterator()
            while (iterator.hasNext()) {
                advertiserFunction.advertise(iterator.next())
            }
        }
    }
}
