package com.pritelor.library.feature.discover.domain

import com.pritelor.library.feature.discover.domain.model.recommendations.EntitiesRecommendationsContainer
import com.pritelor.library.feature.schedule.api.domain.model.AuthState
import com.pritelor.library.feature.schedule.domain.AuthUseCase
import com.pritelor.library.feature.schedule.view.model.EntityViewModel
import com.pritelor.library.feature.schedule.view.model.ScheduleViewModel
import java.time.ZonedDateTime
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * The attendee's sign-in state for the Discover screen (which containers it may show).
 */
interface GetDiscoverAuthUseCase {
    operator fun invoke(): Flow<AuthState>
}

open class DefaultGetDiscoverAuthUseCase(
    protected val authUseCase: AuthUseCase
) : GetDiscoverAuthUseCase {
    override fun invoke(): Flow<AuthState> = flow { emit(authUseCase.currentAuthState()) }
}

/**
 * The featured sessions of a Discover container, at most [count], as seen at the Discover date.
 */
interface GetDiscoverFeaturedSessionsUseCase {
    fun getFeaturedSessions(count: Int, date: ZonedDateTime): Flow<List<ScheduleViewModel>>
}

/**
 * The sessions recommended to the attendee, and the recommended entities of an entity container.
 */
interface GetDiscoverRecommendationUseCase {
    fun getRecommendations(
        source: String,
        objType: String,
        subType: String?,
        count: Int,
        date: ZonedDateTime
    ): Flow<List<ScheduleViewModel>>

    fun getEntityRecommendations(container: EntitiesRecommendationsContainer): Flow<List<EntityViewModel>>
}

/**
 * The attendee's next sessions within a timeframe.
 */
interface GetDiscoverUpNextSessionsUseCase {
    fun getSessions(timeframe: TimeframeType, count: Int, date: ZonedDateTime): Flow<UpNextSessions>
}

data class UpNextSessions(val sessions: List<ScheduleViewModel>)
