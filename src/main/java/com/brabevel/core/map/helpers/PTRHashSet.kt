/*
 * Keeps a set under one lock. add and remove swap in a new copy rather than editing in place, so
 * forEach, which holds the same lock, walks a snapshot that callbacks may add to or remove from.
 */
package com.brabevel.core.map.helpers

import java.util.Collections
import java.util.HashSet

internal class PTRHashSet<E> {
    var map: Set<E> = Collections.synchronizedSet(HashSet<E>())
    val lock = Object()

    fun add(e: E) {
        synchronized(lock) {
            map = map.plus(e)
        }
    }

    fun clear() {
        synchronized(lock) {
            map = Collections.synchronizedSet(HashSet<E>())
        }
    }

    fun forEach(operator: (E) -> Unit) {
        synchronized(lock) {
            for (e: E in map) {
                operator(e)
            }
        }
    }

    fun remove(e: E) {
        synchronized(lock) {
            map = map.minus(e)
        }
    }
}
