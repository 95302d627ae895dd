package com.pritelor.library.feature.discover.data.remote

import com.pritelor.library.feature.discover.data.DiscoverResponse

/**
 * Reads a Discover sequence from the Discover service.
 */
interface DiscoverRemoteDataSource {
    suspend fun get(currentSequenceId: String): DiscoverResponse
}
