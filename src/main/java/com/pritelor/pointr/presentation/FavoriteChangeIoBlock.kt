package com.pritelor.pointr.presentation

import com.selbero.azimov.pojo.FavoriteChange
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Inner block that wraps the IO dispatcher and awaitAll logic.
 */
class FavoriteChangeIoBlock(
    private val change: FavoriteChange,
    private val model: PointrMapViewModel,
) {

    /**
     * Suspends until every computation finishes and the state is emitted, since withContext waits
     * for its children.
     */
    suspend fun execute() {
        // The async jobs are launched in this IO scope, so they run on IO threads.
        withContext(Dispatchers.IO) {
            FavoriteChangeAwaitBlock(change, model).execute(this)
        }
    }
}
