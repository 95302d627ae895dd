package com.pritelor.auth.view.state

/**
 * The screens of the login.
 */
enum class LoginViewScreen {
    Loading,
    MagicLink,
    UsernamePassword,
    EmailSent,
    RecaptchaChallenge,
    ForgotPassword,
    Authenticated
}
