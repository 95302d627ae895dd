/*
 * Adapts a flow collector: each emitted value, taken as a list of venues, is mapped through the
 * use case's transformer and then forwarded downstream.
 */
package com.pritelor.library.feature.schedule.domain

import com.pritelor.library.feature.schedule.api.data.model.Venue
import kotlinx.coroutines.flow.FlowCollector

class VenuesMappingCollector<T>(
    private val collector: FlowCollector<Any?>,
    private val useCase: GetVenuesWithNotesUseCase
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val venues = (value as List<Venue>).map { useCase.transformer.transform(it) }
        collector.emit(venues)
    }
}
