/*
 * Receives a listed, possibly null, array of offline regions or an error text.
 */
package com.brabevel.core.map.managers

import org.maplibre.android.offline.OfflineRegion

internal interface PTRMapOfflineRegionListener {
    fun onList(list: Array<OfflineRegion>?)
    fun onError(error: String)
}
