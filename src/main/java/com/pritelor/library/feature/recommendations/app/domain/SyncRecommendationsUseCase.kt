package com.pritelor.library.feature.recommendations.app.domain

import io.reactivex.rxjava3.core.Observable

/**
 * Tells whether an attendee is logged in.
 */
fun interface LoginInteractor {
    fun isLoggedIn(): Observable<Boolean>
}

/**
 * Fetches the configured recommendations into the local cache.
 */
interface SyncRecommendationsUseCase {
    suspend fun syncRecommendations(loginInteractor: LoginInteractor)
}
