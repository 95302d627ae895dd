package com.pritelor.library.feature.discover.domain

import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.library.feature.recommendations.HighlightedSessionsExtraDataSource
import com.pritelor.library.feature.schedule.api.domain.ExtraDataSource
import com.pritelor.library.feature.schedule.api.domain.ScheduleRecommendationsUseCase
import com.pritelor.library.feature.schedule.api.domain.model.TemporalScheduleItem
import com.pritelor.library.feature.schedule.domain.FeaturedSessionsUseCase
import io.reactivex.rxjava3.core.Observable

/**
 * The featured phrase of each featured session under "featured" (as the schedule's highlight
 * source keeps it); a failing source adds nothing.
 */
open class GetFeaturedSessionExtraDataSource(
    protected val featuredSessionsUseCase: FeaturedSessionsUseCase
) : ExtraDataSource {
    override fun getExtraData(items: List<TemporalScheduleItem>): Observable<Map<ObjectIdentifier, Map<String, Any>>> =
        featuredSessionsUseCase.getFeaturedSessions()
            .map { list ->
                list.associate { it.id to mapOf<String, Any>(HighlightedSessionsExtraDataSource.FEATURED to (it.phrase ?: "")) }
            }
            .onErrorReturnItem(emptyMap())
}

/**
 * The recommendation of each recommended session under "recommendation"; without a
 * recommendations use case (none set on the schedule) there is none.
 */
open class GetRecommendationExtraDataSource(
    protected val recommendationsUseCase: ScheduleRecommendationsUseCase?
) : ExtraDataSource {
    override fun getExtraData(items: List<TemporalScheduleItem>): Observable<Map<ObjectIdentifier, Map<String, Any>>> =
        recommendationsUseCase?.getSessionRecommendations()
            ?.map { recommendations ->
                recommendations.mapValues { (_, recommendation) ->
                    mapOf<String, Any>(HighlightedSessionsExtraDataSource.RECOMMENDATION to recommendation)
                }
            }
            ?.onErrorReturnItem(emptyMap())
            ?: Observable.just(emptyMap())
}
