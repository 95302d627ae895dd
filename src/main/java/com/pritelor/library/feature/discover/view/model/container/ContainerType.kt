package com.pritelor.library.feature.discover.view.model.container

/**
 * The kinds of Discover containers; UNKNOWN for types this version doesn't show.
 */
enum class ContainerType {
    WELCOME,
    WELCOME_LOGGEDIN,
    ATTENDEE_JOURNEY,
    FEATURED_SESSIONS,
    RECOMMENDATIONS,
    RECOMMENDATIONS_ENTITY,
    UP_NEXT,
    QUICK_LINKS,
    UNKNOWN,
}
