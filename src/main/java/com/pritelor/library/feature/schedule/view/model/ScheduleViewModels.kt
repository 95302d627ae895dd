package com.pritelor.library.feature.schedule.view.model

import android.content.Context
import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionType
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.library.feature.schedule.api.domain.model.AuthState
import com.pritelor.library.feature.schedule.api.domain.model.PageType
import com.pritelor.library.feature.schedule.domain.model.IndividualSessionGroup
import com.selbero.azimov.fragments.notes.view.model.GenericViewModel
import java.time.ZonedDateTime

/**
 * A row of a schedule list; [id] is unique in its page, [day] is the day it falls on, if any.
 */
interface ScheduleViewModel : GenericViewModel {
    override val id: Any
    val day: ZonedDateTime? get() = null
}

/** A section header. */
interface ScheduleSectionViewModel : ScheduleViewModel

/** The header of a search result: one section per item. */
data class IndividualSectionViewModel(val sessionGroup: IndividualSessionGroup) : ScheduleSectionViewModel {
    override val id: Any = sessionGroup
}

/** The header of items without a time. */
object TbaSectionViewModel : ScheduleSectionViewModel {
    override val id: Any = "tba"
}

/** A row that runs from [timeStart] to [timeStop]. */
interface TemporalItemViewModel : ScheduleViewModel {
    override val day: ZonedDateTime
    val timeStart: ZonedDateTime?
    val timeStop: ZonedDateTime?

    /**
     * What changed from this row to [other] (the same row later), as the changed properties' names
     * to their new values; null when nothing this row shows can be updated in part.
     */
    fun diff(other: TemporalItemViewModel): Map<String, Any?>? = null
}

/** A session row. */
interface ScheduleSessionViewModel : TemporalItemViewModel {
    override val id: ObjectIdentifier
    val title: String
    val venue: String?
    val reminderSet: Boolean
    val actions: Map<ActionType, ActionModel>
    val section: ScheduleSectionViewModel
    val extraData: Map<String, Any>
    val pictureUrl: String?
    val subtitle: String?
    val timeDisplay: String?
}

data class DefaultScheduleSessionViewModel(
    override val id: ObjectIdentifier,
    override val title: String,
    override val timeStart: ZonedDateTime,
    override val timeStop: ZonedDateTime,
    override val reminderSet: Boolean,
    override val venue: String?,
    override val actions: Map<ActionType, ActionModel>,
    override val section: ScheduleSectionViewModel,
    override val extraData: Map<String, Any>,
    override val pictureUrl: String?,
    override val subtitle: String?,
    override val timeDisplay: String?,
) : ScheduleSessionViewModel {
    override val day: ZonedDateTime get() = section.day ?: timeStart

    /** A session without a time is shown under the TBA section. */
    val isTba: Boolean get() = section is TbaSectionViewModel

    override fun diff(other: TemporalItemViewModel): Map<String, Any?>? {
        if (other !is DefaultScheduleSessionViewModel) return null
        val changes = mutableMapOf<String, Any?>()
        if (title != other.title) changes[::title.name] = other.title
        if (subtitle != other.subtitle) changes[::subtitle.name] = other.subtitle
        if (timeStart != other.timeStart) changes[::timeStart.name] = other.timeStart
        if (timeStop != other.timeStop) changes[::timeStop.name] = other.timeStop
        if (isTba != other.isTba) changes[::isTba.name] = other.isTba
        if (timeDisplay != other.timeDisplay) changes[::timeDisplay.name] = other.timeDisplay
        if (venue != other.venue) changes[::venue.name] = other.venue
        if (actions != other.actions) changes[::actions.name] = other.actions
        if (extraData != other.extraData) changes[::extraData.name] = other.extraData
        if (pictureUrl != other.pictureUrl) changes[::pictureUrl.name] = other.pictureUrl
        if (reminderSet != other.reminderSet) changes[::reminderSet.name] = other.reminderSet
        if (section != other.section) changes[::section.name] = other.section
        return changes
    }
}

/** Free time in My Agenda. */
interface ScheduleGapViewModel : TemporalItemViewModel {
    override val id: ObjectIdentifier
    val name: String
    override val timeStart: ZonedDateTime
    override val timeStop: ZonedDateTime
    val sessionCount: Int
}

/** The row shown for a day without items. */
interface ScheduleEmptyDayViewModel : ScheduleViewModel {
    val title: String
    val subtitle: String
}

/** A day of the day selector. */
interface EventDayViewModel {
    val day: ZonedDateTime
    val hasSessions: Boolean
}

/** An entity cell (exhibitor, speaker, ...) with its favorite state. */
interface EntityViewModel {
    val title: String
    val pictureUrl: String?
    val subtitle: String?
    val id: ObjectIdentifier
    val favorite: Boolean
    val onFavoriteChanged: (Context, Boolean) -> Unit
}

/**
 * A tab of the schedule screen: its rows by id, the position of each id and the id at each
 * position.
 */
data class SchedulePageViewModel(
    val name: String,
    val scheduleMap: Map<Any, ScheduleViewModel>,
    val scheduleIdIndexMap: Map<Any, Int>,
    val scheduleIndexIdMap: Map<Int, Any>,
    val pageType: PageType,
    val filterId: String?,
    val authState: AuthState?,
    val hasLoaded: Boolean,
    val isTURSFullyFiltered: Boolean,
) {
    /** Whether [other] holds the same rows at the same positions (a position stays valid). */
    fun sameAs(other: SchedulePageViewModel): Boolean = scheduleIndexIdMap == other.scheduleIndexIdMap
}

/** The days and tabs of the schedule screen. */
data class ScheduleDataViewModel(
    val days: List<EventDayViewModel>,
    val pages: List<SchedulePageViewModel>,
)

/** The index of the day in the day selector, or null. */
fun List<EventDayViewModel>.indexFromDay(day: ZonedDateTime?): Int? =
    day?.let { wanted -> indexOfFirst { it.day.toLocalDate() == wanted.toLocalDate() }.takeIf { it >= 0 } }

/** The position of the row [id] in page [pageIndex], or null. */
fun List<SchedulePageViewModel>.scheduleIndexFromId(pageIndex: Int, id: Any?): Int? =
    id?.let { getOrNull(pageIndex)?.scheduleIdIndexMap?.get(it) }

/** The row [id] of page [pageIndex], or null. */
fun List<SchedulePageViewModel>.scheduleViewModelFromId(pageIndex: Int, id: Any?): ScheduleViewModel? =
    id?.let { getOrNull(pageIndex)?.scheduleMap?.get(it) }

/** The row at [scheduleIndex] of page [pageIndex], or null. */
fun List<SchedulePageViewModel>.scheduleViewModelFromIndex(pageIndex: Int, scheduleIndex: Int?): ScheduleViewModel? =
    scheduleIndex?.let { index -> getOrNull(pageIndex)?.let { page -> page.scheduleIndexIdMap[index]?.let { page.scheduleMap[it] } } }
