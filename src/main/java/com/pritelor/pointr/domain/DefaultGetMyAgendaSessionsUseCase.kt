/*
 * Turns the stream of all schedule items into the user's agenda sessions, each paired with a map
 * point of interest on a given site. Items pass through extra-data and action enrichment, a
 * debounce and the agenda filter as an Rx stream. The stream then becomes a Flow that is reshaped
 * into PointrScheduleSessionItem objects. Favorite and registration flags come from matching each
 * item's action entries against the injected predicates, keyed by action type.
 */
package com.pritelor.pointr.domain

import com.pritelor.actions.api.ActionActivePredicate
import com.pritelor.actions.api.ActionType
import com.pritelor.actions.integration.domain.ActionsUseCase
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.library.feature.schedule.api.domain.AllTemporalItemsUseCase
import com.pritelor.library.feature.schedule.api.domain.ExtraDataUseCase
import com.pritelor.library.feature.schedule.api.domain.ScheduleListFilter
import com.pritelor.library.feature.schedule.api.domain.model.FilteredScheduleItem
import com.pritelor.library.feature.schedule.api.domain.model.TemporalScheduleItem
import com.pritelor.library.feature.schedule.domain.model.ScheduleSessionItem
import com.pritelor.pointr.domain.model.PointrScheduleSessionItem
import com.brabevel.core.management.models.Site
import com.brabevel.core.poi.models.Poi
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.rx3.asFlow
import kotlinx.coroutines.withContext
import java.util.concurrent.TimeUnit

class DefaultGetMyAgendaSessionsUseCase(
    private val sessionsUseCase: AllTemporalItemsUseCase,
    private val myAgendaFilter: ScheduleListFilter,
    private val actionSet: Set<ActionActivePredicate>,
    private val extraDataUseCase: ExtraDataUseCase,
    private val actionsUseCase: ActionsUseCase<TemporalScheduleItem>,
    private val venueUseCase: GetVenueUseCase,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
) : GetMyAgendaSessionsUseCase {

    /**
     * If two predicates share an action type, associateBy keeps the last one in the set's
     * iteration order.
     */
    protected val actionMap: Map<ActionType, ActionActivePredicate> = actionSet.associateBy { it.actionType }

    override suspend fun getSessions(site: Site): Flow<List<PointrScheduleSessionItem>> =
        withContext(dispatcher) {
            // Enrichment runs before the debounce, so each emission already carries extra data and
            // action state. The 100 ms debounce lets only the last of a rapid burst of updates
            // reach the agenda filter.
            val filteredSessions = sessionsUseCase.allItems
                .compose(extraDataUseCase)
                .compose(actionsUseCase)
                .debounce(100, TimeUnit.MILLISECONDS)
                .compose(myAgendaFilter)
                .asFlow()

            // FilteredScheduleItem entries are dropped first, then non-session items map to null
            // and vanish.
            return@withContext filteredSessions
                .map { it.filter { session -> session !is FilteredScheduleItem } }
                .map {
                    // The trailing filter removes sessions whose venue resolves to no POI, so a
                    // session without a venueId never appears.
                    it.mapNotNull { scheduleItem ->
                        if (scheduleItem !is ScheduleSessionItem) {
                            return@mapNotNull null
                        }

                        val venueId = scheduleItem.venueId

                        return@mapNotNull PointrScheduleSessionItem(
                            identifier = scheduleItem.id,
                            title = scheduleItem.title,
                            subtitle = scheduleItem.subtitle,
                            venueId = venueId,
                            venueTitle = scheduleItem.venue,
                            pictureUrl = scheduleItem.pictureUrl,
                            poi = findVenuePOI(site, venueId),
                            null,
                            null,
                            "",
                            0,
                            timeStart = scheduleItem.timeStart,
                            timeStop = scheduleItem.timeStop,
                            isFavorited = scheduleItem.isFavorited,
                            isRegistered = scheduleItem.isRegistered,
                        )
                    }.filter { it.poi != null }
                }
        }

    /**
     * Returns null when venueId is null or the venue is unknown; otherwise it looks up the POI on
     * the site by the venue's originalSerial. It runs once per session on every emission.
     */
    internal suspend fun findVenuePOI(site: Site, venueId: ObjectIdentifier?): Poi? {
        val id = venueId ?: return null
        return venueUseCase.getVenue(id)?.let { venue ->
            venueUseCase.findVenuePOI(site, venue.originalSerial)
        }
    }

    internal val ScheduleSessionItem.isFavorited: Boolean
        get() = isActive(FAVORITE_ACTION_NAME)

    internal val ScheduleSessionItem.isRegistered: Boolean
        get() = isActive(REGISTERED_ACTION_NAME)

    private fun ScheduleSessionItem.isActive(actionTypeName: String): Boolean {
        // Action types are matched by name, and the first matching entry is used; null actions or
        // no matching entry yields false.
        val actionType = this.actions?.entries?.find { it.key.name == actionTypeName }

        actionType?.let {
            // An action with no registered predicate counts as inactive; otherwise the predicate
            // decides from the action's value.
            val activeStatePredicate = actionMap[it.key] ?: return false
            return activeStatePredicate.function(it.value)
        } ?: return false
    }

    companion object {
        /**
         * These strings must equal the name of the corresponding ActionType, or the flags are
         * always false.
         */
        const val FAVORITE_ACTION_NAME = "interests"
        const val REGISTERED_ACTION_NAME = "registration"
    }
}
