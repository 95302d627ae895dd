/*
 * Declares the per-site sources of recommended sessions and other recommended schedule items, each
 * exposed as a flow of lists.
 */
package com.pritelor.pointr.domain

import com.pritelor.pointr.domain.model.PointrScheduleItem
import com.pritelor.pointr.domain.model.PointrScheduleSessionItem
import com.brabevel.core.management.models.Site

import kotlinx.coroutines.flow.Flow

/**
 * Responsible for fetching recommended sessions and entities.
 */
interface GetRecommendationsUseCase {

    suspend fun getSessions(site: Site): Flow<List<PointrScheduleSessionItem>>

    suspend fun getEntities(site: Site): Flow<List<PointrScheduleItem>>
}
