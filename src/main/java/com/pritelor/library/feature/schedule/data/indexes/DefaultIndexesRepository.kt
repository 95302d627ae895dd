/*
 * Passes requests for indexes with notes of the given type names straight to the local data source
 * and returns its Flow unchanged.
 */
package com.pritelor.library.feature.schedule.data.indexes

import com.pritelor.library.feature.schedule.api.data.IndexesLocalDataSource
import com.pritelor.library.feature.schedule.api.data.model.Index
import com.pritelor.library.feature.schedule.domain.IndexesRepository
import kotlinx.coroutines.flow.Flow

open class DefaultIndexesRepository(
    protected val localDataSource: IndexesLocalDataSource
) : IndexesRepository {
    override fun getIndexesWithNotes(types: List<String>): Flow<List<Index>> = localDataSource.getIndexesWithNotes(types)
}
