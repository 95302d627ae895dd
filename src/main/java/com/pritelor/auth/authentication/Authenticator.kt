package com.pritelor.auth.authentication

import io.reactivex.rxjava3.core.Completable

/**
 * Signs the user in (AttendeeApi is the app's).
 */
interface Authenticator {

    /** Signs in with a username and password: completes once signed in, fails with the backend's message. */
    fun login(username: String, password: String): Completable

    /** Has the backend email a sign-in link to [email]; [recaptchaToken] when the event asks for the challenge. */
    fun requestMagicLink(email: String, recaptchaToken: String?): Completable
}
