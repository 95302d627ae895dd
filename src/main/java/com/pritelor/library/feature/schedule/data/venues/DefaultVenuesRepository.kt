/*
 * Passes requests for venues with notes of the given type names straight to the local data source
 * and returns its Flow unchanged.
 */
package com.pritelor.library.feature.schedule.data.venues

import com.pritelor.library.feature.schedule.api.data.VenuesLocalDataSource
import com.pritelor.library.feature.schedule.api.data.model.Venue
import com.pritelor.library.feature.schedule.domain.VenuesRepository
import kotlinx.coroutines.flow.Flow

open class DefaultVenuesRepository(
    protected val localDataSource: VenuesLocalDataSource
) : VenuesRepository {
    override fun getVenuesWithNotes(types: List<String>): Flow<List<Venue>> = localDataSource.getVenuesWithNotes(types)
}
