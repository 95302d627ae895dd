/*
 * The use cases and the manager call these methods on every registered back end in turn.
 */
package com.pritelor.analytics2.data

import com.pritelor.core.user.User

/**
 * One analytics back end (Segment, PostHog).
 */
interface AnalyticsService {

    fun enable()

    fun disable()

    fun reset()

    fun flush()

    fun group(group: Group?)

    fun track(event: Event)

    fun screen(screen: Screen)

    fun alias(user: User)

    fun identify(user: User?)
}
