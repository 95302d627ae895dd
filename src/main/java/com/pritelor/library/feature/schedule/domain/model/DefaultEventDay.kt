/*
 * Read-only value pairing a calendar day with whether it holds sessions.
 */
package com.pritelor.library.feature.schedule.domain.model

import java.time.ZonedDateTime

data class DefaultEventDay(
    override val day: ZonedDateTime,
    override val hasSessions: Boolean
) : EventDay
