package com.selbero.azimov.pojo

import com.selbero.azimov.model.DataObject

/**
 * Objects whose favourite state changed, and what changed it ([source]: the sync that did).
 */
class FavoriteChange(
    val favoriteInfos: List<FavoriteInfo>,
    val source: Any?
) {
    /**
     * One object's favourite state at the time of the change.
     */
    class FavoriteInfo(val dataObject: DataObject?) {
        val serial: Long = dataObject?.serial() ?: -1L
        val originalSerial: String? = dataObject?.original_serial()
        val canonicalType: String = dataObject?.type ?: ""
        val favoriteStatus: Boolean = dataObject?.isFavorite ?: false
    }
}
