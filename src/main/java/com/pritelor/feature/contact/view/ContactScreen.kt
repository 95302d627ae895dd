/*
 * Renders a contact screen in Compose from a view model's contact and authentication state. The
 * public ContactScreen collects both flows, reacts to a missing login or a missing configured
 * contact, picks the title, and builds a top bar with a back button and, for other people's
 * contacts, an overflow menu for removal. The menu opens a confirmation dialog, and confirming
 * sends ContactViewIntent.Remove through onIntent; once the state reports contactRemoved, the
 * inner overload calls back and the activity is finished. The inner, stateless ContactScreen draws
 * the card with an edit or add-to-device button, or a loading indicator, and the previews drive it
 * with test data.
 */
package com.pritelor.feature.contact.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.pritelor.analytics2.domain.TrackEvent
import com.pritelor.config.ConnectConfig
import com.pritelor.feature.common.CommonTheming
import com.pritelor.feature.common.ConnectSemantics
import com.pritelor.feature.common.CustomTopAppBar
import com.pritelor.feature.common.LoadingIndicator
import com.pritelor.feature.common.MagicBadgeButton
import com.pritelor.feature.common.MagicBadgeButtonSet
import com.pritelor.mediastream.feature.view.util.parseIntColor
import com.pritelor.feature.contact.ContactViewModel
import com.pritelor.feature.contact.analytics.AddToDeviceContactsTrackEvent
import com.pritelor.feature.contact.intent.ContactViewIntent
import com.pritelor.feature.theme.ConnectTheme
import com.pritelor.feature.theme.MagicBadgeTheme
import com.pritelor.feature.theme.boldFontFamily
import com.pritelor.magicbadge.R as MagicBadgeR
import com.pritelor.model.AuthState
import com.pritelor.model.ContactDetails
import com.selbero.azimov.R
import com.selbero.azimov.pojo.Nav
import com.selbero.azimov.util.NetworkUtil
import com.selbero.azimov.view.emptyview.EmptyView

/**
 * Stateful entry point that wires the view model, config, theme and semantics into the stateless
 * overload below; the two callbacks default to no-ops when a caller has no auth or analytics
 * handling.
 */
@Composable
fun ContactScreen(
    viewModel: ContactViewModel,
    connectConfig: ConnectConfig,
    connectTheme: ConnectTheme,
    connectSemantics: ConnectSemantics,
    onIntent: (ContactViewIntent) -> Unit,
    activity: Activity,
    modifier: Modifier = Modifier,
    onNotAuthenticated: () -> Unit = {},
    onTrackEvent: (TrackEvent) -> Unit = {},
) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, so the UI
    // state stops updating while the screen is in the background.
    val contactUiState by viewModel.contactUiState.collectAsStateWithLifecycle()
    val authenticationDetails by viewModel.authenticationDetails.collectAsStateWithLifecycle()

    val coroutineScope = rememberCoroutineScope()
    // Supplies the theming and semantics objects, plus the onNavigateAndFinish and
    // launchContactIntent helpers used for navigation and adding to device contacts below.
    val contactScreenState = rememberContactScreenState(connectTheme, connectSemantics, coroutineScope)
    val scrollState = rememberScrollState()
    val context = LocalContext.current

    // Called directly during composition rather than in an effect, so it runs again on every
    // recomposition while the state stays NOT_AUTHENTICATED; the callback must tolerate repeated
    // calls.
    if (authenticationDetails.authState == AuthState.NOT_AUTHENTICATED) {
        onNotAuthenticated()
    }

    // When no contact is configured, the screen sends the user to /my_contacts and finishes the
    // current activity. The navigation runs once as an effect while the flag is false.
    if (!authenticationDetails.contactConfigured) {
        // The Unit key never changes, so the effect does not restart on recomposition; it launches
        // again only if this branch leaves composition and later re-enters it.
        LaunchedEffect(Unit) {
            contactScreenState.onNavigateAndFinish(Nav("/my_contacts"), activity)
        }
    }

    // The when below overwrites this on every composition, so the initial value never reaches the
    // top bar. For example, Success with ownContact = false yields contactsScreenTitle(), while
    // Loading falls back to myContactScreenTitle().
    var title = remember { mutableStateOf(connectSemantics.myContactScreenTitle()) }
    when (val uiState = contactUiState) {
        is ContactUiState.Success -> title.value = if (uiState.ownContact)
            connectSemantics.myContactScreenTitle()
        else
            connectSemantics.contactsScreenTitle()
        else -> title.value = connectSemantics.myContactScreenTitle()
    }

    // Re-created whenever onIntent or contactUiState changes, so it always reads the current
    // contact id. In the Loading state the id is null and nothing is sent; otherwise the intent
    // goes out only when internetConnectedOrAlert() returns true.
    val onRemove = remember(onIntent, contactUiState) {
        {
            val id = (contactUiState as? ContactUiState.Success)?.contactDetails?.id
            if (NetworkUtil.internetConnectedOrAlert() && id != null) {
                onIntent(ContactViewIntent.Remove(id))
            }
        }
    }
    // Dialog visibility: set by the overflow menu item and cleared by both confirm and dismiss, so
    // the dialog never stays open after either choice.
    val showRemoveDialog = remember { mutableStateOf(false) }

    Scaffold(
        containerColor = Color.parseIntColor(connectTheme.defaultMainBackground),
        topBar = {
            CustomTopAppBar(
                title.value,
                {
                    // If the context is not an AppCompatActivity, the ?. chain makes the click do
                    // nothing.
                    val backAction: () -> Unit = remember(context) {{ (context as? AppCompatActivity)?.onBackPressedDispatcher?.onBackPressed() }}
                    IconButton(onClick = backAction ) {
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = connectSemantics.backAccessibilityButton(),
                            tint = colorResource(R.color.actionbar_icon)
                        )
                    }
                }
            ) {
                (contactUiState as? ContactUiState.Success)?.let {
                    // The overflow menu appears only for someone else's contact in the Success
                    // state, so the user's own contact cannot be removed from this screen.
                    if (!it.ownContact)
                        OverflowActions(
                            contactScreenState.contactSemantics,
                            onRemoveClick = remember { { showRemoveDialog.value = true } }
                        )
                }
            }
        }
    ) { paddingValues ->

        if (showRemoveDialog.value) {
            // On confirm the dialog is hidden before onRemove runs, so it closes even when
            // onRemove sends nothing because of a missing id or connection.
            RemoveContactDialog(
                contactScreenState.contactSemantics.removeDialogTitle,
                contactScreenState.contactSemantics.removeDialogText,
                contactScreenState.contactSemantics.removeDialogConfirmButton,
                contactScreenState.contactSemantics.removeDialogDismissButton,
                contactScreenState.contactTheming.removeDialogBackgroundColor,
                contactScreenState.contactTheming.removeDialogButtonColor,
                onConfirmation = remember(onRemove) { { showRemoveDialog.value = false; onRemove() } },
                onDismiss = remember { { showRemoveDialog.value = false } }
            )
        }

        // With the feature disabled, an EmptyView with the unavailable message replaces the whole
        // content area, and none of the contact state is shown.
        if (!connectConfig.attendeeConnectEnabled()) {
            AndroidView(
                modifier = Modifier.fillMaxSize(),
                factory = remember(context, connectSemantics) { { _: Context ->
                    val emptyView = EmptyView.Builder.with(EmptyView(context)).state(-1).title(connectSemantics.featureNotAvailableMessage()).build()
                    // The factory builds the view from the captured composition context rather
                    // than the Context parameter it is given.
                    emptyView
                } },
                update = remember {
                    { emptyView: EmptyView ->
                        emptyView.setState(-1)
                        // update runs on every recomposition and re-applies the same state and
                        // visibility as the builder.
                        emptyView.setVisibility(View.VISIBLE)
                    }
                }
            )
        } else {
            // Delegates rendering to the stateless overload. Navigation goes through
            // onNavigateAndFinish with the current activity, and a removed contact finishes the
            // activity.
            ContactScreen(
                contactUiState,
                contactScreenState.commonTheming,
                contactScreenState.contactTheming,
                contactScreenState.contactSemantics,
                scrollState,
                modifier = modifier.padding(paddingValues),
                onNavigate = remember(contactScreenState, activity) { { navigation: Nav -> contactScreenState.onNavigateAndFinish(navigation, activity) } },
                onAddToDevice = remember(onTrackEvent, contactScreenState, context) { { contactDetails ->
                    onTrackEvent(AddToDeviceContactsTrackEvent())
                    // The analytics event is sent before the intent is launched, so it is recorded
                    // even if launching fails.
                    contactScreenState.launchContactIntent(contactDetails, context)
                } },
                onStartActivity = remember(context) { { intent ->
                    context.startActivity(intent)
                } },
                onContactRemoved = remember(activity) { { activity.finish() }}

            )
        }
    }
}

/**
 * Stateless overload that depends only on its parameters, which lets the previews render it
 * without a view model or activity.
 */
@Composable
fun ContactScreen(
    contactUiState: ContactUiState,
    commonTheming: CommonTheming,
    contactTheming: ContactTheming,
    contactSemantics: ContactSemantics,
    scrollState: ScrollState,
    modifier: Modifier = Modifier,
    onNavigate: (Nav) -> Unit = {},
    onAddToDevice: (ContactDetails) -> Unit = {},
    onStartActivity: (Intent) -> Unit = {},
    onContactRemoved: () -> Unit = {},
) {
    when (contactUiState) {
        is ContactUiState.Success -> {
            // Runs during composition, so it may fire on more than one recomposition while
            // contactRemoved stays true; the card is still drawn in the same pass.
            if (contactUiState.contactRemoved) {
                onContactRemoved()
            }
            // The trailing lambda fills the card's button slot, with one button set whose content
            // depends on ownership.
            ContactCard(contactUiState, commonTheming, contactTheming, contactSemantics, scrollState, modifier, onStartActivity) {
                // For the user's own contact, the slot shows an edit button that navigates to the
                // contact form; anyone else's contact gets an add-to-device button.
                if (contactUiState.ownContact) {
                    MagicBadgeButtonSet(
                        Modifier.border(
                            BorderStroke(
                                dimensionResource(MagicBadgeR.dimen.button_border_width),
                                commonTheming.buttonSetBorderColor)),
                        commonTheming.buttonSetBackgroundColor
                    )
                    {
                        MagicBadgeButton(
                            onClick = remember(onNavigate) { {
                                onNavigate(Nav("/contact_form"))
                            } },
                            colors = ButtonDefaults.buttonColors(
                                containerColor = commonTheming.buttonDarkBackgroundColor
                            ),
                            border = BorderStroke(dimensionResource(MagicBadgeR.dimen.button_border_width), commonTheming.buttonDarkBorderColor)
                        ) {
                            Text(
                                text = contactSemantics.editButton,
                                modifier = Modifier.padding(vertical = dimensionResource(MagicBadgeR.dimen.button_text_padding)),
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
                } else {
                    MagicBadgeButtonSet(
                        Modifier.border(
                            BorderStroke(
                                dimensionResource(MagicBadgeR.dimen.button_border_width),
                                commonTheming.buttonSetBorderColor)),
                        commonTheming.buttonSetBackgroundColor
                    )
                    {
                        MagicBadgeButton(
                            onClick = remember(contactUiState, onAddToDevice) { {
                                onAddToDevice(contactUiState.contactDetails)
                            } },
                            colors = ButtonDefaults.buttonColors(
                                containerColor = commonTheming.buttonDarkBackgroundColor
                            ),
                            border = BorderStroke(dimensionResource(MagicBadgeR.dimen.button_border_width), commonTheming.buttonDarkBorderColor)
                        ) {
                            Text(
                                text = contactSemantics.addToDeviceButton,
                                modifier = Modifier.padding(vertical = dimensionResource(MagicBadgeR.dimen.button_text_padding)),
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
        is ContactUiState.Loading -> LoadingIndicator()
    }
}

/**
 * Top-bar overflow icon with a dropdown holding a single remove item, which hands the click up
 * through onRemoveClick.
 */
@Composable
private fun OverflowActions(
    semantics: ContactSemantics,
    onRemoveClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Menu open state is local to this composable and is reset if it leaves composition.
    var expanded by remember { mutableStateOf(false) }

    // The icon toggles the menu; onDismissRequest and the item click close it.
    IconButton(onClick = remember { { expanded = !expanded } }) {
        Icon(
            tint = colorResource(R.color.actionbar_icon),
            imageVector = ImageVector.vectorResource(MagicBadgeR.drawable.ic_overflow_menu),
            contentDescription = semantics.overflowContentDescription
        )
    }
    DropdownMenu(
        expanded = expanded,
        onDismissRequest = { expanded = false },
        modifier = modifier
            .clip(RoundedCornerShape(dimensionResource(MagicBadgeR.dimen.contact_overflow_menu_radius)))
            .background(colorResource(R.color.actionbar_bg))
    ) {
        // Clicking the item closes the menu first, then calls onRemoveClick, which opens the
        // confirmation dialog in the caller.
        DropdownMenuItem(
            text = { Text(
                text = semantics.removeMenuItem,
                modifier = Modifier
                    .wrapContentWidth()
                    .padding(dimensionResource(MagicBadgeR.dimen.padding_small))
                ,
                fontSize = 14.sp,
                fontWeight = FontWeight.W400,
                lineHeight = 19.6.sp,
                color = colorResource(R.color.actionbar_textColor)
            ) },
            onClick = {
                expanded = false
                onRemoveClick()
            }
        )
    }
}

/**
 * Preview of the user's own contact, which shows the edit button; no callbacks are passed, so all
 * clicks use the no-op defaults.
 */
@Preview(showBackground = true, widthDp = 393, heightDp = 1697)
@Composable
private fun ContactScreenOwnContactPreview() {
    MagicBadgeTheme {
        ContactScreen(
            ContactUiState.Success(
                testContactDetails(),
                ownContact = true
            ),
            commonTheming = testCommonTheming(),
            contactTheming = testContactTheming(),
            contactSemantics = testContactSemantics(),
            scrollState = rememberScrollState()
        )
    }
}

/**
 * Preview of someone else's contact, which shows the add-to-device button; the overflow menu
 * belongs to the stateful overload and does not appear here.
 */
@Preview(showBackground = true, widthDp = 393, heightDp = 1697)
@Composable
private fun ContactScreenOtherContactPreview() {
    MagicBadgeTheme {
        ContactScreen(
            ContactUiState.Success(
                testContactDetails(),
                ownContact = false
            ),
            commonTheming = testCommonTheming(),
            contactTheming = testContactTheming(),
            contactSemantics = testContactSemantics(),
            scrollState = rememberScrollState()
        )
    }
}
