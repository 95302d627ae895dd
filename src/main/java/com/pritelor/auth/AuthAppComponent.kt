package com.pritelor.auth

import com.pritelor.auth.authentication.Authenticator
import com.pritelor.core.AppComponent
import com.selbero.azimov.services.AttendeeApi
import javax.inject.Provider

/**
 * The attendee sign-in the login screen runs: [provider] gives the current event's
 * [Authenticator], its AttendeeApi.
 */
class AuthAppComponent : AppComponent {

    val provider: Provider<Authenticator> = Provider { AttendeeApi.getInstance() }
}
