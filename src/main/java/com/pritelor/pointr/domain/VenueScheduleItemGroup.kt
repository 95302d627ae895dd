/*
 * Per-venue group key; data class equality merges items sharing an id.
 */
package com.pritelor.pointr.domain

data class VenueScheduleItemGroup(
    val venueId: String
) : ScheduleItemGroup
