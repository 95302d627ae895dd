/*
 * Builds quick-action recommendation lists as coroutine flows, in two forms: schedule sessions and
 * stored entities. getSessions joins a debounced RxJava stream of schedule items, enriched by the
 * extra-data and actions transformers, with a recommendations flow. It keeps only sessions that
 * carry a ScheduleRecommendation and whose venue resolves to a POI on the given site. getEntities
 * reads group settings from JSON config, builds one flow per group, and merges their latest lists
 * in group order. Both methods resolve venue POIs through GetVenueUseCase.
 */
package com.pritelor.pointr.domain

import com.pritelor.actions.integration.domain.ActionsUseCase
import com.pritelor.core.model.CanonicalTypes
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.library.feature.schedule.api.domain.AllTemporalItemsUseCase
import com.pritelor.library.feature.schedule.api.domain.ExtraDataUseCase
import com.pritelor.library.feature.schedule.api.domain.model.ScheduleRecommendation
import com.pritelor.library.feature.schedule.api.domain.model.TemporalScheduleItem
import com.pritelor.library.feature.schedule.domain.model.ScheduleSessionItem
import com.pritelor.pointr.config.PointrConfig
import com.pritelor.pointr.data.DefaultEntityRepository
import com.pritelor.pointr.data.DefaultRecommendationsRepository
import com.pritelor.pointr.data.ObjectTypeHelper
import com.pritelor.pointr.domain.model.PointrQuickActionRecommendationConfigDTO
import com.pritelor.pointr.domain.model.PointrScheduleItem
import com.pritelor.pointr.domain.model.PointrScheduleSessionItem
import com.pritelor.pointr.domain.transformer.QuickActionsConfigurationTransformer
import com.brabevel.core.management.models.Site
import com.brabevel.core.poi.models.Poi
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.rx3.asFlow
import kotlinx.coroutines.withContext
import java.util.concurrent.TimeUnit

/**
 * The dispatcher, Dispatchers.IO by default, applies only to the withContext blocks that assemble
 * the flows; the flows are cold, so their operators run in whatever context the caller collects
 * them.
 */
internal class DefaultGetRecommendationsUseCase(
    private val config: PointrConfig,
    private val configurationTransformer: QuickActionsConfigurationTransformer,
    private val sessionsUseCase: AllTemporalItemsUseCase,
    private val extraDataUseCase: ExtraDataUseCase,
    private val actionsUseCase: ActionsUseCase<TemporalScheduleItem>,
    private val venueUseCase: GetVenueUseCase,
    private val recommendationsRepository: DefaultRecommendationsRepository,
    private val entityRepository: DefaultEntityRepository,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO,
) : GetRecommendationsUseCase {
    override suspend fun getSessions(site: Site):
        Flow<List<PointrScheduleSessionItem>> {
        return withContext(dispatcher) {
            // The recommendations query uses fixed arguments, and its results decide both which
            // sessions appear and their order.
            val recommendationsFlow =
                recommendationsRepository.getRecommendations(null, "e", null)

            // Debounce emits a list only after 100 ms without a newer one, so a burst of upstream
            // updates yields just the last list.
            val sessionsFlow =
                sessionsUseCase.getAllItems()
                    .compose(extraDataUseCase)
                    .compose(actionsUseCase)
                    .debounce(100, TimeUnit.MILLISECONDS)
                    .asFlow()

            // Other TemporalScheduleItem types are discarded, and so is any session whose
            // extraData lacks a ScheduleRecommendation under "recommendation".
            val scheduleSessions =
                sessionsFlow.map { list ->
                    list.filterIsInstance<ScheduleSessionItem>()
                        .filter(::hasRecommendationData)
                }

            // Keep the recommendation order; sessions without a known venue POI are dropped
            scheduleSessions.combine(recommendationsFlow) { sessions, recommendations ->
                val sessionById = sessions.associateBy { it.id.id }
                // associateBy keeps the last session for a duplicated id. sortOrder is the index
                // in recommendations, not in output, so skipped entries leave gaps: if
                // recommendation 1 has no session, the outputs carry 0 and 2.
                val output = buildList {
                    recommendations.forEachIndexed { index, recommendation ->
                        val session = sessionById[recommendation.identifier.id] ?: return@forEachIndexed
                        // Every session shares this config title and groupOrder 0. That sorts
                        // below every getEntities group, since those start at 1.
                        val group = config.quickActionsSessionGroupTitle()
                        // A null venueId, an unknown venue or a missing originalSerial all make
                        // this null and drop the session.
                        val venuePoi = findVenuePOI(site, session.venueId) ?: return@forEachIndexed

                        add(
                            PointrScheduleSessionItem(
                                identifier = session.id,
                                title = session.title,
                                subtitle = session.subtitle,
                                venueId = session.venueId,
                                venueTitle = session.venue,
                                pictureUrl = session.pictureUrl,
                                poi = venuePoi,
                                detailsDisplayType = null,
                                sortOrder = index,
                                groupTitle = group,
                                groupOrder = 0,
                                timeStart = session.timeStart,
                                timeStop = session.timeStop,
                                isFavorited = null,
                                isRegistered = null
                            )
                        )
                    }
                }
                output
            }
        }
    }

    override suspend fun getEntities(site: Site): Flow<List<PointrScheduleItem>> {
        return withContext(dispatcher) {
            val groups = getRecommendationsConfig()
            // With no configured groups, the flow emits a single empty list and completes.
            if (groups.isEmpty()) return@withContext flowOf(emptyList())

            val flows = groups.mapIndexed { groupIndex, group ->
                recommendationsRepository.getRecommendations(group).map { recommendations ->
                    buildList {
                        // Within a group, index is the recommendation's position, so sortOrder has
                        // gaps where entries are skipped.
                        recommendations.forEachIndexed { index, recommendation ->
                            if (!ObjectTypeHelper.isEntity(recommendation.identifier)) return@forEachIndexed

                            // The id must parse as a Long: "42" looks up entity 42, while "abc" or
                            // an unknown entity is skipped.
                            val entity = recommendation.identifier.id.toLongOrNull()?.let {
                                entityRepository.getEntity(it)
                            } ?: return@forEachIndexed

                            // Only accept entities whose details display type matches the group's, if the group sets one
                            if (group.detailsDisplayType != null && group.detailsDisplayType != entity.detailsDisplayType) return@forEachIndexed
                            // The venue identifier comes from venueSerial, but the POI lookup
                            // below uses venueOriginalSerial, so the two can come from different
                            // fields.
                            val venueIdentifier =
                                entity.venueSerial?.let { ObjectIdentifier(CanonicalTypes.VENUE_OBJECT_TYPE, it.toString()) }
                            val venuePoi = venueUseCase.findVenuePOI(site, entity.venueOriginalSerial) ?: return@forEachIndexed

                            add(
                                PointrScheduleItem(
                                    identifier = recommendation.identifier,
                                    title = entity.name ?: "",
                                    subtitle = entity.subtitle,
                                    venueId = venueIdentifier,
                                    venueTitle = entity.venueName,
                                    pictureUrl = entity.pictureUrl,
                                    poi = venuePoi,
                                    detailsDisplayType = entity.detailsDisplayType,
                                    sortOrder = index,
                                    groupTitle = group.name,
                                    groupOrder = groupIndex + 1
                                )
                            )
                        }
                    }
                }
            }

            // combine emits only once every group flow has emitted, then again whenever any group
            // changes. flatten concatenates the lists in configuration order.
            flows.combineLatest().map { it.flatten() }
        }
    }

    private inline fun <reified T> List<Flow<T>>.combineLatest(): Flow<List<T>> {
        // For an empty list this returns one empty-list emission instead of calling combine with
        // zero sources. Reified T lets the combine overload build a typed array.
        return if (isEmpty()) flowOf(emptyList()) else combine(this) { it.toList() }
    }

    /**
     * The JSON is read and transformed again on every getEntities call, so config changes take
     * effect on the next call.
     */
    private fun getRecommendationsConfig(): List<PointrQuickActionRecommendationConfigDTO> {
        val json = config.quickActionsRecommendationsConfigJson()
        return configurationTransformer.transformRecommendationsConfig(json)
    }

    private suspend fun findVenuePOI(
        site: Site,
        venueId: ObjectIdentifier?
    ): Poi? {
        if (venueId == null) return null

        val venue = venueUseCase.getVenue(venueId) ?: return null
        val venueOriginalSerial = venue.originalSerial ?: return null

        return findVenuePOI(site, venueOriginalSerial)
    }

    /**
     * A null serial returns null without calling the venue use case.
     */
    private suspend fun findVenuePOI(site: Site, venueOriginalSerial: String?): Poi? {
        return venueOriginalSerial?.let { venueUseCase.findVenuePOI(site, it) }
    }

    private fun hasRecommendationData(item: ScheduleSessionItem?): Boolean {
        // The result is true only when the value under "recommendation" is a
        // ScheduleRecommendation. A null item, null extraData, a missing key or a value of another
        // type gives false.
        return item?.extraData?.getOrDefault("recommendation", null) is ScheduleRecommendation
    }
}
