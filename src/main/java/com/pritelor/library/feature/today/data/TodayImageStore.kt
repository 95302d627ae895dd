/*
 * Contract for a source of today images: get returns a flow of results, and each result is cached
 * data, network data, or an error with an optional cause.
 */
package com.pritelor.library.feature.today.data

import kotlinx.coroutines.flow.Flow

interface TodayImageStore {
    fun get(): Flow<Result>

    sealed class Result {
        data class Error(val reason: Throwable? = null) : Result()
        data class Cached(val data: TodayImageResponse.Data) : Result()
        data class Network(val data: TodayImageResponse.Data) : Result()
    }
}
