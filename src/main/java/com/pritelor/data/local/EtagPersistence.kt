package com.pritelor.data.local

/**
 * Stores etags under string keys so later fetches can be conditional; clearing one forces a full
 * fetch the next time.
 */
interface EtagPersistence {

    /**
     * Removes the etag stored under the key. Called after local read failures so the data gets
     * fetched again.
     */
    fun clearEtag(key: String)
    /**
     * Save the [etag] and associate it with the [key]
     *
     * @param key The key with which the [etag] is associated
     *
     * @param etag The etag to persist
     */
    suspend fun saveEtag(key: String, etag: String)

    /**
     * Get the etag associated with the key
     *
     * @property key The key for which to get the associated etag
     *
     * @return The etag for the [key]
     */
    suspend fun getEtag(key: String): String

    companion object {

        const val PREF_CONNECTIONS_ETAG: String = "com.pritelor.library.feature.magicbadge.connections.etag"

        const val PREF_PROFILE_ETAG: String = "com.pritelor.library.feature.magicbadge.profile.etag"

    }
}
