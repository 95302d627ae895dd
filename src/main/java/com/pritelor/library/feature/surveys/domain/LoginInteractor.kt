package com.pritelor.library.feature.surveys.domain

import com.selbero.azimov.services.AttendeeApi

/**
 * Whether the attendee is signed in: surveys are answered by a signed-in attendee only.
 */
class LoginInteractor {
    fun isLoggedIn(): Boolean = AttendeeApi.getInstance().isLoggedIn
}
