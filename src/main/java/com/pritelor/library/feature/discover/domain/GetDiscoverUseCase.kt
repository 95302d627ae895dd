/*
 * Reads one Discover screen by sequence id and turns the repository's answer into a Discover model
 * or an exception. A successful result needs a Data response with non-null data; the transformer
 * then builds the model using the time from now.
 */
package com.pritelor.library.feature.discover.domain

import com.pritelor.library.feature.discover.config.DiscoverConfig
import com.pritelor.library.feature.discover.data.DiscoverRepository
import com.pritelor.library.feature.discover.data.DiscoverRequest
import com.pritelor.library.feature.discover.data.DiscoverResponse
import com.pritelor.library.feature.discover.domain.model.Discover
import com.pritelor.library.feature.discover.domain.transform.DiscoverTransformer
import java.time.ZonedDateTime

/**
 * Reads a Discover sequence (cache first, the service when the cache expired).
 */
interface GetDiscoverUseCase {
    /** The screen, or an exception when it can't be read or doesn't exist. */
    suspend fun getDiscoverData(sequenceId: String): Discover
}

/**
 * now defaults to the system clock in the default zone. Pass a fixed supplier to get repeatable
 * dates.
 */
open class DefaultGetDiscoverUseCase(
    protected val discoverConfig: DiscoverConfig,
    protected val repository: DiscoverRepository,
    protected val transformer: DiscoverTransformer,
    protected val now: () -> ZonedDateTime = { ZonedDateTime.now() },
) : GetDiscoverUseCase {
    // now() is read once per successful call, after the response arrives.
    override suspend fun getDiscoverData(sequenceId: String): Discover =
        when (val response = repository.getDiscoverItems(DiscoverRequest.Find(sequenceId))) {
            is DiscoverResponse.Data -> response.data?.let { transformer.transform(it, now()) }
                ?: throw NoSuchElementException("Discover $sequenceId has no data")
            is DiscoverResponse.Error -> throw IllegalStateException(response.message, response.throwable)
            // NotModified is reported with the same not-found exception as NotFound.
            DiscoverResponse.NotFound, DiscoverResponse.NotModified -> throw NoSuchElementException("Discover $sequenceId not found")
        }
}
