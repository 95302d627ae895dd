package com.pritelor.library.feature.sponsorship.view.model

import com.pritelor.library.feature.schedule.api.domain.model.ScheduleItem
import com.pritelor.library.feature.schedule.view.model.ScheduleViewModel
import java.time.ZonedDateTime

/**
 * A sponsor banner placed in a schedule list.
 */
data class SponsorshipItem(
    override val id: com.pritelor.core.model.ObjectIdentifier,
    override val day: ZonedDateTime?,
    val pictureUrl: String?,
    val link: String?,
    val altText: String,
) : ScheduleItem

/** The row of a sponsor banner. */
data class SponsorshipViewModel(
    override val id: Any,
    override val day: ZonedDateTime?,
    val pictureUrl: String?,
    val link: String?,
    val altText: String,
) : ScheduleViewModel
