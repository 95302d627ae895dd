/*
 * Defines the steps that update the login screen's MVI state: each subclass carries one event's
 * data, and its reduce builds a new LoginViewState from the previous one. Only the fields passed
 * explicitly are set from that data or carried over. Every other field falls back to the
 * LoginViewState constructor default, so each variant decides what survives. Every variant sets
 * viewScreen and config, and config comes from the previous state in all variants except
 * ConfigLoaded.
 */
package com.pritelor.auth.view.state

import com.pritelor.auth.data.model.AuthConfig
import com.pritelor.mvi.model.MviPartialState

sealed class PartialLoginViewState : MviPartialState<LoginViewState>() {

    class Load : PartialLoginViewState() {
        /**
         * Shows the loading screen and keeps only config, so the inputs, sentEmail and error drop
         * to their defaults.
         */
        override fun reduce(previousState: LoginViewState) =
            LoginViewState(
                viewScreen = LoginViewScreen.Loading,
                config = previousState.config
            )
    }

    data class ConfigLoaded(
        private val config: AuthConfig,
        private val newScreen: LoginViewScreen
    ) : PartialLoginViewState() {
        /**
         * Takes both config and screen from the loaded values and ignores the rest of the previous
         * state.
         */
        override fun reduce(previousState: LoginViewState) =
            LoginViewState(
                viewScreen = newScreen,
                config = config
            )
    }

    data class Screen(
        private val newScreen: LoginViewScreen,
        private val error: Throwable? = null
    ) : PartialLoginViewState() {
        /**
         * Keeps the inputs and sentEmail and sets error to the given value, so the default null
         * clears an earlier error. continueWithAuthentication is true only for the Authenticated
         * screen, and isInputDisabled is not passed.
         */
        override fun reduce(previousState: LoginViewState) =
            LoginViewState(
                viewScreen = newScreen,
                config = previousState.config,
                emailInputState = previousState.emailInputState,
                usernameInputState = previousState.usernameInputState,
                passwordInputState = previousState.passwordInputState,
                continueWithAuthentication = newScreen == LoginViewScreen.Authenticated,
                sentEmail = previousState.sentEmail,
                error = error
            )
    }

    data class EmailValidated(
        private val inputState: TextInputState
    ) : PartialLoginViewState() {
        /**
         * Stores the new email state, but the username and password states and sentEmail are not
         * carried over.
         */
        override fun reduce(previousState: LoginViewState) =
            LoginViewState(
                viewScreen = previousState.viewScreen,
                config = previousState.config,
                emailInputState = inputState
            )
    }

    data class EmailSent(
        private val email: String,
        private val resent: Boolean
    ) : PartialLoginViewState() {
        /**
         * Moves to the EmailSent screen and records the address and whether it was a resend; no
         * input state is carried over.
         */
        override fun reduce(previousState: LoginViewState) =
            LoginViewState(
                viewScreen = LoginViewScreen.EmailSent,
                config = previousState.config,
                sentEmail = email,
                emailSentOnPreviousScreen = resent
            )
    }

    data class RecaptchaChallenged(
        private val email: String,
        private val resent: Boolean
    ) : PartialLoginViewState() {
        /**
         * Same fields as EmailSent, but the target is the recaptcha challenge screen.
         */
        override fun reduce(previousState: LoginViewState) =
            LoginViewState(
                viewScreen = LoginViewScreen.RecaptchaChallenge,
                config = previousState.config,
                sentEmail = email,
                emailSentOnPreviousScreen = resent
            )
    }

    class DisableInput : PartialLoginViewState() {
        /**
         * Locks input and keeps the screen, config, inputs and sentEmail; error and
         * continueWithAuthentication return to their defaults.
         */
        override fun reduce(previousState: LoginViewState) =
            LoginViewState(
                viewScreen = previousState.viewScreen,
                config = previousState.config,
                emailInputState = previousState.emailInputState,
                usernameInputState = previousState.usernameInputState,
                passwordInputState = previousState.passwordInputState,
                isInputDisabled = true,
                sentEmail = previousState.sentEmail
            )
    }

    class AuthenticationStarted : PartialLoginViewState() {
        /**
         * Flags authentication as under way with input locked, carrying the username and password
         * but not the email input or sentEmail.
         */
        override fun reduce(previousState: LoginViewState) =
            LoginViewState(
                viewScreen = previousState.viewScreen,
                config = previousState.config,
                usernameInputState = previousState.usernameInputState,
                passwordInputState = previousState.passwordInputState,
                continueWithAuthentication = true,
                isInputDisabled = true
            )
    }

    data class UsernameValidated(
        private val inputState: TextInputState
    ) : PartialLoginViewState() {
        /**
         * The password state travels with the new username state, while the email input and
         * sentEmail are dropped.
         */
        override fun reduce(previousState: LoginViewState) =
            LoginViewState(
                viewScreen = previousState.viewScreen,
                config = previousState.config,
                usernameInputState = inputState,
                passwordInputState = previousState.passwordInputState
            )
    }

    data class PasswordValidated(
        private val inputState: TextInputState
    ) : PartialLoginViewState() {
        /**
         * Mirrors UsernameValidated: the username state is kept alongside the new password state.
         */
        override fun reduce(previousState: LoginViewState) =
            LoginViewState(
                viewScreen = previousState.viewScreen,
                config = previousState.config,
                usernameInputState = previousState.usernameInputState,
                passwordInputState = inputState
            )
    }

    data class Error(
        private val reason: Throwable
    ) : PartialLoginViewState() {
        /**
         * Attaches the failure while keeping the screen, inputs and sentEmail; because
         * isInputDisabled and continueWithAuthentication are not passed, an error resets them to
         * their defaults.
         */
        override fun reduce(previousState: LoginViewState) =
            LoginViewState(
                viewScreen = previousState.viewScreen,
                config = previousState.config,
                emailInputState = previousState.emailInputState,
                usernameInputState = previousState.usernameInputState,
                passwordInputState = previousState.passwordInputState,
                sentEmail = previousState.sentEmail,
                error = reason
            )
    }
}
