package com.brabevel.core.positioning.internal.gps

import android.location.Location

/**
 * Something that delivers GPS locations to its listeners.
 */
interface PTRGpsLocationProviderClient {
    interface Listener {
        fun onGpsLocationReceived(location: Location)
    }
}
