/*
 * Builds Discover's recommendation rows. Both methods start from the schedule's recommendations
 * observable and use switchMap to run a repository query on the recommended keys. Each new
 * recommendation set therefore replaces the previous query. Sessions go through the same
 * transform, extra-data, actions and row-building path as the other Discover session use cases.
 * Entities become entity view models that carry their favourite state and a toggle. The Rx chains
 * are exposed as flows through asFlow.
 */
package com.pritelor.library.feature.discover.domain.usecase.recommendation

import com.pritelor.actions.integration.domain.ActionsUseCase
import com.pritelor.library.feature.discover.domain.GetDiscoverRecommendationUseCase
import com.pritelor.library.feature.discover.domain.model.recommendations.EntitiesRecommendationsContainer
import com.pritelor.library.feature.discover.domain.toDiscoverSessionViewModels
import com.pritelor.library.feature.schedule.api.data.model.SessionsFilter
import com.pritelor.library.feature.schedule.api.data.model.SortOrder
import com.pritelor.library.feature.schedule.api.domain.ExtraDataUseCase
import com.pritelor.library.feature.schedule.api.domain.ScheduleRecommendationsUseCase
import com.pritelor.library.feature.schedule.api.domain.model.TemporalScheduleItem
import com.pritelor.library.feature.schedule.data.ScheduleRepository
import com.pritelor.library.feature.schedule.domain.DiscoverEntityTransformer
import com.pritelor.library.feature.schedule.domain.ScheduleSessionTransformer
import com.pritelor.library.feature.schedule.view.model.DefaultEntityViewModel
import com.pritelor.library.feature.schedule.view.model.EntityViewModel
import com.pritelor.library.feature.schedule.view.model.ScheduleViewModel
import com.selbero.azimov.model.Index
import java.time.ZonedDateTime
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.rx3.asFlow

/**
 * Sessions and entities recommended to the attendee (the schedule's recommendations use case),
 * read from the schedule database. Without a recommendations use case nothing is recommended.
 */
open class DefaultGetDiscoverRecommendationUseCase(
    protected val recommendationsUseCase: ScheduleRecommendationsUseCase?,
    protected val scheduleRepository: ScheduleRepository,
    protected val scheduleSessionTransformer: ScheduleSessionTransformer,
    protected val entityTransformer: DiscoverEntityTransformer,
    protected val scheduleExtraDataUseCase: ExtraDataUseCase,
    protected val scheduleActionUseCase: ActionsUseCase<TemporalScheduleItem>,
) : GetDiscoverRecommendationUseCase {

    /** The recommended sessions not yet over at [date], in time order, at most [count]. */
    override fun getRecommendations(
        source: String,
        objType: String,
        subType: String?,
        count: Int,
        date: ZonedDateTime
    ): Flow<List<ScheduleViewModel>> {
        // With no recommendations use case, a flow of one empty list is returned and the
        // repository is never queried.
        val useCase = recommendationsUseCase ?: return flowOf(emptyList())
        // This is the same filter shape as the featured sessions: no start bound or category
        // restriction, date as timeStop, count as maxSessions, time order.
        val filter = SessionsFilter(
            timeStart = null,
            timeStop = date,
            categoryIds = null,
            maxSessions = count,
            sortOrder = SortOrder.TIME,
        )
        // With switchMap only the query for the latest recommendations emits; the result of an
        // older query is discarded.
        return useCase.getSessionRecommendations()
            .switchMap { recommendations ->
                scheduleRepository.getRecommendedSessionsWithLimit(filter, recommendations.keys).toObservable()
            }
            .map { sessions -> sessions.map(scheduleSessionTransformer::transform) }
            .compose(scheduleExtraDataUseCase)
            .compose(scheduleActionUseCase)
            .map { items -> items.toDiscoverSessionViewModels() }
            .asFlow()
    }

    /**
     * The recommended entities of the container's type, read from its sub type's table (the type's
     * own when it has none), at most its visible count; each with its favourite state.
     */
    override fun getEntityRecommendations(container: EntitiesRecommendationsContainer): Flow<List<EntityViewModel>> {
        // The same null rule applies here: with no recommendations use case, one empty list is
        // emitted.
        val useCase = recommendationsUseCase ?: return flowOf(emptyList())
        return useCase.getSessionRecommendations()
            .switchMap { recommendations ->
                val ids = recommendations.keys.filter { it.objectType.type == container.objType }.toSet()
                // Only the recommended keys whose object type matches the container's objType are
                // looked up. The third argument falls back to objType when subType is null.
                // Example: objType X with no sub type queries with X twice. The rows are then cut
                // to maxVisibleCount before transforming.
                scheduleRepository.getRecommendedEntities(ids, container.objType, container.subType ?: container.objType)
                    .toObservable()
            }
            .map { entities ->
                entities.take(container.maxVisibleCount).map { entity ->
                    val item = entityTransformer.transform(entity, container.objType)
                    // The favourite state is read and written through an Index built from the
                    // transformed item's id converted to a long.
                    val index = Index(item.id.id.toLong())
                    // favorite is read once, when the row is built. The callback only calls
                    // setFavorite or removeFavorite on the same Index with the context it is
                    // given.
                    DefaultEntityViewModel(
                        title = item.title,
                        pictureUrl = item.pictureUrl,
                        subtitle = item.subtitle,
                        id = item.id,
                        favorite = index.isFavorite,
                        onFavoriteChanged = { context, isFavorite ->
                            if (isFavorite) index.setFavorite(context) else index.removeFavorite(context)
                        }
                    )
                }
            }
            .asFlow()
    }
}
