/*
 * Emits one venue result per collection: Unavailable when streaming is disabled in config,
 * otherwise the remote list wrapped as Data.
 */
package com.pritelor.mediastream.feature.data

import com.pritelor.mediastream.feature.config.MediaStreamConfig
import kotlinx.coroutines.flow.flow

open class DefaultMediaStreamVenueRepository(
    private val config: MediaStreamConfig,
    private val remoteDataSource: MediaStreamVenueRemoteDataSource
) : MediaStreamVenueRepository {

    override suspend fun items() = flow {
        if (!config.mediaStreamEnabled()) {
            emit(MediaStreamVenueResponse.Unavailable)
            return@flow
        }

        // Exceptions thrown by get() reach the collector, because this flow never emits Error.
        val items = remoteDataSource.get()

        emit(MediaStreamVenueResponse.Data(items))
    }
}
