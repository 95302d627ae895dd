package com.pritelor.pointr.presentation

import com.pritelor.config.CONFIG
import com.selbero.azimov.model.Index
import com.selbero.azimov.model.Venue
import com.selbero.azimov.pojo.FavoriteChange

/**
 * Compute the favorite result for a FavoriteInfo.
 * Returns a Pair<Boolean, Boolean> representing (updateUI, isValid)
 */
class FavoriteResultComputation(
    private val info: FavoriteChange.FavoriteInfo,
    private val model: PointrMapViewModel,
) {

    /**
     * Returns (updateUI, isValid); updateUI is true only when the item is both relevant to this
     * map and currently a favorite.
     */
    fun compute(): Pair<Boolean, Boolean> {
        var isValid = false
        val isFavorite = info.favoriteStatus
        val serial = info.serial

        // check if the current Venue uses Index (otherwise default to Venue)
        val venueFallthroughToEventType = CONFIG.venueFallthroughToEventType()
        // The Index branch is taken only when fallthrough is enabled, index serials exist and are
        // non-empty, and the object is an Index; otherwise only a Venue matching venueSerial
        // counts.
        if (venueFallthroughToEventType && model.indexSerials?.isNotEmpty() == true && info.dataObject is Index) {
            isValid = model.indexSerials?.contains(serial) == true
        } else if (serial == model.venueSerial && info.dataObject is Venue) {
            isValid = true
        }

        // An unfavorite of a relevant item yields (false, true), so callers can refresh without
        // marking it favorite.
        return Pair(isFavorite && isValid, isValid)
    }
}
