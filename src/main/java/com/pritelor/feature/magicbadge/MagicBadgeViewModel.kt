/*
 * Turns intents into the badge screen's state. onIntent only emits into a one-slot replaying flow.
 * A collector on Dispatchers.Default reads each intent and updates the auth state delegate, and
 * when the attendee is signed in it starts one loading job. That job merges the attendee's contact
 * details and the stream of one-time passwords into a single Success state. Each new intent
 * cancels the running load and resets the state to Loading first.
 */
package com.pritelor.feature.magicbadge

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.pritelor.core.model.Product
import com.pritelor.core.user.UserManager
import com.pritelor.domain.AuthStateDelegate
import com.pritelor.domain.GenerateOneTimePasswordUseCase
import com.pritelor.domain.GetContactDetailsUseCase
import com.pritelor.feature.magicbadge.intent.MagicBadgeViewIntent
import com.pritelor.feature.magicbadge.view.MagicBadgeUiState
import com.pritelor.model.AuthState
import com.pritelor.model.AuthenticationDetails
import com.pritelor.model.Badge
import com.pritelor.model.ContactDetails
import com.pritelor.model.ContactViewResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import java.time.Instant

/**
 * The badge screen's state: the signed-in attendee's contact card and the code their badge shows,
 * renewed with each one-time password ("serial=..&badge_data=<jwt>&otp=..&t=<unix seconds>", the
 * form the scanner's CreateConnectionsUseCase reads).
 */
class MagicBadgeViewModel(
    private val getContactDetailsUseCase: GetContactDetailsUseCase,
    private val generateOneTimePasswordUseCase: GenerateOneTimePasswordUseCase,
    private val authStateDelegate: AuthStateDelegate,
    private val userManager: UserManager = Product.getInstance().getAppComponent(UserManager::class.java),
) : ViewModel() {

    private val _magicBadgeUiState = MutableStateFlow<MagicBadgeUiState>(MagicBadgeUiState.Loading)
    val magicBadgeUiState: StateFlow<MagicBadgeUiState> = _magicBadgeUiState.asStateFlow()
    val authenticationDetails: StateFlow<AuthenticationDetails> = authStateDelegate.getAuthenticationDetails()

    /**
     * A replay of one keeps the last intent sent before the collector in init subscribes, so an
     * early Load is not lost. tryEmit never suspends the caller.
     */
    private val intents = MutableSharedFlow<MagicBadgeViewIntent>(1)
    private var loading: Job? = null

    init {
        viewModelScope.launch(Dispatchers.Default) {
            intents.collect { intent ->
                when (intent) {
                    is MagicBadgeViewIntent.Load -> processAuthChange(
                        if (userManager.getCurrentUser() != null) AuthState.AUTHENTICATED else AuthState.NOT_AUTHENTICATED
                    )
                    is MagicBadgeViewIntent.AuthChange -> processAuthChange(intent.state)
                }
            }
        }
    }

    fun onIntent(intent: MagicBadgeViewIntent) {
        intents.tryEmit(intent)
    }

    private suspend fun processAuthChange(state: AuthState?) {
        // Cancels the previous load so that its flows cannot overwrite the state built for the new
        // intent.
        loading?.cancel()
        _magicBadgeUiState.value = MagicBadgeUiState.Loading
        authStateDelegate.updateAuthState(state ?: AuthState.NOT_AUTHENTICATED)
        // Reads the delegate's details after the update. Anything but AUTHENTICATED leaves the
        // state at Loading.
        if (authenticationDetails.value.authState == AuthState.AUTHENTICATED) loadData()
    }

    private fun loadData() {
        loading?.cancel()
        loading = viewModelScope.launch(Dispatchers.IO) {
            // With no current user, the job ends here and the state stays Loading.
            val serial = userManager.getCurrentUser()?.id?.toString() ?: return@launch
            // A child of the loading job, so cancelling loading stops both the details collection
            // and the password collection, which run side by side.
            launch {
                getContactDetailsUseCase.getContactDetails(serial).collect { response ->
                    _magicBadgeUiState.update { state ->
                        val current = state as? MagicBadgeUiState.Success ?: MagicBadgeUiState.Success(code = null)
                        when (response) {
                            is ContactViewResponse.Data -> current.copy(contactDetails = response.data, contactConfigured = true)
                            is ContactViewResponse.NotConfigured -> current.copy(contactDetails = ContactDetails(serial = serial), contactConfigured = false)
                            else -> current
                        }
                    }
                }
            }
            generateOneTimePasswordUseCase.generateOtp(serial, TotpGenerator::generate).collect { badge ->
                _magicBadgeUiState.update { state ->
                    val current = state as? MagicBadgeUiState.Success ?: MagicBadgeUiState.Success()
                    current.copy(code = badge.toCode())
                }
            }
        }
    }

    /**
     * t is the time the code is built, in whole seconds, not the time the password was made. For
     * example, serial 42 and otp 123456 give "serial=42&badge_data=<jwt>&otp=123456&t=<now>".
     */
    private fun Badge.toCode(): String =
        "serial=$serial&badge_data=$jwt&otp=$otp&t=${Instant.now().epochSecond}"
}
