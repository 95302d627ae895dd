/*
 * Renders the contact-form screen with Jetpack Compose and turns user actions into
 * ContactFormViewIntent values. The stateful ContactFormScreen collects three flows from the view
 * model and builds remembered callbacks that wrap onIntent. It hands those callbacks, with
 * theming, semantics and a focus map, to the stateless ContactFormScreen overload, which draws
 * loading, error or success content. Data flows one way: field edits, photo picks, validation and
 * saves go up as intents, and new ContactFormUiState values come back down through the flow. Two
 * effects react to state rather than to clicks: an unauthenticated state launches login, and a
 * saved form navigates to a contact route.
 */
package com.pritelor.feature.contactform.view

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.imeNestedScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.tooling.preview.PreviewParameter
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.pritelor.config.ConnectConfig
import com.pritelor.feature.common.CommonTheming
import com.pritelor.feature.common.ConnectSemantics
import com.pritelor.feature.common.CustomTopAppBar
import com.pritelor.feature.common.LoadingIndicator
import com.pritelor.feature.common.MagicBadgeButton
import com.pritelor.feature.common.MagicBadgeButtonSet
import com.pritelor.mediastream.feature.view.util.parseIntColor
import com.pritelor.feature.contactform.ContactFormViewModel
import com.pritelor.feature.contactform.intent.ContactFormViewIntent
import com.pritelor.feature.contactform.model.FormField
import com.pritelor.feature.theme.ConnectTheme
import com.pritelor.feature.theme.MagicBadgeTheme
import com.pritelor.feature.theme.boldFontFamily
import com.pritelor.magicbadge.R
import com.pritelor.model.AuthState
import com.pritelor.model.ContactDetails
import com.selbero.azimov.pojo.Nav
import com.selbero.azimov.view.emptyview.EmptyView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.util.LinkedHashMap

/**
 * Stateful entry point that wires the view model to the stateless overload. It must run where an
 * ActivityResultRegistryOwner is available, because rememberLauncherForActivityResult needs one.
 * The Activity passed in is used only by the navigation callback.
 */
@Composable
fun ContactFormScreen(
    viewModel: ContactFormViewModel,
    connectConfig: ConnectConfig,
    connectTheme: ConnectTheme,
    connectSemantics: ConnectSemantics,
    onIntent: (ContactFormViewIntent) -> Unit,
    activity: Activity,
    launchLogin: () -> Unit,
    modifier: Modifier = Modifier,
    screenTitle: String?,
) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, so these
    // flows are not consumed while the screen is in the background. Each new value recomposes the
    // code that reads it.
    val contactFormUiState by viewModel.contactFormUiState.collectAsStateWithLifecycle()
    // toastState is read as a Boolean flag and carries no text itself; the message text comes from
    // the semantics below.
    val invalidForm by viewModel.toastState.collectAsStateWithLifecycle()
    val authDetails by viewModel.authenticationDetails.collectAsStateWithLifecycle()

    // The scroll state and coroutine scope are remembered here and passed down, so they survive
    // recomposition of the stateless overload. The scope is tied to this composition and is
    // cancelled when the composition leaves.
    val scrollState = rememberScrollState()
    val scope = rememberCoroutineScope()
    val context = LocalContext.current

    // Holds the theming, the semantics and the per-field focus map. The focus and navigation
    // callbacks key their remember on this object, so they are rebuilt if it is replaced.
    val contactFormScreenState = rememberContactFormScreenState(connectTheme, connectSemantics)

    // Example: when invalidForm is true, this yields the configured invalidMessage; when it is
    // false, it yields null. A null toastMessage makes the focus effect in the stateless overload
    // skip its toast.
    val contactFormInvalidMessage = if (invalidForm)
        contactFormScreenState.contactFormSemantics.invalidMessage
    else
        null

    // The launcher is registered during composition, before any click happens. The visual media
    // picker returns a null uri when the user backs out, so ChangePhoto is still sent in that
    // case, with null.
    val onSelectPhoto = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.PickVisualMedia(),
        onResult = { uri ->
            onIntent(ContactFormViewIntent.ChangePhoto(uri?.toString()))
        }
    )

    // Wraps the launch in a no-argument lambda, so the stateless overload does not need to know
    // about activity results. ImageOnly limits the system picker to images and excludes video.
    val pickImage = remember(onSelectPhoto) {
        {
            onSelectPhoto.launch(
                PickVisualMediaRequest(
                    ActivityResultContracts.PickVisualMedia.ImageOnly
                )
            )
        }
    }

    // Remembering these lambdas keyed on onIntent keeps their identity stable across
    // recompositions, so children that take them as parameters can skip recomposition. A new
    // onIntent instance rebuilds them.
    val onContactChange = remember(onIntent) {
        { updatedContactDetails: ContactDetails ->
            onIntent(ContactFormViewIntent.ChangeContactDetails(updatedContactDetails))
        }
    }

    // Focus changes stay in the local screen state and are never sent as intents, so the view
    // model does not see them.
    val onFocusChange = remember(contactFormScreenState) {
        { field: FormField, focusStatus: FocusStatus ->
            contactFormScreenState.onFocusChange(field, focusStatus)
        }
    }

    // SaveForm carries whatever ContactDetails snapshot the caller passes. The stateless overload
    // passes the current UI-state details, and only when a save is not already in progress.
    val onSaveChange = remember(onIntent) {
        { updatedContactDetails: ContactDetails ->
            onIntent(ContactFormViewIntent.SaveForm(updatedContactDetails))
        }
    }

    // launchLogin is called from an effect keyed on the auth state. It fires once per change of
    // state to NOT_AUTHENTICATED, not on every recomposition.
    LaunchedEffect(authDetails.authState) {
        if (authDetails.authState == AuthState.NOT_AUTHENTICATED) {
            launchLogin()
        }
    }

    // Scaffold supplies the top bar and an inner padding that the content must apply. The title
    // falls back to the semantics default only when screenTitle is null, so an empty string is
    // shown as is. The back button works only when the local context is an AppCompatActivity;
    // otherwise the safe cast makes the click do nothing.
    Scaffold(
        topBar = {
            CustomTopAppBar(
                title = screenTitle ?: connectSemantics.contactFormScreenTitle(),
                navigationIcon = {
                    val localContext = LocalContext.current
                    IconButton(
                        onClick = {
                            (localContext as? AppCompatActivity)?.onBackPressedDispatcher?.onBackPressed()
                        }
                    ) {
                        // The icon is AutoMirrored, so the arrow flips in right-to-left layouts.
                        // Its tint comes from an azimov library color resource rather than from
                        // connectTheme.
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = connectSemantics.backAccessibilityButton(),
                            tint = colorResource(com.selbero.azimov.R.color.actionbar_icon)
                        )
                    }
                }
            )
        },
        containerColor = Color.parseIntColor(
            connectTheme.defaultMainBackground
        )
    ) { padding ->
        if (!connectConfig.attendeeConnectEnabled()) {
            // When the feature is disabled, a view-based EmptyView hosted in AndroidView replaces
            // the form. The factory builds the view once for this slot, while update runs after
            // recompositions and reapplies the state and VISIBLE visibility to that same view.
            AndroidView(
                factory = {
                    EmptyView.Builder.with(EmptyView(context))
                        .state(-1)
                        .title(connectSemantics.featureNotAvailableMessage())
                        .build()
                },
                modifier = Modifier.fillMaxSize(),
                update = { view ->
                    view.setState(-1)
                    view.visibility = View.VISIBLE
                }
            )
        } else {
            // Declared inside the enabled branch, so these remembered lambdas exist only while the
            // form is shown. Validation is triggered from the form's done action, not from the
            // save button.
            val validateForm = remember(onIntent) {
                {
                    onIntent(ContactFormViewIntent.ValidateForm)
                }
            }

            // Keyed on both the screen state and the activity, so a recreated activity gets a
            // fresh lambda instead of one that keeps a reference to the old activity.
            val onNavigateAndFinish = remember(contactFormScreenState, activity) {
                {
                        nav: Nav ->
                    contactFormScreenState.onNavigateAndFinish(
                        nav,
                        activity
                    )
                }
            }

            // The order of the modifier chain matters. padding applies the Scaffold insets,
            // consumeWindowInsets marks them as used, and the IME windowInsetsPadding then adds
            // only the keyboard height beyond what was already consumed. As a result, the bottom
            // system bar is not padded twice when the keyboard opens.
            ContactFormScreen(
                contactFormUiState = contactFormUiState,
                commonTheming = contactFormScreenState.commonTheming,
                theming = contactFormScreenState.contactFormTheming,
                semantics = contactFormScreenState.contactFormSemantics,
                toastMessage = contactFormInvalidMessage,
                scrollState = scrollState,
                focusMap = contactFormScreenState.focusMap,
                modifier = modifier
                    .padding(padding)
                    .consumeWindowInsets(padding)
                    .windowInsetsPadding(insets = WindowInsets.ime),
                scope = scope,
                onPickImage = pickImage,
                onContactChange = onContactChange,
                onFocusChange = onFocusChange,
                onValidate = validateForm,
                onSave = onSaveChange,
                onNavigate = onNavigateAndFinish,
            )
        }
    }
}

/**
 * Stateless overload that draws purely from its parameters. ExperimentalLayoutApi is opted in for
 * imeNestedScroll. Defaults for the scope, the context and the callbacks let previews call it
 * without a view model.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun ContactFormScreen(
    contactFormUiState: ContactFormUiState,
    commonTheming: CommonTheming,
    theming: ContactFormTheming,
    semantics: ContactFormSemantics,
    toastMessage: String?,
    scrollState: ScrollState,
    focusMap: LinkedHashMap<FormField, FocusStatus?>,
    modifier: Modifier = Modifier,
    scope: CoroutineScope = rememberCoroutineScope(),
    context: Context = LocalContext.current,
    onPickImage: () -> Unit = {},
    onContactChange: (ContactDetails) -> Unit = {},
    onFocusChange: (FormField, FocusStatus) -> Unit = { _, _ -> },
    onValidate: () -> Unit = {},
    onSave: (ContactDetails) -> Unit = {},
    onNavigate: (Nav) -> Unit = {},
) {
    when (contactFormUiState) {
        // Loading shows the shared indicator. Error renders nothing here, so the user sees only
        // the top bar and the container background.
        ContactFormUiState.Loading -> LoadingIndicator()
        ContactFormUiState.Error -> Unit
        is ContactFormUiState.Success -> {
            // This runs in an effect keyed on isSaved, so onNavigate is called once each time
            // isSaved becomes true, not on every recomposition.
            LaunchedEffect(contactFormUiState.isSaved) {
                // Worked example: when isSaved goes from false to true and contactDetails.serial
                // is S, this builds Nav with route /contact and serial S, then passes it to
                // onNavigate. When isSaved returns to false, the effect restarts but does not
                // navigate.
                if (contactFormUiState.isSaved) {
                    Nav("/contact").also {
                        it.serial = contactFormUiState.contactDetails.serial
                        onNavigate(it)
                    }
                }
            }

            // The outer column splits the height. The inner scrolling column takes weight 1f,
            // meaning all the space left after the button set, which keeps the save button pinned
            // at the bottom while the fields scroll.
            Column(modifier = modifier.fillMaxWidth()) {
                // imeNestedScroll lets scrolling in this column drive the keyboard through nested
                // scrolling. The horizontal padding is applied inside the scroll container, so it
                // does not shift the scroll bounds.
                Column(
                    modifier = Modifier
                        .verticalScroll(scrollState)
                        .weight(1f)
                        .imeNestedScroll()
                        .padding(horizontal = dimensionResource(R.dimen.padding_medium))
                ) {
                    // Runs each time focusField changes. Example: a failed validation sets
                    // focusField to a field; the effect looks up that field's FocusStatus in
                    // focusMap, requests focus on its requester and, if toastMessage is non-null,
                    // shows the message. A field with no map entry or a null FocusStatus skips the
                    // focus request but still shows the toast. The key is only focusField, so the
                    // same field again, or a change of toastMessage alone, does not rerun the
                    // effect.
                    LaunchedEffect(contactFormUiState.focusField) {
                        contactFormUiState.focusField?.let { key ->
                            val focusRequester = focusMap[key]?.requester

                            // The focus request and toast are launched in the passed-in scope
                            // rather than the effect's own. The job therefore belongs to that
                            // scope, and a later change of focusField does not cancel it.
                            scope.launch {
                                focusRequester?.requestFocus()
                                toastMessage?.let { message ->
                                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                                }
                            }
                        }
                    }

                    // The picture shows contactDetails.pictureUrl from state, so a picked photo
                    // appears only after ChangePhoto comes back as new state.
                    ContactProfilePicture(
                        imageUrl = contactFormUiState.contactDetails.pictureUrl,
                        semantics = semantics,
                        commonTheming = commonTheming,
                        modifier = Modifier
                            .padding(bottom = dimensionResource(R.dimen.padding_medium)),
                        onPickImage = onPickImage,
                    )

                    // The banner appears only while the state flags the form as not configured;
                    // the fields below are shown either way.
                    if (contactFormUiState.isFormNotConfigured) {
                        ContactFormBanner(
                            theming = theming,
                            semantics = semantics,
                            modifier = Modifier
                                .padding(bottom = dimensionResource(R.dimen.padding_medium)),
                        )
                    }

                    // Field edits, focus changes and the done action all go back up through
                    // callbacks. validationErrors from the state decide which fields show errors.
                    ContactForm(
                        contactDetails = contactFormUiState.contactDetails,
                        commonTheming = commonTheming,
                        theming = theming,
                        semantics = semantics,
                        focusStatuses = focusMap,
                        errors = contactFormUiState.validationErrors,
                        onDetailsChange = onContactChange,
                        onFocusChange = onFocusChange,
                        onDone = onValidate,
                    )
                }

                // Keyed on the whole UI state, so the lambda reads the latest isSaving and
                // contactDetails; without that key it would keep the first snapshot and save stale
                // details. Taps while isSaving is true are ignored, which blocks double submits.
                val onSaveClick = remember(contactFormUiState, onSave) {
                    {
                        if (!contactFormUiState.isSaving) {
                            onSave(contactFormUiState.contactDetails)
                        }
                    }
                }

                // The button set has its own border and background from commonTheming, separate
                // from the border drawn on the button itself.
                MagicBadgeButtonSet(
                    modifier = Modifier
                        .border(
                            BorderStroke(
                                width = dimensionResource(id = R.dimen.button_border_width),
                                color = commonTheming.buttonSetBorderColor
                            )
                        ),
                    backgroundColor = commonTheming.buttonSetBackgroundColor,
                ) {
                    MagicBadgeButton(
                        onClick = onSaveClick,
                        colors = ButtonDefaults.buttonColors(
                            containerColor = commonTheming.buttonDarkBackgroundColor,
                        ),
                        border = BorderStroke(
                            width = dimensionResource(id = R.dimen.button_border_width),
                            color = commonTheming.buttonDarkBorderColor
                        )
                    ) {
                        // While saving, a spinner in the button text color replaces the label, and
                        // onSaveClick above ignores taps during that time.
                        if (contactFormUiState.isSaving) {
                            CircularProgressIndicator(
                                color = commonTheming.buttonDarkTextColor
                            )
                        } else {
                            // The label is held to one line with an ellipsis, at 14sp with a
                            // matching line height, so a long localized label cannot make the
                            // button taller.
                            Text(
                                text = semantics.saveButtonText,
                                modifier = Modifier
                                    .padding(
                                        vertical = dimensionResource(
                                            id = R.dimen.button_text_padding
                                        )
                                    ),
                                color = commonTheming.buttonDarkTextColor,
                                fontSize = 14.sp,
                                fontWeight = FontWeight.W800,
                                fontFamily = boldFontFamily,
                                lineHeight = 14.sp,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Renders one preview for each state supplied by the parameter provider. Colors and strings are
 * read from resources in place of the runtime theme and semantics, and the callbacks keep their
 * no-op defaults.
 */
@Preview(showSystemUi = true)
@Composable
private fun ContactFormScreenPreview(
    @PreviewParameter(ContactFormUiStatePreviewParameterProvider::class) state: ContactFormUiState
) {
    MagicBadgeTheme {
        ContactFormScreen(
            contactFormUiState = state,
            commonTheming = CommonTheming(
                buttonDarkTextColor = colorResource(R.color.button_dark_text_color),
                buttonDarkBackgroundColor = colorResource(R.color.button_dark_background_color),
                buttonDarkBorderColor = colorResource(R.color.button_dark_border_color),
                buttonSetBorderColor = colorResource(R.color.button_set_border_color),
                buttonSetBackgroundColor = colorResource(R.color.button_set_background_color),
                genericTextColor = colorResource(R.color.generic_text_color)
            ),
            theming = ContactFormTheming(
                bannerColor = colorResource(R.color.contact_form_banner_color),
                bannerTextColor = colorResource(R.color.contact_form_banner_text_color),
                fieldBorderColor = colorResource(R.color.contact_form_field_border_color),
                fieldErrorColor = colorResource(R.color.contact_form_field_error_color)
            ),
            semantics = ContactFormSemantics(
                imageText = stringResource(R.string.SEMANTICS_connect_contact_form_image_text),
                bannerText = stringResource(R.string.SEMANTICS_connect_contact_form_banner_text),
                requiredLabel = stringResource(R.string.SEMANTICS_connect_contact_form_required_label),
                emailLabel = stringResource(R.string.SEMANTICS_connect_contact_form_email_label),
                phoneLabel = stringResource(R.string.SEMANTICS_connect_contact_form_phone_label),
                firstNameLabel = stringResource(R.string.SEMANTICS_connect_contact_form_first_name_label),
                lastNameLabel = stringResource(R.string.SEMANTICS_connect_contact_form_last_name_label),
                pronounsLabel = stringResource(R.string.SEMANTICS_connect_contact_form_pronouns_label),
                titleLabel = stringResource(R.string.SEMANTICS_connect_contact_form_title_label),
                companyLabel = stringResource(R.string.SEMANTICS_connect_contact_form_company_label),
                bioLabel = stringResource(R.string.SEMANTICS_connect_contact_form_bio_label),
                bioPlaceholder = stringResource(R.string.SEMANTICS_connect_contact_form_bio_placeholder),
                emailErrorMessage = stringResource(R.string.SEMANTICS_connect_contact_form_email_error_message),
                phoneErrorMessage = stringResource(R.string.SEMANTICS_connect_contact_form_phone_error_message),
                nameErrorMessage = stringResource(R.string.SEMANTICS_connect_contact_form_name_error_message),
                linkedinErrorMessage = stringResource(R.string.SEMANTICS_connect_contact_form_linkedin_error_message),
                errorIconContentDescription = stringResource(R.string.SEMANTICS_connect_contact_form_error_icon_content_description),
                saveButtonText = stringResource(R.string.SEMANTICS_connect_contact_form_save_button_text)
            ),
            toastMessage = null,
            scrollState = rememberScrollState(),
            focusMap = linkedMapOf()
        )
    }
}

@Preview
@Composable
private fun ContactFormBannerScreenPreview() {
    // Sample details for the preview; the fields not named here keep their ContactDetails
    // defaults.
    val contactDetails = ContactDetails(
        firstName = "John",
        lastName = "Wick",
        email = "contact@mail.example",
        phone = "123456789",
        pictureUrl = "https://randomuser.me/api/portraits/lego/1.jpg"
    )

    // isSaved is true, so the save effect runs in this preview and calls the default no-op
    // onNavigate with a contact Nav. The other Success values are not set here.
    val contactFormUiState = ContactFormUiState.Success(
        contactDetails = contactDetails,
        isSaved = true
    )

    MagicBadgeTheme {
        ContactFormScreen(
            contactFormUiState = contactFormUiState,
            commonTheming = CommonTheming(
                buttonDarkTextColor = colorResource(R.color.button_dark_text_color),
                buttonDarkBackgroundColor = colorResource(R.color.button_dark_background_color),
                buttonDarkBorderColor = colorResource(R.color.button_dark_border_color),
                buttonSetBorderColor = colorResource(R.color.button_set_border_color),
                buttonSetBackgroundColor = colorResource(R.color.button_set_background_color),
                genericTextColor = colorResource(R.color.generic_text_color)
            ),
            theming = ContactFormTheming(
                bannerColor = colorResource(R.color.contact_form_banner_color),
                bannerTextColor = colorResource(R.color.contact_form_banner_text_color),
                fieldBorderColor = colorResource(R.color.contact_form_field_border_color),
                fieldErrorColor = colorResource(R.color.contact_form_field_error_color)
            ),
            semantics = ContactFormSemantics(
                imageText = stringResource(R.string.SEMANTICS_connect_contact_form_image_text),
                bannerText = stringResource(R.string.SEMANTICS_connect_contact_form_banner_text),
                requiredLabel = stringResource(R.string.SEMANTICS_connect_contact_form_required_label),
                emailLabel = stringResource(R.string.SEMANTICS_connect_contact_form_email_label),
                phoneLabel = stringResource(R.string.SEMANTICS_connect_contact_form_phone_label),
                firstNameLabel = stringResource(R.string.SEMANTICS_connect_contact_form_first_name_label),
                lastNameLabel = stringResource(R.string.SEMANTICS_connect_contact_form_last_name_label),
                pronounsLabel = stringResource(R.string.SEMANTICS_connect_contact_form_pronouns_label),
                titleLabel = stringResource(R.string.SEMANTICS_connect_contact_form_title_label),
                companyLabel = stringResource(R.string.SEMANTICS_connect_contact_form_company_label),
                bioLabel = stringResource(R.string.SEMANTICS_connect_contact_form_bio_label),
                bioPlaceholder = stringResource(R.string.SEMANTICS_connect_contact_form_bio_placeholder),
                emailErrorMessage =  stringResource(R.string.SEMANTICS_connect_contact_form_email_error_message),
                phoneErrorMessage =  stringResource(R.string.SEMANTICS_connect_contact_form_phone_error_message),
                nameErrorMessage =  stringResource(R.string.SEMANTICS_connect_contact_form_name_error_message),
                errorIconContentDescription = stringResource(R.string.SEMANTICS_connect_contact_form_error_icon_content_description),
                saveButtonText = stringResource(R.string.SEMANTICS_connect_contact_form_save_button_text)
            ),
            toastMessage = null,
            scrollState = rememberScrollState(),
            focusMap = linkedMapOf()
        )
    }
}
