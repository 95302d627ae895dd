/*
 * Reduces each intent into the login state. The constructor first marks the state as loading, then
 * reads the sign-in config on the IO scheduler and chooses the opening screen. Input intents are
 * validated at once. Sign-in and link requests start Rx calls whose success or failure is reduced
 * as a further partial state. All running subscriptions share one CompositeDisposable, which both
 * cancellation and onCleared clear.
 */
package com.pritelor.auth.view.model

import android.util.Patterns
import com.pritelor.analytics2.domain.AnalyticsTrackUseCase
import com.pritelor.auth.authentication.Authenticator
import com.pritelor.auth.config.LoginSemantics
import com.pritelor.auth.data.model.AuthConfig
import com.pritelor.auth.view.intent.MviLoginIntent
import com.pritelor.auth.view.state.LoginViewScreen
import com.pritelor.auth.view.state.PartialLoginViewState
import com.pritelor.auth.view.state.TextInputState
import com.pritelor.config.AUTH
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import javax.inject.Provider

/**
 * Loads the event's sign-in options (opening on the magic-link screen when it offers links, else on
 * username and password), checks the inputs as they are typed and signs in through the event's
 * [Authenticator]. A reCAPTCHA page, when the event sets one, is passed before a link is sent.
 */
class DefaultMviLoginViewModel(
    private val authenticationGenerator: Provider<Authenticator>,
    private val analyticsTrackUseCase: AnalyticsTrackUseCase,
    private val eventCode: String
) : MviLoginViewModel() {

    /**
     * clear() disposes the held subscriptions but leaves the container usable, so a later request
     * can still be added after a cancel.
     */
    private val disposables = CompositeDisposable()

    init {
        reduce(PartialLoginViewState.Load())
        disposables.add(
            Single.fromCallable { AuthConfig(AUTH.passwordlessLoginEnabled(), AUTH.passwordlessLoginRecaptchaUri()) }
                .subscribeOn(Schedulers.io())
                .subscribe(
                    {
                        // For example, passwordlessLoginEnabled true opens on MagicLink, and false
                        // opens on UsernamePassword.
                        val screen = if (it.passwordlessLoginEnabled) LoginViewScreen.MagicLink else LoginViewScreen.UsernamePassword
                        reduce(PartialLoginViewState.ConfigLoaded(it, screen))
                    },
                    { reduce(PartialLoginViewState.Error(it)) }
                )
        )
    }

    override fun onIntent(intent: MviLoginIntent) {
        when (intent) {
            is MviLoginIntent.ToggleScreens -> reduce(PartialLoginViewState.Screen(intent.screen))
            is MviLoginIntent.AmendEmailInput -> reduce(PartialLoginViewState.EmailValidated(emailState(intent.email)))
            is MviLoginIntent.AmendUsernameInput -> reduce(PartialLoginViewState.UsernameValidated(enteredState(intent.username)))
            is MviLoginIntent.AmendPasswordInput -> reduce(PartialLoginViewState.PasswordValidated(enteredState(intent.password)))
            is MviLoginIntent.SendPasswordlessLoginEmail -> sendPasswordlessLoginEmail(intent)
            is MviLoginIntent.Login -> login(intent.username, intent.password)
            // nothing that is still running may sign the user in once they have left
            is MviLoginIntent.UserCancelled -> disposables.clear()
        }
    }

    private fun sendPasswordlessLoginEmail(intent: MviLoginIntent.SendPasswordlessLoginEmail) {
        // With no token yet and a reCAPTCHA page set in the config, the challenge is shown instead
        // and nothing is sent. The later intent that carries the token passes this check. An empty
        // page sends at once, even with a null token.
        if (intent.recaptchaToken == null && state.blockingFirst().config.passwordlessLoginRecaptchaUri.isNotEmpty()) {
            reduce(PartialLoginViewState.RecaptchaChallenged(intent.email, intent.resent))
            return
        }
        // Input is disabled before the request starts. The outcome is reduced as EmailSent, which
        // keeps the resent flag, or as Error.
        reduce(PartialLoginViewState.DisableInput())
        disposables.add(
            authenticationGenerator.get().requestMagicLink(intent.email, intent.recaptchaToken)
                .subscribe(
                    { reduce(PartialLoginViewState.EmailSent(intent.email, intent.resent)) },
                    { reduce(PartialLoginViewState.Error(it)) }
                )
        )
    }

    private fun login(username: String, password: String) {
        // Success moves to the Authenticated screen, and a failure becomes an Error state.
        reduce(PartialLoginViewState.AuthenticationStarted())
        disposables.add(
            authenticationGenerator.get().login(username, password)
                .subscribe(
                    { reduce(PartialLoginViewState.Screen(LoginViewScreen.Authenticated)) },
                    { reduce(PartialLoginViewState.Error(it)) }
                )
        )
    }

    private fun emailState(email: String): TextInputState = when {
        email.isEmpty() -> TextInputState.Unentered
        Patterns.EMAIL_ADDRESS.matcher(email).matches() -> TextInputState.Valid
        else -> TextInputState.Invalid(LoginSemantics.loginInvalidEmail())
    }

    /**
     * Username and password are checked only for being non-empty.
     */
    private fun enteredState(text: String): TextInputState =
        if (text.isEmpty()) TextInputState.Unentered else TextInputState.Valid

    /**
     * Disposes pending calls when the view model goes away, so no result is reduced after that.
     */
    override fun onCleared() {
        disposables.clear()
    }
}
