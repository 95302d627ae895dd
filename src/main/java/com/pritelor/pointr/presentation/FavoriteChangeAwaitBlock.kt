/*
 * Computes each favorite info's result concurrently in the given scope, merges the results and
 * emits an UpdateFavorites view state.
 */
package com.pritelor.pointr.presentation

import com.pritelor.pointr.presentation.state.PointrUIState
import com.selbero.azimov.pojo.FavoriteChange
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.async

/**
 * Nested suspending block that actually computes results for each FavoriteInfo.
 */
class FavoriteChangeAwaitBlock(
    private val change: FavoriteChange,
    private val model: PointrMapViewModel,
) {

    suspend fun execute(scope: CoroutineScope) {
        val computations = change.favoriteInfos.map { info ->
            scope.async {
                FavoriteResultComputation(info, model).compute()
            }
        }
        // If any computation throws, awaitAll throws too and no state is emitted.
        val results = computations.awaitAll()
        // Flags are ORed across infos, so an empty favoriteInfos list gives (false, false).
        val updateUI = results.any { it.first }
        val isValid = results.any { it.second }

        model._viewState.emit(PointrUIState.UpdateFavorites(Pair(updateUI, isValid)))
    }
}
