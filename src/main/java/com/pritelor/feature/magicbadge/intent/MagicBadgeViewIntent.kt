package com.pritelor.feature.magicbadge.intent

import com.pritelor.model.AuthState

/** What the badge screen asks of its view model. */
sealed interface MagicBadgeViewIntent {
    /** Show the signed-in attendee's badge (or report that nobody is signed in). */
    data object Load : MagicBadgeViewIntent

    /** The sign-in state changed (e.g. the login the screen started completed). */
    data class AuthChange(val state: AuthState?) : MagicBadgeViewIntent
}
