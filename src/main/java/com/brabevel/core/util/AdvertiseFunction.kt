package com.brabevel.core.util

/**
 * The call made on each listener when an advertiser advertises.
 */
fun interface AdvertiseFunction<T> {
    fun advertise(listener: T)
}
