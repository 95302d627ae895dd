/*
 * Keeps a map from source string to RecommendationsApi and turns each api's callback-style
 * getRecommendations into a suspending call. Callers register apis first, then getRecommendations
 * looks up the source, checks canHandle and waits for the callback on the given context, up to the
 * timeout. A missing api, unsupported types, a null callback result or a timeout all give an empty
 * list.
 */
package com.pritelor.library.feature.recommendations.app.data.remote

import com.pritelor.library.feature.recommendations.app.data.RecommendationObjectType
import java.time.Duration
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.time.withTimeoutOrNull
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume

/**
 * Default implementation of [RecommendationsApiRegistry]
 */
class DefaultRecommendationsApiRegistry(
    private val timeout: Duration = Duration.ofSeconds(35),
    private val coroutinecontext: CoroutineContext = Dispatchers.IO
) : RecommendationsApiRegistry {

    private val recommendationsApiMap = HashMap<String, RecommendationsApi<*>>()

    override fun registerApi(source: String, api: RecommendationsApi<*>) {
        // The first api registered for a source wins, and later registrations for the same source
        // are ignored.
        if (!recommendationsApiMap.containsKey(source)) {
            recommendationsApiMap[source] = api
        }
    }

    override fun getRecommendationsApi(source: String) = recommendationsApiMap[source]

    override suspend fun getRecommendations(source: String, recommendationObjectTypes: List<RecommendationObjectType>): List<ApiRecommendation> {
        val recommendationsApi = getRecommendationsApi(source)

        if (recommendationsApi == null || !recommendationsApi.canHandle(recommendationObjectTypes)) {
            return emptyList()
        }

        return withContext(coroutinecontext) {
            suspendCoroutineWithTimeout<List<ApiRecommendation>>(timeout) { continuation ->
                recommendationsApi.getRecommendations(recommendationObjectTypes, object : RecommendationsApi.Callback {
                    override fun onRecommendations(recommendations: List<ApiRecommendation>?) {
                        // Skips the resume once the wait is cancelled or already resumed, since a
                        // second resume of the continuation would throw.
                        if (continuation.isActive) {
                            continuation.resume(recommendations)
                        }
                    }
                })
            }
        } ?: emptyList()
    }

    /**
     * Suspends until [block] resumes the continuation, giving null if [timeout] elapses first.
     */
    @Suppress("ReturnCount")
    private suspend inline fun <T> suspendCoroutineWithTimeout(timeout: Duration, crossinline block: (CancellableContinuation<T?>) -> Unit): T? {
        var result: T? = null
        // On timeout the suspension is cancelled and result stays null.
        withTimeoutOrNull(timeout) {
            result = suspendCancellableCoroutine<T?> {
                block(it)
            }
        }
        // Null means either the timeout elapsed or the block resumed with null.
        return result
    }
}
