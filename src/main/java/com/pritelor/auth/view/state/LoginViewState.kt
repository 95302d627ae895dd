package com.pritelor.auth.view.state

import com.pritelor.auth.data.model.AuthConfig

/**
 * What the login screen shows: its screen, the state of each input, the address a link was sent
 * to, and the error to report.
 */
data class LoginViewState(
    val viewScreen: LoginViewScreen,
    val config: AuthConfig,
    val emailInputState: TextInputState = TextInputState.Unentered,
    val usernameInputState: TextInputState = TextInputState.Unentered,
    val passwordInputState: TextInputState = TextInputState.Unentered,
    val continueWithAuthentication: Boolean = false,
    val isInputDisabled: Boolean = false,
    val sentEmail: String = "",
    val emailSentOnPreviousScreen: Boolean = false,
    val error: Throwable? = null
)
