/*
 * Turns each emitted list of schedule items into an ordered map of sections for the today screen.
 * On each emission it reads the injected clock, builds today and tomorrow groups, sorts items into
 * them by calendar date, and drops everything else. It then removes empty sections. If both
 * sections are empty, the map holds only a placeholder item.
 */
package com.pritelor.library.feature.today.domain

import com.pritelor.library.feature.schedule.api.domain.ScheduleListGrouper
import com.pritelor.library.feature.schedule.api.domain.model.FilteredScheduleItem
import com.pritelor.library.feature.schedule.api.domain.model.ScheduleItem
import com.pritelor.library.feature.schedule.api.domain.model.SessionGroup
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import java.time.ZonedDateTime
import java.time.temporal.ChronoUnit

class TodaySessionListGrouper(
    private val semantics: TodaySemantics,
    private val now: () -> ZonedDateTime
) : ScheduleListGrouper {

    /**
     * Each header is fetched from semantics on first use and then reused for the grouper's
     * lifetime.
     */
    private val todayTitle: String by lazy { semantics.todayListSectionToday() }
    private val tomorrowTitle: String by lazy { semantics.todayListSectionTomorrow() }
    private val upcomingTitle: String by lazy { semantics.todayListSectionUpcomingSessions() }

    override fun apply(upstream: Observable<List<ScheduleItem>>): ObservableSource<Map<SessionGroup, List<ScheduleItem>>> {
        return upstream.map { sessions ->
            val current = now()
            val currentDay = current.truncatedTo(ChronoUnit.DAYS)
            // Both values are midnight of their local day in the clock's zone; for example, 23:30
            // now gives this midnight and the next one.
            val tomorrowDay = current.plusDays(1).truncatedTo(ChronoUnit.DAYS)

            val todayGroup = TodaySessionListGroup(todayTitle, currentDay)
            val tomorrowGroup = TodaySessionListGroup(tomorrowTitle, tomorrowDay)

            // mutableMapOf keeps insertion order, so consumers see today before tomorrow.
            val grouping = mutableMapOf<SessionGroup, MutableList<ScheduleItem>>(
                todayGroup to mutableListOf(),
                tomorrowGroup to mutableListOf()
            )

            sessions.forEach { session ->
                if (session is FilteredScheduleItem) {
                    return@forEach
                }

                // Matching uses the local date, so the time of day is ignored. Items with a null
                // day or another date match no branch and are dropped.
                when (session.day?.toLocalDate()) {
                    currentDay.toLocalDate() -> grouping[todayGroup]?.add(session)
                    tomorrowDay.toLocalDate() -> grouping[tomorrowGroup]?.add(session)
                }
            }

            val dumpToday = grouping[todayGroup]?.isEmpty() ?: true
            val dumpTomorrow = grouping[tomorrowGroup]?.isEmpty() ?: true

            if (dumpToday) {
                grouping.remove(todayGroup)
            }

            if (dumpTomorrow) {
                grouping.remove(tomorrowGroup)
            }

            // Nothing today or tomorrow: show a single placeholder entry instead
            if (dumpToday && dumpTomorrow) {
                // Both groups were removed above, so this is the map's only entry, keyed by the
                // today group but titled with the upcoming-sessions text.
                grouping[todayGroup] = mutableListOf(
                    TodaySessionListEmpty(upcomingTitle, currentDay)
                )
            }

            grouping
        }
    }
}
