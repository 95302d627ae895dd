/*
 * Drives the state of an exchange-success screen. UI intents go into a shared flow, and one
 * collector on a background dispatcher handles them. A Load intent stores the contact serial and
 * runs loadData, which starts two collections: one for the current user's own contact details and
 * one for the new connection's. Each collection merges its latest data into a single Success
 * state. An AuthChange intent resets the state to Loading, passes the new auth state to the
 * delegate and reloads only when the result is AUTHENTICATED.
 */
package com.pritelor.feature.exchangesuccess

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.pritelor.core.model.Product
import com.pritelor.core.user.UserManager
import com.pritelor.domain.AuthStateDelegate
import com.pritelor.domain.GetContactDetailsUseCase
import com.pritelor.feature.exchangesuccess.intent.ExchangeSuccessViewIntent
import com.pritelor.feature.exchangesuccess.view.ExchangeSuccessUiState
import com.pritelor.model.AuthState
import com.pritelor.model.AuthenticationDetails
import com.pritelor.model.ContactDetails
import com.pritelor.model.ContactViewResponse

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch

public class ExchangeSuccessViewModel(
    private val getContactDetailsUseCase: GetContactDetailsUseCase,
    private val authStateDelegate: AuthStateDelegate,
    private val userManager: UserManager = Product.getInstance().getAppComponent(UserManager::class.java),
) : ViewModel() {

    private val _exchangeSuccessUiState =
        MutableStateFlow<ExchangeSuccessUiState>(ExchangeSuccessUiState.Loading)
    public val exchangeSuccessUiState: StateFlow<ExchangeSuccessUiState> = _exchangeSuccessUiState.asStateFlow()
    public val authenticationDetails: StateFlow<AuthenticationDetails> = authStateDelegate.getAuthenticationDetails()
    /**
     * A replay of one keeps the latest intent, so an emit made before the init collector
     * subscribes is still delivered.
     */
    private val intents = MutableSharedFlow<ExchangeSuccessViewIntent>(1)

    /**
     * Stays empty until a Load with a non-blank serial arrives. A reload after AuthChange reuses
     * the last stored serial.
     */
    private var contactSerial: String = ""

    /**
     * Kept so each loadData call can cancel the previous collection first, leaving at most one
     * live collector per source.
     */
    private var myContactJob: Job? = null
    private var newConnectionJob: Job? = null

    init {
        viewModelScope.launch(Dispatchers.Default) {
            intents.filterNotNull().collect { intent ->
                when (intent) {
                    is ExchangeSuccessViewIntent.Load -> {
                        // A blank serial is dropped without touching state, so the screen stays on
                        // Loading.
                        if (intent.contactSerial.isNotBlank()) {
                            processLoad(intent)
                        }
                    }
                    is ExchangeSuccessViewIntent.AuthChange -> processAuthChange(intent.state)
                }
            }
        }
    }

    private suspend fun processLoad(intent: ExchangeSuccessViewIntent.Load) {
        contactSerial = intent.contactSerial
        ExchangeSuccessNavigationManager.clear()
        loadData()
    }

    private suspend fun processAuthChange(state: AuthState) {
        // When the new state is not AUTHENTICATED, no reload follows and the screen stays on
        // Loading.
        _exchangeSuccessUiState.value = ExchangeSuccessUiState.Loading
        authStateDelegate.updateAuthState(state)
        if (authenticationDetails.value.authState == AuthState.AUTHENTICATED) {
            loadData()
        }
    }

    private suspend fun loadData() {
        myContactJob?.cancel()
        myContactJob = viewModelScope.launch {
            // If there is no current user, only this job ends quietly; the new-connection job
            // below still runs.
            val userId = userManager.getCurrentUser()?.id ?: return@launch
            getContactDetailsUseCase.getContactDetails(userId.toString()).distinctUntilChanged()
                .collect {
                    // If the state is already Success, only myContactDetails is replaced and the
                    // other field is kept. A non-Data response keeps the old value. Otherwise a
                    // fresh Success is built, and a first non-Data response gives an empty
                    // ContactDetails().
                    val state =
                        (_exchangeSuccessUiState.value as? ExchangeSuccessUiState.Success)?.let { success ->
                            success.copy(
                                myContactDetails = (it as? ContactViewResponse.Data)?.data
                                    ?: success.myContactDetails,
                            )
                        } ?: ExchangeSuccessUiState.Success(
                            myContactDetails = (it as? ContactViewResponse.Data)?.data
                                ?: ContactDetails(),
                        )

                    _exchangeSuccessUiState.value = state
                }
        }

        newConnectionJob?.cancel()
        newConnectionJob = viewModelScope.launch {
            getContactDetailsUseCase.getContactDetails(contactSerial).distinctUntilChanged()
                .collect {
                    // Mirrors the merge above for newConnection, so whichever source answers first
                    // creates the Success and the other fills in its own field.
                    val state =
                        (_exchangeSuccessUiState.value as? ExchangeSuccessUiState.Success)?.let { success ->
                            success.copy(
                                newConnection = (it as? ContactViewResponse.Data)?.data
                                    ?: success.newConnection,
                            )
                        }
                            ?: ExchangeSuccessUiState.Success(
                                newConnection = (it as? ContactViewResponse.Data)?.data
                                    ?: ContactDetails(),
                            )

                    _exchangeSuccessUiState.value = state
                }
        }
    }

    public fun onIntent(intent: ExchangeSuccessViewIntent): Unit {
        // Launching here lets non-suspending UI code send intents.
        viewModelScope.launch { intents.emit(intent) }
    }
}
