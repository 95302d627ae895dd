package com.brabevel.core.management.interfaces

/**
 * Something listeners of type T can register with and leave.
 */
interface Advertiser<T> {
    fun addListener(listener: T)

    fun removeListener(listener: T)
}
