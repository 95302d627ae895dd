@file:JvmName("ComponentUtil")

package com.pritelor.core.util

import com.pritelor.core.AppComponent
import com.pritelor.screen.ScreenComponent
import kotlin.reflect.KClass

/**
 * The running product (set up by Product.initialize when the app starts).
 */
fun Product(): com.pritelor.core.model.Product = com.pritelor.core.model.Product.getInstance()

/**
 * Looks a component up by its class: screen components through getScreenComponent (which runs
 * their lazy initializer on first use), every other class as an app component.
 */
@Suppress("UNCHECKED_CAST")
operator fun <T : Any> com.pritelor.core.model.Product.get(kClass: KClass<T>): T =
    if (ScreenComponent::class.java.isAssignableFrom(kClass.java)) {
        getScreenComponent(kClass.java as Class<ScreenComponent>) as T
    } else {
        getAppComponent(kClass.java as Class<AppComponent>) as T
    }

@JvmName("getComponent")
fun <T : Any> get(product: com.pritelor.core.model.Product, kClass: KClass<T>): T = product[kClass]

@JvmName("getFrom")
inline fun <reified T : Any> get(scope: com.pritelor.core.model.Product): T = scope[T::class]

inline fun <reified T : Any> com.pritelor.core.model.Product.get(): T = this[T::class]

fun <T : ScreenComponent> com.pritelor.core.model.Product.get_2(kClass: KClass<T>): T =
    getScreenComponent(kClass.java)

fun <T : ScreenComponent> com.pritelor.core.model.Product.getScreenComponent(kClass: KClass<T>): T =
    getScreenComponent(kClass.java)
