package com.pritelor.library.feature.discover.data

import com.pritelor.core.model.AppInfoProvider
import com.selbero.azimov.model.Prefs

/**
 * Keeps the ETag of each Discover sequence, so unchanged screens come back as 304.
 */
interface EtagPersistence {
    fun getEtag(sequenceId: String): String?
    fun saveEtag(etag: String, sequenceId: String)
    fun clearEtag(sequenceId: String)
}

/**
 * ETags in the app preferences, one key per event and sequence.
 */
class PrefEtagPersistence(
    private val appInfoProvider: AppInfoProvider,
) : EtagPersistence {

    private fun key(sequenceId: String): String =
        "com.pritelor.discover.etag.${appInfoProvider.getAppInfo().eventCode}.$sequenceId"

    override fun getEtag(sequenceId: String): String? =
        Prefs.getInstance().get(key(sequenceId), "")?.takeIf { it.isNotEmpty() }

    override fun saveEtag(etag: String, sequenceId: String) {
        Prefs.getInstance().put(key(sequenceId), etag)
    }

    override fun clearEtag(sequenceId: String) {
        Prefs.getInstance().put(key(sequenceId), "")
    }
}
