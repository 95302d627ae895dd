/*
 * Refreshes the recommendations cache for each configured sync entry, but only for a logged-in
 * user and only once a stored expiry timestamp in Prefs has passed. Each entry runs in its own IO
 * coroutine that first pushes the expiry forward and then fetches remotely, and all of them are
 * awaited together. A failure is held until every fetch ends, then the timestamp is reset to 0 and
 * the error is rethrown, so the next call syncs again.
 */
package com.pritelor.library.feature.recommendations.app.domain

import com.pritelor.library.feature.recommendations.app.RecommendationsConfig
import com.pritelor.library.feature.recommendations.app.data.RecommendationObjectType
import com.pritelor.library.feature.recommendations.app.data.RecommendationsRepository
import com.selbero.azimov.model.Prefs
import com.selbero.azimov.util.Log
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.rx3.awaitFirstOrDefault

class DefaultSyncRecommendationsUseCase(
    private val config: RecommendationsConfig,
    private val repository: RecommendationsRepository,
) : SyncRecommendationsUseCase {

    companion object {
        const val TAG = "DefaultSyncRecommendationsUseCase"
        const val TIMESTAMP = "com.pritelor.recommendations.cache.timestamp"
    }

    override suspend fun syncRecommendations(
        loginInteractor: LoginInteractor,
    ) {
        // An empty login stream counts as logged out.
        if (!loginInteractor.isLoggedIn().awaitFirstOrDefault(false)) return
        var delayedError: Throwable? = null
        // With no stored timestamp the default 0 makes the first call always sync.
        if (isCacheExpired()) {
            config.recommendationSync().map { syncDTO ->
                CoroutineScope(Dispatchers.IO).async {
                    try {
                        // The expiry is written before the fetch, so calls made while fetches are
                        // running skip the sync.
                        setCacheExpiry()
                        repository.getRecommendationsRemote(
                            syncDTO.source,
                            listOf(RecommendationObjectType(syncDTO.type, syncDTO.subtype))
                        )
                    } catch (e: Exception) {
                        // Shared across all coroutines; if several fail, only one of the errors is
                        // kept.
                        delayedError = e
                    }
                }
            }.awaitAll()
        } else {
            Log.d(
                TAG,
                "syncRecommendations: Cache hasn't expired yet, skipping recommendations call for CONFIG_recommendation_sync"
            )
        }
        if (delayedError != null) {
            expireCache()
            throw delayedError!!
        }
    }

    private fun expireCache() {
        Prefs.getInstance().put(TIMESTAMP, 0L)
    }

    private fun setCacheExpiry() {
        // For example, syncDelaySeconds of 3600 stores now plus 3,600,000 ms.
        Prefs.getInstance().put(
            TIMESTAMP, System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(
                config.syncDelaySeconds()
            )
        )
    }

    private fun isCacheExpired(): Boolean {
        // Equality counts as expired, so a timestamp of 0 is always expired.
        return System.currentTimeMillis() >= Prefs.getInstance().get(TIMESTAMP, 0L)
    }
}
