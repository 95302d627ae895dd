package com.pritelor.data.local

import com.selbero.azimov.model.Prefs

/**
 * Etags kept in the selected event's preferences; "" when none is stored.
 */
class PrefEtagPersistence : EtagPersistence {

    override fun clearEtag(key: String) {
        Prefs.getInstance().remove(key)
    }

    override suspend fun saveEtag(key: String, etag: String) {
        Prefs.getInstance().put(key, etag)
    }

    override suspend fun getEtag(key: String): String = Prefs.getInstance().get(key, "") ?: ""
}
