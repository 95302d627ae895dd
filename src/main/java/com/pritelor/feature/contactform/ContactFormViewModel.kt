/*
 * Drives a contact form screen: the UI sends intents through onIntent, they pass through a shared
 * flow, and a single collector started in init hands each one to a handler that updates one
 * StateFlow of form state. Loading fetches the current user's contact details and maps each
 * response to Success or Error. Edits, photo changes, validation and saving act only while the
 * state is Success. Saving validates, checks connectivity, then runs the profile save and an
 * optional photo upload concurrently. An auth change resets the form to Loading and reloads it
 * when authenticated.
 */
package com.pritelor.feature.contactform

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.pritelor.analytics2.domain.AnalyticsTrackUseCase
import com.pritelor.core.model.Product
import com.pritelor.core.user.UserManager
import com.pritelor.domain.AuthStateDelegate
import com.pritelor.domain.GetContactDetailsUseCase
import com.pritelor.domain.SaveProfileUseCase
import com.pritelor.domain.UploadProfilePhotoUseCase
import com.pritelor.domain.model.ContactResponse
import com.pritelor.feature.contactform.analytics.ContactFormSaveTrackEvent
import com.pritelor.feature.contactform.analytics.ContactFormTrackEvent
import com.pritelor.feature.contactform.intent.ContactFormViewIntent
import com.pritelor.feature.contactform.view.ContactFormUiState
import com.pritelor.model.AuthState
import com.pritelor.model.AuthenticationDetails
import com.pritelor.model.ContactDetails
import com.pritelor.model.ContactViewResponse
import com.selbero.azimov.util.ImageUtil
import com.selbero.azimov.util.NetworkUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull

class ContactFormViewModel(
    private val getContactDetailsUseCase: GetContactDetailsUseCase,
    private val saveProfileUseCase: SaveProfileUseCase,
    private val uploadProfilePhotoUseCase: UploadProfilePhotoUseCase,
    private val contactFormValidator: ContactFormValidator,
    private val authStateDelegate: AuthStateDelegate,
    private val analyticsTrackUseCase: AnalyticsTrackUseCase,
    private val userManager: UserManager = Product.getInstance()
        .getAppComponent(UserManager::class.java),
) : ViewModel() {

    /**
     * Starts as Loading; every handler except load and auth change returns early unless this holds
     * a Success.
     */
    private val _contactFormUiState = MutableStateFlow<ContactFormUiState>(ContactFormUiState.Loading)
    val contactFormUiState = _contactFormUiState.asStateFlow()

    /**
     * Set to true when a save is rejected for validation errors, and back to false by
     * ValidateForm.
     */
    private val _toastState = MutableStateFlow(false)
    val toastState: StateFlow<Boolean> = _toastState.asStateFlow()

    /**
     * When non-null, a save also uploads the image at this path; it stays null until a photo
     * change resolves a path.
     */
    private var picturePath: String? = null

    val authenticationDetails: StateFlow<AuthenticationDetails> = authStateDelegate.getAuthenticationDetails()

    /**
     * replay = 1 keeps the most recent intent for a collector that subscribes after it was
     * emitted.
     */
    private val intents = MutableSharedFlow<ContactFormViewIntent>(replay = 1)

    init {
        viewModelScope.launch {
            // Intents are handled one at a time in emission order, so the suspending handlers for
            // load and auth change finish before the next intent is taken.
            intents.filterNotNull().collect { intent ->
                when (intent) {
                    is ContactFormViewIntent.Load -> processLoad()
                    is ContactFormViewIntent.ChangePhoto -> processChangePhoto(intent)
                    is ContactFormViewIntent.ChangeContactDetails -> processChangeContactDetails(intent)
                    is ContactFormViewIntent.ValidateForm -> processValidateForm()
                    is ContactFormViewIntent.SaveForm -> processSaveForm(intent)
                    is ContactFormViewIntent.AuthChange -> processAuthChange(intent.state)
                }
            }
        }
    }

    private suspend fun processLoad() {
        analyticsTrackUseCase.track(event = ContactFormTrackEvent())
        loadData()
    }

    private fun processChangePhoto(intent: ContactFormViewIntent.ChangePhoto) {
        val currentState = _contactFormUiState.value as? ContactFormUiState.Success ?: return
        val contactDetails = currentState.contactDetails
        // A null pictureUrl in the intent keeps the photo already in the form.
        val pictureUrl = intent.pictureUrl ?: contactDetails.pictureUrl
        _contactFormUiState.value = currentState.copy(
            contactDetails = contactDetails.copy(pictureUrl = pictureUrl)
        )
        // The path is resolved off the main thread, and until this coroutine ends picturePath
        // still holds its previous value.
        viewModelScope.launch {
            picturePath = getImagePath(pictureUrl)
        }
    }

    private fun processChangeContactDetails(intent: ContactFormViewIntent.ChangeContactDetails) {
        val currentState = _contactFormUiState.value as? ContactFormUiState.Success ?: return
        _contactFormUiState.value = currentState.copy(contactDetails = intent.contactDetails)
    }

    private fun processValidateForm() {
        val currentState = _contactFormUiState.value as? ContactFormUiState.Success ?: return
        // The validator returns a map from field to Boolean, where true marks an error, as the any
        // { it } check during save shows; focus is cleared here.
        val validationErrors = contactFormValidator.validateContactForm(currentState.contactDetails)
        _contactFormUiState.value = currentState.copy(
            validationErrors = validationErrors,
            focusField = null
        )
        _toastState.value = false
    }

    private fun processSaveForm(intent: ContactFormViewIntent.SaveForm) {
        viewModelScope.launch {
            // Validates the details carried by the intent, not those in the current state.
            val validationErrors = contactFormValidator.validateContactForm(intent.contactDetails)
            val currentState = _contactFormUiState.value as? ContactFormUiState.Success ?: return@launch

            // For errors {name=true, email=false} the focus goes to name, the first key with true
            // in the map's order, and the toast is shown.
            if (validationErrors.values.any { it }) {
                _contactFormUiState.value = currentState.copy(
                    validationErrors = validationErrors,
                    focusField = validationErrors.filterValues { it }.keys.firstOrNull()
                )
                _toastState.value = true
                return@launch
            }

            // When offline, earlier errors are cleared and nothing is saved.
            if (!NetworkUtil.internetConnectedOrAlert()) {
                _contactFormUiState.value = currentState.copy(validationErrors = linkedMapOf())
                return@launch
            }

            _contactFormUiState.value = currentState.copy(isSaving = true)

            // Both calls run concurrently as children of the launching coroutine.
            val saveProfileDeferred = async { saveProfileUseCase.saveProfile(intent.contactDetails) }
            val savePictureDeferred = picturePath?.let { path ->
                async {
                    val response = uploadProfilePhotoUseCase.uploadProfilePhoto(path)
                    response is ContactResponse.Data
                }
            }

            // A missing upload counts as success: profile true with no photo gives true, while
            // profile true with an upload that returns a non-Data response gives false.
            val saveSuccess = saveProfileDeferred.await() && (savePictureDeferred?.await() ?: true)

            // The state is built from the latest form state, so edits made during the save are
            // kept.
            (_contactFormUiState.value as? ContactFormUiState.Success)?.let { latestState ->
                _contactFormUiState.value = latestState.copy(isSaving = false, isSaved = saveSuccess)
            }

            // The save event is tracked whatever the outcome, after the state has been updated.
            viewModelScope.launch {
                analyticsTrackUseCase.track(event = ContactFormSaveTrackEvent())
            }
        }
    }

    private suspend fun processAuthChange(state: AuthState) {
        // The form shows Loading while auth is being updated, so edits are not applied meanwhile.
        _contactFormUiState.value = ContactFormUiState.Loading
        authStateDelegate.updateAuthState(state)
        // The delegate's details are read after the update; any state other than AUTHENTICATED
        // leaves the form on Loading.
        if (authenticationDetails.value.authState == AuthState.AUTHENTICATED) loadData()
    }

    /**
     * Uses the gallery path for the URI when one is found, otherwise saves the image and uses the
     * path returned by that call.
     */
    private suspend fun getImagePath(pictureUrl: String): String? = withContext(Dispatchers.IO) {
        ImageUtil.getGalleryPath(Uri.parse(pictureUrl))
            ?: com.pritelor.feature.magicbadge.ImageUtil.savePrepopulatedImageToPath(pictureUrl)
    }

    private suspend fun loadData() {
        // The result is not checked, so loading goes on even without a connection.
        NetworkUtil.internetConnectedOrAlert()
        // With no current user the state is left unchanged, usually Loading.
        val currentUser = userManager.currentUser ?: return
        // Each distinct response replaces the whole Success state, dropping edits and validation
        // errors; equal consecutive responses are skipped.
        getContactDetailsUseCase.getContactDetails(userId = currentUser.id.toString())
            .distinctUntilChanged()
            .collect { response ->
                when (response) {
                    is ContactViewResponse.Data -> {
                        _contactFormUiState.value = ContactFormUiState.Success(contactDetails = response.data)
                    }

                    is ContactViewResponse.NotConfigured -> {
                        _contactFormUiState.value = ContactFormUiState.Success(
                            contactDetails = response.data,
                            isFormNotConfigured = true
                        )
                    }

                    ContactViewResponse.Empty -> {
                        // An empty response still opens the form, filled with default
                        // ContactDetails.
                        _contactFormUiState.value = ContactFormUiState.Success(contactDetails = ContactDetails())
                    }

                    is ContactViewResponse.Error -> {
                        _contactFormUiState.value = ContactFormUiState.Error
                    }
                }
            }
    }

    fun onIntent(intent: ContactFormViewIntent) {
        // Emits from a coroutine so callers never suspend.
        viewModelScope.launch {
            intents.emit(intent)
        }
    }
}
