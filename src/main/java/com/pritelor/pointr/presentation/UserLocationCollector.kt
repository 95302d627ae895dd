/*
 * Copies each emitted user location into the view model's filter context state, skipping small
 * moves that are almost equal to the stored location.
 */
package com.pritelor.pointr.presentation

import com.pritelor.pointr.domain.filters.PointrFilterContext
import com.pritelor.pointr.domain.model.PointrUserLocation
import kotlinx.coroutines.flow.FlowCollector

class UserLocationCollector(private val viewModel: PointrMapViewModel) :
    FlowCollector<PointrUserLocation?> {
    override suspend fun emit(value: PointrUserLocation?) {
        // A null on either side always writes, so first setting or clearing the location is never
        // skipped; only two non-null, almost-equal locations are dropped.
        viewModel._filterContextState.value.also { existing: PointrFilterContext ->
            existing.userLocation.let { existingLocation ->
                // Only publish when the location actually changed
                if (value == null || existingLocation == null || !existingLocation.isAlmostEqual(
                        value
                    )
                ) {
                    viewModel._filterContextState.value = existing.copy(userLocation = value)
                }
            }
        }
    }
}
