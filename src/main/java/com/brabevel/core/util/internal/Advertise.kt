package com.brabevel.core.util.internal

import com.brabevel.core.util.AdvertiseFunction
import com.brabevel.core.util.PTRAdvertiserImpl

/**
 * Runs op once for each listener of the advertiser.
 */
fun <T> PTRAdvertiserImpl<T>.advertise(op: (T) -> Unit) = advertise(AdvertiseFunction { op(it) })

/**
 * The receiver, or what block gives when the receiver is null.
 */
@JvmName("orElseReceiver")
inline infix fun <T> T?.orElse(block: () -> T): T = this ?: block()

/**
 * Runs block when value is null; gives value back either way.
 */
inline fun <T> orElse(value: T?, block: () -> Unit): T? {
    if (value == null) block()
    return value
}

val localizedPoiNameAttributeKey: String
    get() = getLocalizedPoiNameAttributeKey()
