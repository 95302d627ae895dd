package com.pritelor.push.messages.tags

import com.selbero.azimov.model.PrefsGlobal

/**
 * The tags the push registration carries, by group (the login's ua_tags, the user's roles) and the
 * named user (the signed-in user's id). Kept in
 * the global preferences, from where the push provider's registration reads them.
 */
class PushTagService {

    /** Replaces the group's tags; null removes the group. */
    fun replaceTags(group: String, tags: Set<String>?) {
        if (tags == null) {
            PrefsGlobal.getInstance().remove(PREF_TAGS + group)
        } else {
            PrefsGlobal.getInstance().put(PREF_TAGS + group, tags.joinToString(","))
        }
    }

    /** Replaces the prefix's tag with the one tag "prefix/value"; a null value removes it. */
    fun replaceTag(prefix: String, value: String?) {
        replaceTags(prefix, value?.let { setOf("$prefix/$it") })
    }

    /** Adds tags, each to the group its text starts with (before the first '/'). */
    fun addTags(tags: Set<String>) {
        tags.groupBy { it.substringBefore('/') }.forEach { (group, added) ->
            replaceTags(group, getTags(group) + added)
        }
    }

    /** Removes tags from the groups their texts start with. */
    fun removeTags(tags: Set<String>) {
        tags.groupBy { it.substringBefore('/') }.forEach { (group, removed) ->
            replaceTags(group, getTags(group) - removed.toSet())
        }
    }

    /** The group's tags. */
    fun getTags(group: String): Set<String> =
        PrefsGlobal.getInstance().get(PREF_TAGS + group, null as String?)
            ?.split(",")?.filter { it.isNotEmpty() }?.toSet() ?: emptySet()

    /** Registers the device under the signed-in user's id, so pushes can be sent to the user. */
    fun setNamedUser(userId: String) {
        PrefsGlobal.getInstance().put(PREF_NAMED_USER, userId)
    }

    /** Drops the user the device is registered under (on logout). */
    fun resetNamedUser() {
        PrefsGlobal.getInstance().remove(PREF_NAMED_USER)
    }

    companion object {
        private const val PREF_TAGS = "push_tags_"
        private const val PREF_NAMED_USER = "push_named_user"
    }
}
