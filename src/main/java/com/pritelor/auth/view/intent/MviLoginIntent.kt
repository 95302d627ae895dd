package com.pritelor.auth.view.intent

import com.pritelor.auth.view.state.LoginViewScreen

/**
 * What the user does on the login screen.
 */
sealed class MviLoginIntent {

    /** Switches to another input screen (magic link, username and password). */
    data class ToggleScreens(val screen: LoginViewScreen) : MviLoginIntent()

    /** Asks for a sign-in link by email; [resent] for "did not receive", [recaptchaToken] once the challenge is passed. */
    data class SendPasswordlessLoginEmail(
        val email: String,
        val resent: Boolean,
        val recaptchaToken: String? = null
    ) : MviLoginIntent()

    data class Login(val username: String, val password: String) : MviLoginIntent()

    data class AmendEmailInput(val email: String) : MviLoginIntent()

    data class AmendUsernameInput(val username: String) : MviLoginIntent()

    data class AmendPasswordInput(val password: String) : MviLoginIntent()

    /** The user closed the login without signing in. */
    class UserCancelled : MviLoginIntent()
}
