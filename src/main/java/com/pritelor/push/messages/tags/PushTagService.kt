package com.pritelor.push.messages.tags

import com.selbero.azimov.model.PrefsGlobal

/**
 * The tags the push registration carries, by group (the login's ua_tags, the user's roles). Kept in
 * the global preferences, from where the push provider's registration reads them.
 */
class PushTagService {

    fun replaceTags(group: String, tags: Set<String>) {
        PrefsGlobal.getInstance().put(PREF_TAGS + group, tags.joinToString(","))
    }

    companion object {
        private const val PREF_TAGS = "push_tags_"
    }
}
