/*
 * Turns login state and configuration into a stream of quick-action entries, and builds filtered
 * item streams for the agenda and recommendations actions. Quick actions come from a configured
 * JSON string when one is set, otherwise from per-action flags, and the list is empty while logged
 * out. The item methods join filter context, active filter and fetched data with combine, pass
 * each combination to the shared filter use case, and drop repeated inputs and outputs.
 */
package com.pritelor.pointr.domain

import com.pritelor.pointr.config.PointrConfig
import com.pritelor.pointr.domain.filters.PointrFilterContext
import com.pritelor.pointr.domain.filters.PointrScheduleItemFilter
import com.pritelor.pointr.domain.model.PointrQuickActionDTO
import com.pritelor.pointr.domain.model.PointrScheduleItem
import com.pritelor.pointr.domain.model.PointrScheduleSessionItem
import com.pritelor.pointr.domain.transformer.QuickActionsConfigurationTransformer
import com.pritelor.pointr.presentation.model.PointrMapHighlightType
import com.brabevel.core.management.models.Site

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

open class GetQuickActionsUseCase(
    val config: PointrConfig,
    private val configurationTransformer: QuickActionsConfigurationTransformer,
    private val authUseCase: GetAuthStateUseCase,
    private val getMyAgendaSessionsUseCase: GetMyAgendaSessionsUseCase,
    private val getRecommendationsUseCase: GetRecommendationsUseCase,
    private val quickActionFilterUseCase: PointrScheduleItemFilterUseCase,
) {

    /**
     * Recomputes only when the login state changes. When logged in with an empty JSON string, both
     * flags on give the entries "myagenda" and "recommendations", while only the recommendations
     * flag on gives a single entry.
     */
    open fun getQuickActions(): Flow<List<PointrQuickActionDTO>> =
        authUseCase.state().distinctUntilChanged().map { isLoggedIn ->
            if (isLoggedIn) {
                // A non-empty string goes to the transformer, and only an empty string or a null
                // result falls through to the flag-based list, so a non-null empty list is kept as
                // is.
                config.quickActionsConfigJson().takeIf { it.isNotEmpty() }?.let {
                    configurationTransformer.transformQuickActionsConfig(it)
                } ?: listOfNotNull(
                    PointrMapHighlightType.MyAgenda.takeIf {
                        config.quickActionMyAgendaEnabled()
                    }?.let { PointrQuickActionDTO("myagenda") },
                    PointrMapHighlightType.Recommendations.takeIf {
                        config.quickActionRecommendationsEnabled()
                    }?.let { PointrQuickActionDTO("recommendations") },
                )
            } else {
                listOf()
            }
        }

    open suspend fun getMyAgendaItems(
        site: Site,
        filterContext: Flow<PointrFilterContext>,
        activeFilter: Flow<PointrScheduleItemFilter>,
    ): Flow<List<PointrScheduleItem>> {
        val sessions: Flow<List<PointrScheduleSessionItem>> = getMyAgendaSessionsUseCase.getSessions(site)
        // combine waits until all three flows have emitted once, then reruns the filter whenever
        // any of them emits a changed value.
        return combine(
            filterContext.distinctUntilChanged(),
            activeFilter.distinctUntilChanged(),
            sessions.distinctUntilChanged(),
        ) { ctx, filter, sessions ->
            quickActionFilterUseCase.apply(ctx, filter, sessions)
        }.distinctUntilChanged()
    }

    open suspend fun getRecommendationItems(
        site: Site,
        filterContext: Flow<PointrFilterContext>,
        activeFilter: Flow<PointrScheduleItemFilter>,
    ): Flow<List<PointrScheduleItem>> {
        val sessions = getRecommendationsUseCase.getSessions(site)
        val entities = getRecommendationsUseCase.getEntities(site)
        // Sessions are placed before entities in the list given to the filter, and nothing is
        // emitted until all four flows have produced a value.
        return combine(
            filterContext.distinctUntilChanged(),
            activeFilter.distinctUntilChanged(),
            sessions.distinctUntilChanged(),
            entities.distinctUntilChanged(),
        ) { ctx, filter, sessions, entities ->
            quickActionFilterUseCase.apply(ctx, filter, sessions + entities)
        }.distinctUntilChanged()
    }
}
