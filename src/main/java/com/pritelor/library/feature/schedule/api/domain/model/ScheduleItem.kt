package com.pritelor.library.feature.schedule.api.domain.model

import com.pritelor.core.model.Identifiable
import com.pritelor.core.model.ObjectIdentifier
import java.time.ZonedDateTime

/**
 * Anything shown in a schedule list; [day] is null for items not bound to a day.
 */
interface ScheduleItem {
    val id: ObjectIdentifier
    val day: ZonedDateTime?
}

/**
 * A schedule item that runs from [timeStart] to [timeStop] on [day].
 */
interface TemporalScheduleItem : ScheduleItem, Identifiable {
    override val id: ObjectIdentifier
    override val day: ZonedDateTime
    val timeStart: ZonedDateTime
    val timeStop: ZonedDateTime
    val name: String
}

/**
 * An item kept in a list but hidden by the active filters.
 */
interface FilteredScheduleItem : ScheduleItem

/**
 * A filtered-out item that wraps the item it hides.
 */
interface FilteredScheduleItemDelegate : FilteredScheduleItem {
    fun getScheduleItem(): ScheduleItem
}

/**
 * The default [FilteredScheduleItemDelegate]: same id and day as the hidden item.
 */
data class DefaultFilteredScheduleItem(private val item: ScheduleItem) : FilteredScheduleItemDelegate {
    override val id: ObjectIdentifier get() = item.id
    override val day: ZonedDateTime? get() = item.day
    override fun getScheduleItem(): ScheduleItem = item
}

/**
 * What the items of a list are grouped under (a day, a letter, ...).
 */
interface SessionGroup

/**
 * A schedule tab: its title, its grouped items, its kind, the filter it uses and the sign-in state
 * (null for tabs that don't need a sign-in).
 */
data class Page(
    val name: String,
    val items: Map<SessionGroup, List<ScheduleItem>>,
    val pageType: PageType,
    val filterId: String?,
    val authState: AuthState?,
)

/**
 * The kind of a schedule tab.
 */
interface PageType {
    /** The value of the "page" deep-link parameter that opens this tab. */
    val urlType: String

    enum class Defaults(override val urlType: String) : PageType {
        SCHEDULE("schedule"),
        MY_AGENDA("my_agenda"),
    }
}

enum class AuthState {
    NOT_AUTHENTICATED,
    REQUESTED,
    AUTHENTICATING,
    AUTHENTICATED,
}

/**
 * An entity (exhibitor, speaker, ...) shown in lists.
 */
interface EntityItem {
    val id: ObjectIdentifier
}

/**
 * The recommendation attached to a session's extra data under "recommendation".
 */
data class ScheduleRecommendation(
    val type: String,
    val phrase: String?,
)
