package com.pritelor.core

import kotlin.reflect.KClass

/**
 * Pairs a component with the class it is looked up by and an optional [LazyInitializer] that the
 * product runs once the component is registered.
 */
class ComponentBundle<T : Any>(
    clazz: KClass<T>,
    val component: T,
    val lazyInitializer: LazyInitializer<T>? = null
) {
    /**
     * The class the component is registered under.
     */
    val kClass: KClass<T> = clazz
}
