@file:JvmName("CollectionExtKt")

package com.brabevel.core.util

/**
 * Makes this list hold exactly the elements of newElements, in their order.
 */
fun <T> MutableList<T>.replaceAll(newElements: Collection<T>) {
    clear()
    addAll(newElements)
}

/**
 * True when this collection is null or holds no element.
 */
fun <T> Collection<T>?.isEmpty(): Boolean = this == null || this.isEmpty()
