package com.pritelor.library.feature

import java.lang.ref.WeakReference
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * A lazy property held only weakly: the value is built on first read and built again on a later
 * read once it has been garbage collected.
 */
fun <T : Any> weakLazy(initializer: () -> T): ReadOnlyProperty<Any?, T> = WeakLazy(initializer)

private class WeakLazy<T : Any>(private val initializer: () -> T) : ReadOnlyProperty<Any?, T> {
    private var reference = WeakReference<T>(null)

    @Synchronized
    override fun getValue(thisRef: Any?, property: KProperty<*>): T =
        reference.get() ?: initializer().also { reference = WeakReference(it) }
}
