package com.pritelor.library.feature.schedule.api.data

import com.pritelor.library.feature.schedule.api.data.model.Index
import com.pritelor.library.feature.schedule.api.data.model.Venue
import kotlinx.coroutines.flow.Flow

/**
 * Indexes (event types) the attendee has notes on.
 */
interface IndexesLocalDataSource {
    fun getIndexesWithNotes(types: List<String>): Flow<List<Index>>
}

/**
 * Venues the attendee has notes on.
 */
interface VenuesLocalDataSource {
    fun getVenuesWithNotes(types: List<String>): Flow<List<Venue>>
}
