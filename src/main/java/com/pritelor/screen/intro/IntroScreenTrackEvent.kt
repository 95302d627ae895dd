package com.pritelor.screen.intro

import com.pritelor.analytics2.domain.TrackEvent

/**
 * The user answered an intro page's permission question: [action] ("allow", "disallow", ...)
 * on the intro of [introType] named [introName].
 */
class IntroScreenTrackEvent(
    override val name: String,
    action: String,
    introType: String,
    introName: String?
) : TrackEvent {
    override val properties: Map<String, Any?> = mapOf(
        "action" to action,
        "intro_type" to introType,
        "intro_name" to introName,
    )
}
