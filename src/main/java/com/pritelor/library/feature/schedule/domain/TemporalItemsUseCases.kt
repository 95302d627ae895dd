/*
 * Gathers the schedule's temporal items from several sources and builds the lists derived from
 * them. Each source reads session rows from the repository and uses a transformer to turn them
 * into items of its own kind and object type, in the event's time zone.
 * DefaultAllTemporalItemsUseCase merges all the sources into one list sorted by start time and
 * then name, and DecoratedTemporalItemsUseCase adds extra data and actions on top. Filtered
 * sessions reuse the merged items by id so they keep their kind, and the day list covers the
 * merged items' days. Categories, category links and featured sessions come straight from the
 * repository as observables.
 */
package com.pritelor.library.feature.schedule.domain

import com.pritelor.actions.integration.domain.ActionsUseCase
import com.pritelor.core.model.CanonicalTypes
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.model.ObjectType
import com.pritelor.library.feature.schedule.api.data.model.Category
import com.pritelor.library.feature.schedule.api.data.model.CategoryLink
import com.pritelor.library.feature.schedule.api.data.model.FeaturedSession
import com.pritelor.library.feature.schedule.api.data.model.Session
import com.pritelor.library.feature.schedule.api.data.model.SessionsFilter
import com.pritelor.library.feature.schedule.api.data.model.SortOrder
import com.pritelor.library.feature.schedule.api.domain.AllTemporalItemsUseCase
import com.pritelor.library.feature.schedule.api.domain.ExtraDataUseCase
import com.pritelor.library.feature.schedule.api.domain.FilteredSessionsUseCase
import com.pritelor.library.feature.schedule.api.domain.model.TemporalScheduleItem
import com.pritelor.library.feature.schedule.config.ScheduleConfig
import com.pritelor.library.feature.schedule.data.ScheduleRepository
import com.pritelor.library.feature.schedule.domain.model.DefaultEventDay
import com.pritelor.library.feature.schedule.domain.model.DefaultScheduleLockedSessionItem
import com.pritelor.library.feature.schedule.domain.model.DefaultSchedulePrivateSessionItem
import com.pritelor.library.feature.schedule.domain.model.DefaultScheduleSessionItem
import com.pritelor.library.feature.schedule.domain.model.EventDay
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.core.ObservableTransformer
import java.time.ZonedDateTime
import java.time.ZoneId
import java.time.temporal.ChronoUnit
import java.util.Locale

/**
 * One source of temporal items (sessions, private sessions, ...).
 */
interface TemporalItemsUseCase {
    fun getTemporalItems(): Observable<List<TemporalScheduleItem>>
}

/**
 * Sorts by start time, then by lowercase name in the default locale, so items that start together
 * are listed by name regardless of case.
 */
private val itemOrder: Comparator<TemporalScheduleItem> =
    compareBy<TemporalScheduleItem>({ it.timeStart }, { it.name.lowercase(Locale.getDefault()) })

/**
 * All items of all sources, in start time order; emits again when any source does.
 */
open class DefaultAllTemporalItemsUseCase(
    protected val useCases: List<TemporalItemsUseCase>
) : AllTemporalItemsUseCase {
    override fun getAllItems(): Observable<List<TemporalScheduleItem>> =
        if (useCases.isEmpty()) {
            // combineLatest over no sources completes without a value, so an empty list is emitted
            // instead.
            Observable.just(emptyList())
        } else {
            // Emits only after every source has emitted once. After that, a new list from any
            // source merges and sorts all of them again. The combiner receives an array of Any,
            // hence the unchecked cast.
            Observable.combineLatest(useCases.map { it.getTemporalItems() }) { lists ->
                lists.flatMap {
                    @Suppress("UNCHECKED_CAST")
                    it as List<TemporalScheduleItem>
                }.sortedWith(itemOrder)
            }
        }
}

/**
 * All items with their extra data and actions added.
 */
open class DecoratedTemporalItemsUseCase(
    protected val allTemporalItemsUseCase: AllTemporalItemsUseCase,
    protected val extraDataUseCase: ExtraDataUseCase,
    protected val actionsUseCaseProvider: () -> ActionsUseCase<TemporalScheduleItem>
) : AllTemporalItemsUseCase {
    /**
     * Extra data is added before actions. The actions use case is taken from the provider on each
     * call, so each chain uses whatever the provider returns at that moment.
     */
    override fun getAllItems(): Observable<List<TemporalScheduleItem>> =
        allTemporalItemsUseCase.getAllItems()
            .compose(extraDataUseCase)
            .compose(actionsUseCaseProvider())
}

/**
 * Turns a session row into a schedule item, in the event's time zone.
 */
open class ScheduleSessionTransformer(protected val eventConfig: ScheduleConfig) {

    /** The event's time zone, the one sessions are shown in. */
    open val zoneId: ZoneId
        get() = eventConfig.zoneId()

    /**
     * The day is the start's date at midnight in the event zone. For example, a start of 23:30 UTC
     * in a UTC+2 zone becomes 01:30 and falls on the next day. objectType() is called here, so
     * subclasses that override it give their own id type.
     */
    open fun transform(session: Session): TemporalScheduleItem {
        // The zone is read from the config on every call.
        val zone = eventConfig.zoneId()
        val start = session.startDate.withZoneSameInstant(zone)
        return DefaultScheduleSessionItem(
            id = ObjectIdentifier(objectType(), session.id),
            title = session.name,
            day = start.truncatedTo(ChronoUnit.DAYS),
            timeStart = start,
            timeStop = session.finishDate.withZoneSameInstant(zone),
            venue = venueName(session.venueId),
            venueId = session.venueId?.let { ObjectIdentifier(CanonicalTypes.VENUE_OBJECT_TYPE, it) },
            categoryIds = session.tags,
            pictureUrl = session.pictureURL,
            subtitle = session.subtitle,
            timeDisplay = session.timeDisplay,
        )
    }

    protected open fun objectType(): ObjectType = CanonicalTypes.SESSION_OBJECT_TYPE

    /**
     * Only ids that parse as numbers are looked up; a failed lookup gives no venue name instead of
     * an error.
     */
    protected open fun venueName(venueId: String?): String? =
        venueId?.toLongOrNull()?.let {
            try {
                com.selbero.azimov.model.Venue(it).name()
            } catch (e: Exception) {
                null
            }
        }
}

open class SchedulePrivateSessionTransformer(eventConfig: ScheduleConfig) : ScheduleSessionTransformer(eventConfig) {
    override fun transform(session: Session): TemporalScheduleItem =
        (super.transform(session) as DefaultScheduleSessionItem).run {
            DefaultSchedulePrivateSessionItem(
                id, title, day, timeStart, timeStop, venue, venueId, categoryIds,
                pictureUrl = pictureUrl, subtitle = subtitle, timeDisplay = timeDisplay
            )
        }

    override fun objectType(): ObjectType = CanonicalTypes.PRIVATE_SESSION_OBJECT_TYPE
}

open class ScheduleLockedSessionTransformer(eventConfig: ScheduleConfig) : ScheduleSessionTransformer(eventConfig) {
    override fun transform(session: Session): TemporalScheduleItem =
        (super.transform(session) as DefaultScheduleSessionItem).run {
            DefaultScheduleLockedSessionItem(
                id, title, day, timeStart, timeStop, venue, venueId, categoryIds,
                pictureUrl = pictureUrl, subtitle = subtitle, timeDisplay = timeDisplay
            )
        }

    override fun objectType(): ObjectType = CanonicalTypes.LOCKED_SESSION_OBJECT_TYPE
}

/** The regular sessions. */
open class AllSessionUseCase(
    protected val repository: ScheduleRepository,
    protected val transformer: ScheduleSessionTransformer
) : TemporalItemsUseCase {
    /**
     * Each list of rows from the repository becomes a list of session items, and the repository
     * result is converted to an Observable.
     */
    override fun getTemporalItems(): Observable<List<TemporalScheduleItem>> =
        repository.getAllSessions().map { list -> list.map(transformer::transform) }.toObservable()
}

/** The private sessions. */
open class PrivateSessionUseCase(
    protected val repository: ScheduleRepository,
    protected val transformer: SchedulePrivateSessionTransformer
) : TemporalItemsUseCase {
    /**
     * Same as the regular sessions, but through the private transformer.
     */
    override fun getTemporalItems(): Observable<List<TemporalScheduleItem>> =
        repository.getPrivateSessions().map { list -> list.map(transformer::transform) }.toObservable()
}

/** The locked sessions. */
open class LockedSessionUseCase(
    protected val repository: ScheduleRepository,
    protected val transformer: ScheduleLockedSessionTransformer
) : TemporalItemsUseCase {
    /**
     * Same as the regular sessions, but through the locked transformer.
     */
    override fun getTemporalItems(): Observable<List<TemporalScheduleItem>> =
        repository.getLockedSessions().map { list -> list.map(transformer::transform) }.toObservable()
}

/**
 * The sessions of a [SessionsFilter], taken from the items of all sources (so private and locked
 * sessions keep their kind), in time or name order.
 */
open class DefaultFilteredSessionsUseCase(
    protected val repository: ScheduleRepository,
    protected val transformer: ScheduleSessionTransformer,
    protected val temporalItemsUseCases: List<TemporalItemsUseCase>
) : FilteredSessionsUseCase {
    override fun getFilteredSessions(filter: SessionsFilter): Observable<List<TemporalScheduleItem>> {
        // The combined result emits only after both the filter's rows and the merged items have
        // emitted.
        val filtered = repository.getFilteredSessions(filter).toObservable()
        // Each call builds a new merge of all sources, so private and locked sessions are found
        // here with their own kind.
        val all = DefaultAllTemporalItemsUseCase(temporalItemsUseCases).getAllItems()
        return Observable.combineLatest(filtered, all) { sessions, allItems ->
            val byId = allItems.associateBy { it.id.id }
            // A row not found among the source items falls back to a plain session item from the
            // transformer.
            val items = sessions.map { byId[it.id] ?: transformer.transform(it) }
            // ALPHA sorts by lowercase name only; every other order uses start time, then name.
            when (filter.sortOrder) {
                SortOrder.ALPHA -> items.sortedBy { it.name.lowercase(Locale.getDefault()) }
                else -> items.sortedWith(itemOrder)
            }
        }
    }
}

/**
 * The days of the event, from the first item's day to the last one's, each marked with whether
 * it has items.
 */
interface AllDaysUseCase : ObservableTransformer<List<TemporalScheduleItem>, List<EventDay>>

open class DefaultAllDaysUseCase : AllDaysUseCase {
    override fun apply(upstream: Observable<List<TemporalScheduleItem>>): ObservableSource<List<EventDay>> =
        upstream.map { items -> days(items) }

    protected open fun days(items: List<TemporalScheduleItem>): List<EventDay> {
        if (items.isEmpty()) return emptyList()
        // Days are compared as ZonedDateTime values, so a day matches only when its zone and
        // offset equal those of the item days.
        val itemDays = items.map { it.day.truncatedTo(ChronoUnit.DAYS) }.toSet()
        // Both are non-null because the list is non-empty.
        val first = itemDays.minOrNull()!!
        val last = itemDays.maxOrNull()!!
        val days = mutableListOf<EventDay>()
        var day: ZonedDateTime = first
        // The range includes the last day, and days in between with no items are still listed. For
        // example, items on Monday and Wednesday give Monday (true), Tuesday (false) and Wednesday
        // (true).
        while (!day.isAfter(last)) {
            days += DefaultEventDay(day, day in itemDays)
            // plusDays keeps the local midnight in the event zone, so each step stays at the start
            // of a day.
            day = day.plusDays(1)
        }
        return days
    }
}

/** The session categories shown in filters. */
open class AllSessionCategoriesUseCase(protected val repository: ScheduleRepository) {
    open fun getCategories(): Observable<List<Category>> = repository.getSessionCategories().toObservable()
}

/** The venue categories shown in filters. */
open class AllVenueCategoriesUseCase(protected val repository: ScheduleRepository) {
    open fun getCategories(): Observable<List<Category>> = repository.getVenueCategories().toObservable()
}

/** The links of sessions to their (session and venue) categories. */
interface AllCategoryLinksUseCase {
    fun getSessionCategoryLinks(): Observable<List<CategoryLink>>
    fun getVenueCategoryLinks(): Observable<List<CategoryLink>>
}

open class DefaultAllCategoryLinksUseCase(protected val repository: ScheduleRepository) : AllCategoryLinksUseCase {
    /**
     * Both link lists come straight from the repository, converted to observables.
     */
    override fun getSessionCategoryLinks(): Observable<List<CategoryLink>> =
        repository.getAllSessionCategoryLinks().toObservable()

    override fun getVenueCategoryLinks(): Observable<List<CategoryLink>> =
        repository.getAllVenueCategoryLinks().toObservable()
}

/**
 * The featured sessions with their featured phrase.
 */
interface FeaturedSessionsUseCase {
    fun getFeaturedSessions(): Observable<List<FeaturedSession>>
}

open class DefaultFeaturedSessionsUseCase(
    protected val repository: ScheduleRepository,
    protected val featuredPhraseKey: String = FEATURED_PHRASE_KEY,
) : FeaturedSessionsUseCase {
    /**
     * The phrase key is passed to the repository along with the query; FEATURED_PHRASE_KEY is used
     * unless another key is given.
     */
    override fun getFeaturedSessions(): Observable<List<FeaturedSession>> =
        repository.getFeaturedSessions(featuredPhraseKey).toObservable()

    companion object {
        const val FEATURED_PHRASE_KEY = "featured"
    }
}
