/*
 * Drives a badge-scanner screen from intents. onIntent emits each intent into a shared flow, and
 * one coroutine started in init collects that flow and handles the intents one at a time. Reset
 * and authentication changes check whether the user's contact details are configured and set
 * WaitingForBadge or ContactNotConfigured. A new QR code goes to the connection use case, and its
 * response becomes a BadgeScanned state. Results are published through scannerUiState, which
 * starts as Loading.
 */
package com.pritelor.feature.scanner

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.pritelor.core.user.UserManager
import com.pritelor.domain.AuthStateDelegate
import com.pritelor.domain.CreateConnectionsUseCase
import com.pritelor.domain.GetContactDetailsUseCase
import com.pritelor.feature.scanner.intent.ScannerViewIntent
import com.pritelor.feature.scanner.view.ScannerStatus
import com.pritelor.feature.scanner.view.ScannerUiState
import com.pritelor.model.AuthState
import com.pritelor.model.AuthenticationDetails
import com.pritelor.model.ConnectionViewResponse
import com.pritelor.model.ContactViewResponse
import com.selbero.azimov.util.NetworkUtil

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch

class ScannerViewModel(
    private val createConnectionsUseCase: CreateConnectionsUseCase,
    private val authStateDelegate: AuthStateDelegate,
    private val getContactDetailsUseCase: GetContactDetailsUseCase,
    private val userManager: UserManager
) : ViewModel() {

    private val _scannerUiState = MutableStateFlow<ScannerUiState>(ScannerUiState.Loading)
    val scannerUiState: StateFlow<ScannerUiState> = _scannerUiState.asStateFlow()
    val authenticationDetails: StateFlow<AuthenticationDetails> = authStateDelegate.getAuthenticationDetails()

    /**
     * With replay = 1, the latest intent is kept, so an intent emitted before the collector
     * subscribes is still delivered.
     */
    private val intents = MutableSharedFlow<ScannerViewIntent>(replay = 1)

    /**
     * Holds the last code sent to the connection use case. It starts empty and Reset does not
     * clear it, so scanning that same code again is ignored.
     */
    private var qrValue: String = ""

    init {
        viewModelScope.launch {
            intents.filterNotNull().collect {
                when (it) {
                    is ScannerViewIntent.Reset -> loadScreen()
                    is ScannerViewIntent.AuthChange -> processAuthChange(it.state)
                    is ScannerViewIntent.ScanQRCode -> {
                        // Only handle a code that differs from the last one scanned
                        if (qrValue != it.qrValue) {
                            qrValue = it.qrValue
                            loadData()
                        }
                    }
                }
            }
        }
    }

    private suspend fun processAuthChange(state: AuthState) {
        authStateDelegate.updateAuthState(state)
        // This is checked after updateAuthState returns, and the screen reloads only for
        // AUTHENTICATED; any other state leaves the UI state as it is.
        if (authenticationDetails.value.authState == AuthState.AUTHENTICATED) {
            loadScreen()
        }
    }

    private suspend fun loadScreen() {
        // With no current user the method returns early and the UI state stays as it was, for
        // example Loading on the first load.
        val userId = userManager.getCurrentUser()?.id?.toString() ?: return
        val contactDetails = getContactDetailsUseCase.getContactDetails(
            userId
        ).firstOrNull()
        // Only the first emission is used, and an empty flow (null) is treated the same as
        // NotConfigured.
        if (contactDetails != null && contactDetails !is ContactViewResponse.NotConfigured) {
            _scannerUiState.value = ScannerUiState.WaitingForBadge
        } else {
            _scannerUiState.value = ScannerUiState.ContactNotConfigured
        }
    }

    private suspend fun loadData() {
        // This skips the initial empty value.
        if (qrValue.isNotEmpty()) {
            val result = createConnectionsUseCase.createConnection(
                qrValue,
                NetworkUtil.isInternetConnected()
            )
            val status = when (result) {
                is ConnectionViewResponse.Empty -> null
                is ConnectionViewResponse.AlreadyApproved -> ScannerStatus.ALREADY_APPROVED
                is ConnectionViewResponse.Data -> null
                ConnectionViewResponse.InvalidCode -> ScannerStatus.INVALID_CODE
                ConnectionViewResponse.PendingApproval -> ScannerStatus.PENDING_APPROVAL
                is ConnectionViewResponse.Error -> {
                    // An Error with status 400 means the user scanned their own badge; any other
                    // code, such as 500, gives BadgeScanned with no error status.
                    if (result.status == 400)
                        ScannerStatus.SCANNED_OWN_BADGE
                    else
                        null
                }
            }
            // The serial is set only for AlreadyApproved, so Data and Empty produce BadgeScanned
            // with both fields null.
            _scannerUiState.value = ScannerUiState.BadgeScanned(
                errorStatus = status,
                serial = (result as? ConnectionViewResponse.AlreadyApproved)?.serial
            )
        }
    }

    fun onIntent(intent: ScannerViewIntent) {
        // emit is a suspending call, so it runs in viewModelScope and callers of onIntent need not
        // suspend.
        viewModelScope.launch {
            intents.emit(intent)
        }
    }
}
