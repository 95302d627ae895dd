package com.pritelor.library.feature.schedule.api.domain

import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.library.feature.schedule.api.data.model.DataExtensionModel
import com.pritelor.library.feature.schedule.api.data.model.SessionsFilter
import com.pritelor.library.feature.schedule.api.domain.model.Page
import com.pritelor.library.feature.schedule.api.domain.model.PageType
import com.pritelor.library.feature.schedule.api.domain.model.ScheduleItem
import com.pritelor.library.feature.schedule.api.domain.model.ScheduleRecommendation
import com.pritelor.library.feature.schedule.api.domain.model.SessionGroup
import com.pritelor.library.feature.schedule.api.domain.model.TemporalScheduleItem
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableTransformer

/**
 * Adds extra data (data extensions, featured phrases, recommendations, ...) to the items.
 */
interface ExtraDataUseCase : ObservableTransformer<List<TemporalScheduleItem>, List<TemporalScheduleItem>>

/**
 * One source of extra data: for the given items, the values to add to each item's extra data,
 * keyed by item and then by extra-data key.
 */
interface ExtraDataSource {
    fun getExtraData(items: List<TemporalScheduleItem>): Observable<Map<ObjectIdentifier, Map<String, Any>>>
}

/**
 * Turns a data extension value into the extra-data value stored under its key; null drops it.
 */
interface DataExtensionUseCase {
    fun transform(model: DataExtensionModel): Any?
}

/**
 * Sessions matching a [SessionsFilter].
 */
interface FilteredSessionsUseCase {
    fun getFilteredSessions(filter: SessionsFilter): Observable<List<TemporalScheduleItem>>
}

/**
 * Picks the items a schedule list shows; items hidden by filters may stay as filtered items.
 */
interface ScheduleListFilter : ObservableTransformer<List<TemporalScheduleItem>, List<ScheduleItem>> {
    /** The id of the filters this list uses, if any. */
    val filterId: String? get() = null
}

/**
 * Groups a list's items into sections.
 */
interface ScheduleListGrouper : ObservableTransformer<List<ScheduleItem>, Map<SessionGroup, List<ScheduleItem>>>

/**
 * One tab of the schedule screen: builds its [Page] from all items.
 */
interface PageUseCase : ObservableTransformer<List<TemporalScheduleItem>, Page> {
    val pageType: PageType
    val tabTitle: String
}

/**
 * The tabs of the schedule screen.
 */
interface PagesUseCase : ObservableTransformer<List<TemporalScheduleItem>, List<Page>> {
    val pageUseCases: List<PageUseCase>
}

/**
 * The attendee's recommended sessions, keyed by session.
 */
interface ScheduleRecommendationsUseCase {
    fun getSessionRecommendations(): Observable<Map<ObjectIdentifier, ScheduleRecommendation>>
}
