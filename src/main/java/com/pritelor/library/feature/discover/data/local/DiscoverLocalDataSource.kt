package com.pritelor.library.feature.discover.data.local

import com.pritelor.library.feature.discover.data.DiscoverResponse
import com.pritelor.library.feature.discover.data.model.DiscoverScreenDTO

/**
 * Cached discover data is kept per sequence id, with expiry tracked separately from the stored
 * rows.
 */
interface DiscoverLocalDataSource {
    /**
     * Get all discover info
     *
     * @return [DiscoverResponse]
     */
    suspend fun getAll(): DiscoverResponse

    /**
     * Get all count
     *
     * @return count
     */
    suspend fun getCount(): Int

    /**
     * Get discover info, filtered by [id]
     *
     * @param id sequence id
     * @return [DiscoverResponse]
     */
    suspend fun get(id: String): DiscoverResponse

    /**
     * Save all discover info from [values]
     *
     * @param values the discover info to be populated in db
     */
    suspend fun save(values: DiscoverScreenDTO?, discoverSequenceID: String)

    /**
     * Clears all data stored in db
     */
    suspend fun clearAll()

    /**
     * Check if cached data is expired
     */
    fun isCacheExpired(sequenceId: String = ""): Boolean

    /**
     * Update cache expire timestamp
     */
    fun updateCacheExpire(sequenceId: String)
}
