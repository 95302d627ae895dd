package com.pritelor.library.feature.schedule.domain.model

import com.pritelor.actions.api.model.ActionCloneable
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.library.feature.schedule.api.domain.model.SessionGroup
import com.pritelor.library.feature.schedule.api.domain.model.ScheduleItem
import com.pritelor.library.feature.schedule.api.domain.model.TemporalScheduleItem
import java.time.ZonedDateTime

/**
 * An item whose extra data (data extensions, recommendations, ...) can be replaced.
 */
interface ExtraDataClonable {
    val extraData: Map<String, Any>?

    fun clone(extraData: Map<String, Any>?): ExtraDataClonable
}

/**
 * A session of the schedule.
 */
interface ScheduleSessionItem : TemporalScheduleItem, ActionCloneable, ExtraDataClonable {
    val title: String
    val venue: String?
    val venueId: ObjectIdentifier?
    val categoryIds: List<ObjectIdentifier>
    val pictureUrl: String?
    val subtitle: String?
    val timeDisplay: String?

    override val name: String get() = title
}

/**
 * A private session (visible to its attendees only).
 */
interface SchedulePrivateSessionItem : ScheduleSessionItem

/**
 * A locked session (details need a sign-in).
 */
interface ScheduleLockedSessionItem : ScheduleSessionItem

/**
 * Free time between two sessions of My Agenda.
 */
interface ScheduleGapItem : TemporalScheduleItem {
    val sessionCount: Int
}

/**
 * A day of the event and whether it has sessions.
 */
interface EventDay {
    val day: ZonedDateTime
    val hasSessions: Boolean
}

/** Items grouped by the day they fall on. */
data class DaySessionGroup(val day: ZonedDateTime) : SessionGroup

/** Items grouped by the first letter of their name. */
data class AlphaSessionGroup(val firstChar: Char) : SessionGroup

/** One group per item, keyed by the item. */
data class IndividualSessionGroup(val item: ScheduleItem) : SessionGroup

/** Items without a time (to be announced). */
object TbaSessionGroup : SessionGroup
