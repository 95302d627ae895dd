/*
 * Builds the Discover screen's session rows from schedule data, wrapping RxJava pipelines as
 * Kotlin flows. Both use cases read schedule items, pass them through the extra-data and actions
 * transformers with compose, and finish with toDiscoverSessionViewModels, which puts each item
 * under a section for its day. The featured use case combines the featured sessions with the
 * locked-session ids, so the list is rebuilt whenever either source emits. The up-next use case
 * narrows all temporal items to one day in the event's zone. The two pipelines apply their compose
 * steps in different orders, as noted at each one.
 */
package com.pritelor.library.feature.discover.domain

import com.pritelor.actions.api.model.ActionCloneable
import com.pritelor.actions.integration.domain.ActionsUseCase
import com.pritelor.library.feature.schedule.api.data.model.SessionsFilter
import com.pritelor.library.feature.schedule.api.data.model.SortOrder
import com.pritelor.library.feature.schedule.api.domain.AllTemporalItemsUseCase
import com.pritelor.library.feature.schedule.api.domain.ExtraDataUseCase
import com.pritelor.library.feature.schedule.api.domain.ScheduleListFilter
import com.pritelor.library.feature.schedule.api.domain.model.ScheduleItem
import com.pritelor.library.feature.schedule.api.domain.model.TemporalScheduleItem
import com.pritelor.library.feature.schedule.config.ScheduleConfig
import com.pritelor.library.feature.schedule.data.ScheduleRepository
import com.pritelor.library.feature.schedule.domain.ScheduleLockedSessionTransformer
import com.pritelor.library.feature.schedule.domain.ScheduleSessionTransformer
import com.pritelor.library.feature.schedule.domain.model.DefaultScheduleLockedSessionItem
import com.pritelor.library.feature.schedule.domain.model.DefaultScheduleSessionItem
import com.pritelor.library.feature.schedule.view.LockedSessionViewModelTransformer
import com.pritelor.library.feature.schedule.view.SessionViewModelTransformer
import com.pritelor.library.feature.schedule.view.model.DaySectionViewModel
import com.pritelor.library.feature.schedule.view.model.ScheduleViewModel
import io.reactivex.rxjava3.core.Observable
import java.time.ZonedDateTime
import java.time.temporal.ChronoUnit
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.rx3.asFlow

/**
 * Session and locked-session items as Discover rows, each under its day's section, with its actions.
 */
internal fun List<ScheduleItem>.toDiscoverSessionViewModels(): List<ScheduleViewModel> {
    // Both transformers are created once per call and reused for every item in the list.
    val sessionTransformer = SessionViewModelTransformer()
    val lockedTransformer = LockedSessionViewModelTransformer()
    return mapNotNull { item ->
        val actions = (item as? ActionCloneable)?.actions
        // An item with no day is dropped, because a row needs a day section. The output can
        // therefore be shorter than the input.
        val section = DaySectionViewModel(item.day ?: return@mapNotNull null)
        // Only the two default item classes become rows, checked in this order; any other item
        // type is dropped.
        when (item) {
            is DefaultScheduleLockedSessionItem -> lockedTransformer.transform(item, section, actions)
            is DefaultScheduleSessionItem -> sessionTransformer.transform(item, section, actions)
            else -> null
        }
    }
}

/**
 * The featured sessions not yet over at [date], in time order, at most count; locked sessions
 * are shown as locked. Extra data (featured phrases, ...) and actions are added before the rows
 * are built.
 */
open class DefaultGetDiscoverFeaturedSessionsUseCase(
    protected val scheduleRepository: ScheduleRepository,
    protected val scheduleSessionTransformer: ScheduleSessionTransformer,
    protected val scheduleExtraDataUseCase: ExtraDataUseCase,
    protected val scheduleActionUseCase: ActionsUseCase<TemporalScheduleItem>,
    protected val scheduleLockedSessionTransformer: ScheduleLockedSessionTransformer,
) : GetDiscoverFeaturedSessionsUseCase {

    override fun getFeaturedSessions(count: Int, date: ZonedDateTime): Flow<List<ScheduleViewModel>> {
        // The query has no start bound and no category restriction. It passes date as timeStop and
        // count as maxSessions, sorted by time; the repository decides what these bounds mean.
        val filter = SessionsFilter(
            timeStart = null,
            timeStop = date,
            categoryIds = null,
            maxSessions = count,
            sortOrder = SortOrder.TIME,
        )
        // combineLatest waits until both sources have emitted, then emits again whenever either
        // one changes. Locking or unlocking a session therefore rebuilds the whole list. The
        // locked sessions are reduced to a set of ids for the membership test.
        return Observable.combineLatest(
            scheduleRepository.getFeaturedSessionsWithLimit(filter).toObservable(),
            scheduleRepository.getLockedSessions().toObservable().map { locked -> locked.map { it.id }.toSet() }
        ) { sessions, lockedIds ->
            sessions.map {
                // Example: sessions A and B with locked ids {B} give A built by the session
                // transformer and B built by the locked transformer.
                if (it.id in lockedIds) scheduleLockedSessionTransformer.transform(it)
                else scheduleSessionTransformer.transform(it)
            }
        }
            .compose(scheduleExtraDataUseCase)
            .compose(scheduleActionUseCase)
            .map { items -> items.toDiscoverSessionViewModels() }
            .asFlow()
    }
}

/**
 * The attendee's agenda sessions of the timeframe's day (today or tomorrow, from [date] in the
 * event's zone) not yet over at [date], at most count.
 */
open class DefaultGetDiscoverUpNextSessionsUseCase(
    protected val eventConfig: ScheduleConfig,
    protected val temporalItemsUseCase: AllTemporalItemsUseCase,
    protected val upNextFilter: ScheduleListFilter,
    protected val scheduleExtraDataUseCase: ExtraDataUseCase,
    protected val scheduleActionUseCase: ActionsUseCase<TemporalScheduleItem>,
) : GetDiscoverUpNextSessionsUseCase {

    override fun getSessions(timeframe: TimeframeType, count: Int, date: ZonedDateTime): Flow<UpNextSessions> {
        // Converting to the event's zone makes "today" the event's calendar day, not the device's.
        // Example: 23:30 in UTC with the event at UTC+2 becomes 01:30 of the next day, so TODAY is
        // that next day.
        val now = date.withZoneSameInstant(eventConfig.zoneId())
        val day = when (timeframe) {
            // Truncating to days gives midnight of the current day in the event's zone.
            TimeframeType.TODAY -> now.truncatedTo(ChronoUnit.DAYS)
            // TOMORROW is the same midnight plus one day.
            TimeframeType.TOMORROW -> now.truncatedTo(ChronoUnit.DAYS).plusDays(1)
        }
        // Actions are applied before upNextFilter and the day filter. Extra data is added only
        // after take(count), so it is built just for the items that are kept.
        return temporalItemsUseCase.getAllItems()
            .compose(scheduleActionUseCase)
            .compose(upNextFilter)
            .map { items ->
                items.filterIsInstance<TemporalScheduleItem>().filter {
                    // A session is kept when it ends strictly after now, so one in progress still
                    // counts, and its start, moved to the day's zone and truncated, is the chosen
                    // midnight. Example: at 14:00, a 13:00–15:00 session today is kept and a
                    // 09:00–10:00 one is dropped. take(count) keeps the first count items in
                    // stream order.
                    it.timeStop.isAfter(now) &&
                        it.timeStart.withZoneSameInstant(day.zone).truncatedTo(ChronoUnit.DAYS).isEqual(day)
                }.take(count)
            }
            .compose(scheduleExtraDataUseCase)
            .map { items -> UpNextSessions(items.toDiscoverSessionViewModels()) }
            .asFlow()
    }
}
