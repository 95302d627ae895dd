/*
 * Merges two streams into extra data keyed by session id: the featured sessions and, when a
 * recommendations use case is given, the session recommendations. A source that fails contributes
 * an empty map instead of ending the stream.
 */
package com.pritelor.library.feature.recommendations

import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.library.feature.schedule.api.domain.ExtraDataSource
import com.pritelor.library.feature.schedule.api.domain.ScheduleRecommendationsUseCase
import com.pritelor.library.feature.schedule.api.domain.model.TemporalScheduleItem
import com.pritelor.library.feature.schedule.domain.FeaturedSessionsUseCase
import io.reactivex.rxjava3.core.Observable

/**
 * Marks highlighted sessions: featured ones get their phrase under "featured", recommended ones
 * their recommendation under "recommendation".
 */
open class HighlightedSessionsExtraDataSource(
    protected val recommendationsUseCase: ScheduleRecommendationsUseCase?,
    protected val featuredSessionsUseCase: FeaturedSessionsUseCase,
) : ExtraDataSource {

    override fun getExtraData(items: List<TemporalScheduleItem>): Observable<Map<ObjectIdentifier, Map<String, Any>>> {
        // A featured session without a phrase maps to an empty string.
        val featured = featuredSessionsUseCase.getFeaturedSessions()
            .map { list -> list.associate { it.id to (it.phrase ?: "") } }
            .onErrorReturnItem(emptyMap())
        // Without a recommendations use case this is one empty map, so combineLatest still emits.
        val recommended = recommendationsUseCase?.getSessionRecommendations()?.onErrorReturnItem(emptyMap())
            ?: Observable.just(emptyMap())
        // Emits once both sides have emitted, then again on each new emission from either side.
        return Observable.combineLatest(featured, recommended) { featuredMap, recommendedMap ->
            val result = mutableMapOf<ObjectIdentifier, MutableMap<String, Any>>()
            // Example: featured {A: "New"} and recommended {A: r, B: s} give A both keys and B
            // only recommendation.
            featuredMap.forEach { (id, phrase) -> result.getOrPut(id) { mutableMapOf() }[FEATURED] = phrase }
            recommendedMap.forEach { (id, recommendation) -> result.getOrPut(id) { mutableMapOf() }[RECOMMENDATION] = recommendation }
            result as Map<ObjectIdentifier, Map<String, Any>>
        }
    }

    companion object {
        const val FEATURED = "featured"
        const val RECOMMENDATION = "recommendation"
    }
}
