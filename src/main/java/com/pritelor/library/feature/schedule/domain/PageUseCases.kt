/*
 * Builds the schedule tabs from one stream of temporal items. Each tab's use case sends the items
 * through three steps and wraps the result in a Page. The first step is a filter: it either keeps
 * every item and wraps the rejected ones as filtered, or keeps only the items on the attendee's
 * agenda. The second is an augmenter that can insert gap items, and the third is a grouper that
 * turns the list into an ordered map of groups. Filtering runs again whenever either the items or
 * the filter values emit, because the two streams are combined. DefaultPagesUseCase shares one
 * upstream among all tabs and emits all their pages together.
 */
package com.pritelor.library.feature.schedule.domain

import com.pritelor.actions.api.ActionActivePredicate
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.model.ObjectType
import com.pritelor.library.feature.filters.domain.FiltersUseCase
import com.pritelor.library.feature.schedule.api.domain.PageUseCase
import com.pritelor.library.feature.schedule.api.domain.PagesUseCase
import com.pritelor.library.feature.schedule.api.domain.ScheduleListFilter
import com.pritelor.library.feature.schedule.api.domain.ScheduleListGrouper
import com.pritelor.library.feature.schedule.api.domain.model.AuthState
import com.pritelor.library.feature.schedule.api.domain.model.DefaultFilteredScheduleItem
import com.pritelor.library.feature.schedule.api.domain.model.FilteredScheduleItem
import com.pritelor.library.feature.schedule.api.domain.model.Page
import com.pritelor.library.feature.schedule.api.domain.model.PageType
import com.pritelor.library.feature.schedule.api.domain.model.ScheduleItem
import com.pritelor.library.feature.schedule.api.domain.model.SessionGroup
import com.pritelor.library.feature.schedule.api.domain.model.TemporalScheduleItem
import com.pritelor.library.feature.schedule.config.ScheduleConfig
import com.pritelor.library.feature.schedule.domain.model.DaySessionGroup
import com.pritelor.library.feature.schedule.domain.model.DefaultScheduleGapItem
import com.pritelor.library.feature.schedule.domain.model.IndividualSessionGroup
import com.pritelor.library.feature.schedule.domain.model.TbaSessionGroup
import com.pritelor.library.feature.schedule.filters.SessionFiltersUseCase
import com.pritelor.actions.api.model.ActionCloneable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.core.ObservableTransformer
import java.time.Duration
import java.time.temporal.ChronoUnit

/**
 * Adds items (sponsors, gaps, ...) to a list before it is grouped.
 */
interface ScheduleListAugmenter : ObservableTransformer<List<ScheduleItem>, List<ScheduleItem>>

/**
 * Keeps every item, marking the ones the filters reject as filtered.
 */
open class DefaultScheduleListFilter(
    protected val filtersUseCase: FiltersUseCase
) : ScheduleListFilter {
    /**
     * Same id as the filters use case; it is passed on to each Page built from this filter.
     */
    override val filterId: String get() = filtersUseCase.filterId

    /**
     * Emits once both the items and the filter values have emitted, and again on each new emission
     * of either; the predicate is rebuilt from the latest values every time.
     */
    override fun apply(upstream: Observable<List<TemporalScheduleItem>>): ObservableSource<List<ScheduleItem>> =
        Observable.combineLatest(upstream, filtersUseCase.values()) { items, values ->
            val passes = filtersUseCase.filterPredicate(values)
            // The list keeps its order and size, because an item that fails the predicate is
            // wrapped rather than dropped. Later steps still see it: for example, the gap
            // augmenter copies wrapped items but never builds gaps around them.
            items.map { item ->
                if (ScheduleItemFilterable(item).passes()) item else DefaultFilteredScheduleItem(item)
            }
        }
}

/**
 * Keeps the items the attendee has acted on (favorited, registered, ...: any action whose
 * predicate says it is active), then applies the filters if given.
 */
open class MyAgendaScheduleListFilter(
    protected val visibleActions: Set<ActionActivePredicate>,
    protected val filtersUseCase: FiltersUseCase? = null
) : ScheduleListFilter {
    /**
     * Null when no filters are given, and that null reaches the page unchanged.
     */
    override val filterId: String? get() = filtersUseCase?.filterId

    protected open fun isInAgenda(item: TemporalScheduleItem): Boolean {
        // An item that doesn't carry actions is never in the agenda.
        val actions = (item as? ActionCloneable)?.actions ?: return false
        // An item is in the agenda when at least one predicate finds its action type among the
        // item's actions and reports that action active; a missing action counts as inactive.
        return visibleActions.any { predicate ->
            actions[predicate.actionType]?.let { predicate.function(it) } ?: false
        }
    }

    override fun apply(upstream: Observable<List<TemporalScheduleItem>>): ObservableSource<List<ScheduleItem>> {
        // Items that are not on the agenda are dropped here, unlike in the filter step, which only
        // wraps them.
        val agenda = upstream.map { items -> items.filter(::isInAgenda) }
        // Without filters, the agenda items are only widened to the ScheduleItem list type.
        val filters = filtersUseCase ?: return agenda.map { it }
        // With filters, the agenda list goes through the same wrapping filter as the Schedule tab.
        return agenda.compose(DefaultScheduleListFilter(filters))
    }
}

/** Groups items by day, in day order; items without a day go last. */
open class ScheduleListGrouperByDay : ScheduleListGrouper {
    /**
     * Each day is truncated to midnight, so items of the same date share one DaySessionGroup key,
     * which is equal by value as a data class.
     */
    override fun apply(upstream: Observable<List<ScheduleItem>>): ObservableSource<Map<SessionGroup, List<ScheduleItem>>> =
        upstream.map { items ->
            val grouped = items.groupBy<ScheduleItem, SessionGroup> { item ->
                item.day?.let { DaySessionGroup(it.truncatedTo(ChronoUnit.DAYS)) } ?: TbaSessionGroup
            }
            // groupBy keeps the order of first appearance. The stable sort then orders the days by
            // epoch millis, giving the TBA group Long.MAX_VALUE so it goes last, and toMap keeps
            // that order. For example, items on day 3, with no day, and on day 2 give the groups
            // day 2, day 3, TBA.
            grouped.toList()
                .sortedWith(compareBy { (group, _) -> (group as? DaySessionGroup)?.day?.toInstant()?.toEpochMilli() ?: Long.MAX_VALUE })
                .toMap()
        }
}

/** One group per item, in list order. */
open class ScheduleListGrouperByIndividual :
    ObservableTransformer<List<TemporalScheduleItem>, Map<SessionGroup, List<ScheduleItem>>> {
    /**
     * Each item gets its own group keyed by the item itself; equal items produce the same key, and
     * associate keeps the last one's entry.
     */
    override fun apply(upstream: Observable<List<TemporalScheduleItem>>): ObservableSource<Map<SessionGroup, List<ScheduleItem>>> =
        upstream.map { items -> items.associate<ScheduleItem, SessionGroup, List<ScheduleItem>> { IndividualSessionGroup(it) to listOf(it) } }
}

/**
 * Adds a gap item between two consecutive shown items of the same day that are at least the
 * configured minimum apart; the gap counts the sessions of [sessionsFilter] starting in it.
 */
open class ScheduleGapListAugmenter(
    protected val config: ScheduleConfig,
    protected val sessionsFilter: SessionFiltersUseCase
) : ScheduleListAugmenter {
    override fun apply(upstream: Observable<List<ScheduleItem>>): ObservableSource<List<ScheduleItem>> {
        // A minimum of zero or less turns gaps off, and the list stream passes through untouched.
        val minimum = config.minimumGapMinutes()
        if (minimum <= 0) return upstream
        // Needs both the shown list and every item from sessionsFilter; gap counts use the latter,
        // so sessions hidden from the list are still counted.
        return Observable.combineLatest(upstream, sessionsFilter.items()) { list, allSessions ->
            addGaps(list, allSessions, Duration.ofMinutes(minimum.toLong()))
        }
    }

    /**
     * Walks the list once, copying each item and inserting a gap just before a shown temporal item
     * when the free time since the previous one reaches the minimum. Wrapped items and
     * non-temporal items are copied, but they never start or end a gap.
     */
    protected open fun addGaps(
        list: List<ScheduleItem>,
        allSessions: List<TemporalScheduleItem>,
        minimum: Duration
    ): List<ScheduleItem> {
        val result = mutableListOf<ScheduleItem>()
        // Holds the shown item with the latest stop time so far on the current day; a gap starts
        // at its stop.
        var previous: TemporalScheduleItem? = null
        list.forEach { item ->
            if (item is TemporalScheduleItem && item !is FilteredScheduleItem) {
                val before = previous
                // Gaps never cross days, and overlapping items give a negative duration, so they
                // get no gap. For example, with a 30 minute minimum, an item ending at 10:00
                // followed by one starting at 11:00 gives a 60 minute gap.
                if (before != null && before.day == item.day &&
                    Duration.between(before.timeStop, item.timeStart) >= minimum
                ) {
                    // Counts each item from sessionsFilter that starts at or after the gap start
                    // and before the gap end, whether or not it is shown.
                    val count = allSessions.count { !it.timeStart.isBefore(before.timeStop) && it.timeStart.isBefore(item.timeStart) }
                    // The id is built from both bounds in epoch seconds, so a gap with the same
                    // bounds keeps the same id across emissions.
                    result += DefaultScheduleGapItem(
                        id = ObjectIdentifier(GAP_OBJECT_TYPE, "${before.timeStop.toEpochSecond()}-${item.timeStart.toEpochSecond()}"),
                        day = item.day,
                        timeStart = before.timeStop,
                        timeStop = item.timeStart,
                        sessionCount = count,
                    )
                }
                // Within a day, previous only moves to an item that stops later. With A from 9:00
                // to 12:00, B from 10:00 to 11:00 and C at 13:00, B doesn't replace A, so the gap
                // before C starts at 12:00, not 11:00.
                if (before == null || item.timeStop.isAfter(before.timeStop) || before.day != item.day) {
                    previous = item
                }
            }
            // The item itself always comes after its gap, if it has one.
            result += item
        }
        return result
    }

    companion object {
        /**
         * Object type used in every gap id.
         */
        val GAP_OBJECT_TYPE = ObjectType("gap")
    }
}

/**
 * The Schedule tab: the filtered items, augmented, grouped.
 */
open class SchedulePageUseCase(
    override val tabTitle: String,
    protected val scheduleListUseCase: ScheduleListFilter,
    protected val augmenter: ScheduleListAugmenter,
    protected val grouper: ScheduleListGrouper,
) : PageUseCase {
    override val pageType: PageType = PageType.Defaults.SCHEDULE

    /**
     * Null here; MyAgendaPageUseCase returns a real state, which the page carries.
     */
    protected open fun authState(): AuthState? = null

    /**
     * The order of steps matters. The filter takes the raw temporal items, and the augmenter
     * relies on the filter's wrapping to skip hidden items. The grouper sees the gaps, so each gap
     * lands in the group of its day.
     */
    override fun apply(upstream: Observable<List<TemporalScheduleItem>>): ObservableSource<Page> =
        upstream.compose(scheduleListUseCase)
            .compose(augmenter)
            .compose(grouper)
            .map { Page(tabTitle, it, pageType, scheduleListUseCase.filterId, authState()) }
}

/**
 * The My Agenda tab; empty until the attendee signs in.
 */
open class MyAgendaPageUseCase(
    tabTitle: String,
    scheduleListUseCase: ScheduleListFilter,
    augmenter: ScheduleListAugmenter,
    grouper: ScheduleListGrouper,
    protected val authUseCase: AuthUseCase,
    protected val config: ScheduleConfig,
) : SchedulePageUseCase(tabTitle, scheduleListUseCase, augmenter, grouper) {
    override val pageType: PageType = PageType.Defaults.MY_AGENDA

    /**
     * Read once for each page emission, so a sign-in only shows up with the next emission from
     * upstream.
     */
    override fun authState(): AuthState = authUseCase.currentAuthState()

    /**
     * Observable.wrap turns the parent's ObservableSource back into an Observable so it can be
     * mapped. Unless the state is authenticated, the page keeps its title, type and filter id but
     * has no groups.
     */
    override fun apply(upstream: Observable<List<TemporalScheduleItem>>): ObservableSource<Page> =
        Observable.wrap(super.apply(upstream)).map { page ->
            if (page.authState == AuthState.AUTHENTICATED) page else page.copy(items = emptyMap())
        }
}

/**
 * All tabs, built from the same items.
 */
open class DefaultPagesUseCase(
    override val pageUseCases: List<PageUseCase>
) : PagesUseCase {
    override fun apply(upstream: Observable<List<TemporalScheduleItem>>): ObservableSource<List<Page>> =
        if (pageUseCases.isEmpty()) {
            // With no tabs, each item emission gives an empty page list; combineLatest over no
            // sources would just complete without a value.
            upstream.map { emptyList() }
        } else {
            // publish subscribes to the upstream once and shares it among the tabs. combineLatest
            // then emits the pages in pageUseCases order once every tab has emitted, and again
            // whenever any tab does. Its combiner receives an array of Any, hence the cast.
            upstream.publish { shared ->
                Observable.combineLatest(pageUseCases.map { shared.compose(it) }) { pages -> pages.map { it as Page } }
            }
        }
}

/**
 * An item as the filters see it: its id and the ids of its session and venue categories.
 */
class ScheduleItemFilterable(val item: TemporalScheduleItem) : com.pritelor.library.feature.filters.api.domain.Filterable {
    override val filterableId: ObjectIdentifier get() = item.id
    /**
     * Computed once when the wrapper is made. Only session items have categories; any other item
     * gets an empty set and so fails every non-empty selection.
     */
    override val filterableCategoryIds: Set<String> =
        (item as? com.pritelor.library.feature.schedule.domain.model.ScheduleSessionItem)
            ?.categoryIds?.map { it.id }?.toSet().orEmpty()
}
