package com.pritelor.mediastream.feature.view.model

/** Semantics for the venue header view */
data class VenueHeaderSemantics constructor(
    val actionText: String = "Change Venue"
)
