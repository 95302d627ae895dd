/*
 * Holds the optional user location that schedule item filters read when deciding whether to
 * include an item.
 */
package com.pritelor.pointr.domain.filters

import com.pritelor.pointr.domain.model.PointrUserLocation

data class PointrFilterContext(
    val userLocation: PointrUserLocation? = null,
)
