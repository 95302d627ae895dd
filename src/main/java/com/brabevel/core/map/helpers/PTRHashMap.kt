/*
 * Wraps a map behind one lock so that put, get, remove, clear and forEach never run at the same
 * time.
 */
package com.brabevel.core.map.helpers

import java.util.Collections

class PTRHashMap<K, V> {

    var map: Map<K, V> = Collections.synchronizedMap(hashMapOf<K, V>())
    val lock = Any()

    fun put(k: K, v: V) {
        synchronized(lock) {
            // put and remove build a new map and reassign it rather than changing the old one in
            // place.
            map += Pair(k, v)
        }
    }

    operator fun get(k: K): V? {
        synchronized(lock) {
            val v = map[k]
            return v
        }
    }

    fun remove(k: K) {
        synchronized(lock) {
            map -= k
        }
    }

    fun clear() {
        synchronized(lock) {
            map = Collections.synchronizedMap(hashMapOf<K, V>())
        }
    }

    fun forEach(operator: (K, V) -> Unit) {
        synchronized(lock) {
            // The callback runs while the lock is held, so other threads wait until the iteration
            // finishes.
            map.forEach {
                operator(it.key, it.value)
            }
        }
    }

}
