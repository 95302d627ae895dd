package com.pritelor.analytics2.data.posthog

import com.pritelor.analytics2.data.Group

/**
 * A PostHog group: [id] is the group key within [groupType].
 */
class PostHogGroup(
    id: String,
    val groupType: String,
    traits: Map<String, Any?> = emptyMap(),
) : Group(id, traits)
