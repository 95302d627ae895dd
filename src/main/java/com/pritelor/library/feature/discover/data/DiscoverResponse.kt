package com.pritelor.library.feature.discover.data

import com.pritelor.library.feature.discover.data.model.DiscoverScreenDTO

/**
 * The result of reading a Discover screen, locally or remotely.
 */
sealed class DiscoverResponse {
    data class Data(val data: DiscoverScreenDTO?) : DiscoverResponse()

    object NotFound : DiscoverResponse()

    /** The server's copy is the one already cached (HTTP 304). */
    object NotModified : DiscoverResponse()

    data class Error(
        val message: String? = null,
        val code: String? = null,
        val status: Int? = null,
        val detail: String? = null,
        val throwable: Throwable? = null,
    ) : DiscoverResponse()
}

/**
 * Which Discover screens to read: one sequence, or all cached ones.
 */
sealed class DiscoverRequest {
    data class Find(val id: String) : DiscoverRequest()
    object All : DiscoverRequest()
}

interface DiscoverRepository {
    suspend fun getDiscoverItems(request: DiscoverRequest): DiscoverResponse
}
