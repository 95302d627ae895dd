package com.pritelor.library.feature.schedule.view.model.position

import com.pritelor.library.feature.schedule.view.model.DaySectionViewModel
import com.pritelor.library.feature.schedule.view.model.ScheduleEmptyDayViewModel
import com.pritelor.library.feature.schedule.view.model.SchedulePageViewModel
import com.pritelor.library.feature.schedule.view.model.ScheduleViewModel
import com.pritelor.library.feature.schedule.view.model.TemporalItemViewModel
import java.time.ZonedDateTime
import java.time.temporal.ChronoUnit

/**
 * Picks what a schedule page should scroll to relative to now: an item id, a day, NoId or
 * NoIdBeforeOrAfterCase, so callers must check the result type.
 */
open class NextPositionIdsGenerator(protected val now: ZonedDateTime) {

    /**
     * Start of the current day in now's zone; day sections are compared against this, so 23:59 and
     * 00:00 of the same date match.
     */
    protected val today: ZonedDateTime = now.truncatedTo(ChronoUnit.DAYS)
    /**
     * Minute precision, so an item starting at 10:30 still counts as upcoming when now is
     * 10:30:45.
     */
    protected val todayMinutes: ZonedDateTime = now.truncatedTo(ChronoUnit.MINUTES)

    /**
     * An explicit update naming a day other than today wins without scanning the page; a null
     * update or today falls through to calculation.
     */
    open fun generate(pageViewModel: SchedulePageViewModel, positionUpdate: PositionViewModel?): Any {
        /// CHECK BEFORE CALCULATE
        // is update explicit and contains correct day id?
        positionUpdate?.day?.let { positionDay -> if (!positionDay.isEqual(today)) return positionDay }

        /// CALCULATE MATCHING ELEMENTS
        //-- init
        val viewModels = pageViewModel.scheduleMap.values.toList()
        val planningTemporalViewModels = mutableListOf<ScheduleViewModel>()
        var todayMatch: ScheduleViewModel? = null
        var lastBeforeTodayMatch: ScheduleViewModel? = null
        var nextAfterTodayMatch: ScheduleViewModel? = null
        var lastBeforeNextTodayMatch: ScheduleViewModel? = null
        var startPlanning = false

        viewModels.forEachIndexed { i, viewModel ->
            //-- start planning on first element after today inclusive.
            when (viewModel) {
                is DaySectionViewModel -> {
                    // Planning starts strictly after today; today's own section does not start it,
                    // only its items that have not yet started.
                    if (viewModel.day.isAfter(today)) startPlanning = true
                }
                is TemporalItemViewModel -> {
                    // Items with a null start never start planning, since the comparison is then
                    // null, not false.
                    if (viewModel.timeStart?.isBefore(todayMinutes) == false) startPlanning = true
                }
            }

            //-- collect elements
            when (viewModel) {
                is DaySectionViewModel -> {
                    //-- collect today and the first day section.
                    if (viewModel.day.isEqual(today)) todayMatch = viewModel
                    // Holds the first day section seen, whatever its date; despite the name it is
                    // never replaced.
                    if (lastBeforeTodayMatch == null) lastBeforeTodayMatch = viewModel

                    //-- collect first day after today.
                    if (nextAfterTodayMatch == null) {
                        if (viewModel.day.isAfter(today)) nextAfterTodayMatch = viewModel
                    }

                    //-- collect first day from today on.
                    if (lastBeforeNextTodayMatch == null) {
                        // Days with an empty-day item right after them are passed over, so a later
                        // day with content can be chosen.
                        if (!viewModel.day.isBefore(today)) {
                            // skip a day directly followed by an empty-day item
                            if (!(viewModels.size > i + 1 && viewModels[i + 1] is ScheduleEmptyDayViewModel)) {
                                lastBeforeNextTodayMatch = viewModel
                            }
                        }
                    }
                }
                is TemporalItemViewModel -> {
                    if (startPlanning) {
                        // upcoming or started
                        if (viewModel.timeStart?.isBefore(todayMinutes) == false) {
                            // Items are kept in page order, so the later firstOrNull finds the
                            // earliest one that starts in or after the current minute.
                            planningTemporalViewModels += viewModel
                        }
                    } else if (planningTemporalViewModels.isEmpty()) {
                    }
                }
            }
        }


        /// CALCULATE NEXT MATCHING ELEMENT
        val nextId = when {
            // Today exists but only empty days from today on, so stay on today.
            lastBeforeNextTodayMatch == null && todayMatch != null -> {
                // sit on today in case we don't find a follower
                return (todayMatch as DaySectionViewModel).day ?: NoId
            }
            // No day section means nothing to anchor on.
            lastBeforeTodayMatch == null -> return NoId // case when there is no day section at all
            else -> {
                when {
                    lastBeforeNextTodayMatch == null && nextAfterTodayMatch != null -> {
                        // sit on next day in case we don't find a follower
                        return (nextAfterTodayMatch as DaySectionViewModel).day ?: NoId
                    }
                    // Every day is before today, or after it but empty.
                    lastBeforeNextTodayMatch == null -> return NoIdBeforeOrAfterCase
                    else -> {
                        when {
                            // case first day section is after today
                            (lastBeforeTodayMatch as DaySectionViewModel).day?.isAfter(today) == true -> return NoIdBeforeOrAfterCase
                            // case last matching day is after current one
                            (lastBeforeNextTodayMatch as DaySectionViewModel).day?.isAfter(today) == true
                            -> return (lastBeforeNextTodayMatch as DaySectionViewModel).day ?: NoId
                            // case last matching date is today
                            (lastBeforeNextTodayMatch as DaySectionViewModel).day?.isEqual(today) == true
                            -> {
                                // take following temporal item, or next day if none.
                                planningTemporalViewModels.filterIsInstance<TemporalItemViewModel>()
                                    .firstOrNull { it.timeStart?.isBefore(todayMinutes) == false }
                                    ?.id
                                    ?: (nextAfterTodayMatch as DaySectionViewModel?)?.day
                                    ?: NoId
                            }
                            else -> NoId
                        }
                    }
                }


            }
        }
        // Only reached from the today case: an item id, the next day, or NoId.
        return nextId
    }

    object NoId

    object NoIdBeforeOrAfterCase
}
