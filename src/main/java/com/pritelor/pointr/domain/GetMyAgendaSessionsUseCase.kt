/*
 * Declares a source of a site's agenda sessions, delivered as a flow of lists.
 */
package com.pritelor.pointr.domain

import com.pritelor.pointr.domain.model.PointrScheduleSessionItem
import com.brabevel.core.management.models.Site
import kotlinx.coroutines.flow.Flow

interface GetMyAgendaSessionsUseCase {

    suspend fun getSessions(site: Site): Flow<List<PointrScheduleSessionItem>>

}
