/*
 * Builds the Compose screen shown after a contact exchange. The stateful ExchangeSuccessScreen
 * collects the view model's UI state and authentication details, sends the user to login or to the
 * contacts list when those call for it, and otherwise passes plain values and callbacks to the
 * stateless overload. That overload picks between a loading view with a close button and a success
 * view. The success view shows both contacts, a message naming the new connection, and a button
 * row to open that contact, list all contacts or scan another badge. Navigation and finishing go
 * through the remembered screen state, and a composition-held flag decides when the
 * missing-permissions dialog appears.
 */
package com.pritelor.feature.exchangesuccess.view

import android.app.Activity
import android.content.Context
import android.view.View
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.pritelor.config.ConnectConfig
import com.pritelor.feature.common.CommonSemantics
import com.pritelor.feature.common.CommonTheming
import com.pritelor.feature.common.ConnectSemantics
import com.pritelor.feature.common.LoadingIndicator
import com.pritelor.feature.common.MagicBadgeButton
import com.pritelor.feature.common.MagicBadgeButtonSet
import com.pritelor.feature.common.MagicBadgeCameraButton
import com.pritelor.feature.common.MissingPermissionsAlertDialog
import com.pritelor.feature.common.capitalize
import com.pritelor.mediastream.feature.view.util.parseIntColor
import com.pritelor.feature.exchangesuccess.ExchangeSuccessViewModel
import com.pritelor.feature.theme.ConnectTheme
import com.pritelor.feature.theme.MagicBadgeTheme
import com.pritelor.feature.theme.boldFontFamily
import com.pritelor.magicbadge.R
import com.pritelor.model.AuthState
import com.pritelor.model.ContactDetails
import com.selbero.azimov.pojo.Nav
import com.selbero.azimov.view.emptyview.EmptyView

/**
 * Stateful entry point. It collects two flows with collectAsStateWithLifecycle, so collection
 * pauses while the lifecycle is below STARTED. It derives theming and semantics from connectTheme
 * and connectSemantics and ties every callback to the given activity.
 */
@Composable
fun ExchangeSuccessScreen(
    viewModel: ExchangeSuccessViewModel,
    connectConfig: ConnectConfig,
    connectTheme: ConnectTheme,
    connectSemantics: ConnectSemantics,
    activity: Activity,
    launchLogin: () -> Unit,
    modifier: Modifier = Modifier
) {
    val exchangeSuccessUiState by viewModel.exchangeSuccessUiState.collectAsStateWithLifecycle()
    // Its authState and contactConfigured fields are the keys of both effects below, so a change
    // to either restarts the effect that depends on it.
    val authenticationDetails by viewModel.authenticationDetails.collectAsStateWithLifecycle()

    // Holds the theming, semantics and onNavigateAndFinish used by the contacts effect and by
    // every callback handed to the stateless screen.
    val exchangeSuccessScreenState =
        rememberExchangeSuccessScreenState(
            connectTheme = connectTheme, connectSemantics = connectSemantics
        )

    // Hoisted above the Loading/Success switch, so the scroll position is kept while the state
    // moves between branches.
    val scrollState = rememberScrollState()
    val context = LocalContext.current
    // Set when the camera button reports false and cleared by the dialog's dismiss. Plain remember
    // keeps it only while this composable stays composed, so it is not restored after the activity
    // is recreated.
    var showPermissionsDialog by remember { mutableStateOf(false) }

    // This runs as an effect keyed on the auth state, so launchLogin is invoked once each time the
    // state becomes NOT_AUTHENTICATED. Nothing returns here, so the rest of the screen still
    // composes underneath.
    LaunchedEffect(authenticationDetails.authState) {
        if (authenticationDetails.authState == AuthState.NOT_AUTHENTICATED) {
            launchLogin()
        }
    }

    // Like the login check, this does not stop composition. It fires once when an authenticated
    // user has unconfigured contacts, and the Scaffold below is still built.
    LaunchedEffect(authenticationDetails.authState, authenticationDetails.contactConfigured) {
        // Example: an authenticated user with contactConfigured false is sent to /my_contacts.
        // With NOT_AUTHENTICATED this condition is false whatever contactConfigured holds, so only
        // the login launch runs.
        if (authenticationDetails.authState != AuthState.NOT_AUTHENTICATED &&
            !authenticationDetails.contactConfigured
        ) {
            // Contacts not configured yet: go to my contacts and finish this screen
            exchangeSuccessScreenState.onNavigateAndFinish(Nav("/my_contacts"), activity)
        }
    }

    // Recomputed on each recomposition from the theme's default main background through
    // parseIntColor.
    val background = Color.parseIntColor(connectTheme.defaultMainBackground)
    Scaffold(containerColor = background) { contentPadding ->
        // Attendee connect is disabled: show a feature-not-available message instead
        if (connectConfig.attendeeConnectEnabled().not()) {
            // The factory builds the EmptyView once. Update runs on later recompositions and
            // reapplies state -1 and VISIBLE, so those two settings are restored each time.
            AndroidView(factory = {
                EmptyView.Builder.with(EmptyView(context)).state(-1)
                    .title(connectSemantics.featureNotAvailableMessage()).build()
            },
                modifier = Modifier.fillMaxSize(),
                update = {
                    it.setState(-1)
                    it.visibility = View.VISIBLE
                })
            // Returning from the content lambda composes no exchange screen, buttons or dialog
            // while the feature is off. The LaunchedEffects above were set up outside the Scaffold
            // and still run.
            return@Scaffold
        }
        // The Scaffold's contentPadding is folded into the caller's modifier, so the stateless
        // screen lays out inside the Scaffold's insets.
        ExchangeSuccessScreen(
            exchangeSuccessUiState = exchangeSuccessUiState,
            commonTheming = exchangeSuccessScreenState.commonTheming,
            commonSemantics = exchangeSuccessScreenState.commonSemantics,
            theming = exchangeSuccessScreenState.exchangeSuccessTheming,
            semantics = exchangeSuccessScreenState.exchangeSuccessSemantics,
            scrollState = scrollState,
            showPermissionsDialog = showPermissionsDialog,
            context = context,
            modifier = modifier.padding(contentPadding),
            onNavigate = {
                exchangeSuccessScreenState.onNavigateAndFinish(it, activity)
            },
            onScan = {
                if (it) {
                    // True, as reported by the camera button, opens the scanner and finishes this
                    // activity.
                    exchangeSuccessScreenState.onNavigateAndFinish(Nav("/scanner"), activity)
                } else {
                    // False only raises the flag. The recomposition that follows shows the
                    // permissions dialog in the Success branch.
                    showPermissionsDialog = true
                }
            },
            onDismiss = { showPermissionsDialog = false },
            onClose = { activity.finish() },
        )
    }
}

/**
 * Stateless rendering of one UI state. Every input comes in as a parameter and every user action
 * leaves through a callback with a no-op default, which lets the previews below drive it with
 * fixed values. The same modifier goes to whichever branch draws.
 */
@Composable
fun ExchangeSuccessScreen(
    exchangeSuccessUiState: ExchangeSuccessUiState,
    commonTheming: CommonTheming,
    commonSemantics: CommonSemantics,
    theming: ExchangeSuccessTheming,
    semantics: ExchangeSuccessSemantics,
    scrollState: ScrollState,
    showPermissionsDialog: Boolean,
    context: Context,
    modifier: Modifier = Modifier,
    onNavigate: (Nav) -> Unit = {},
    onScan: (Boolean) -> Unit = {},
    onDismiss: () -> Unit = {},
    onClose: () -> Unit = {},
) {
    // Only Loading and Success have branches here, and each one draws its own close button wired
    // to onClose.
    when (exchangeSuccessUiState) {
        ExchangeSuccessUiState.Loading -> {
            ExchangeSuccessLoading(
                theming = theming, modifier = modifier, onClose = onClose
            )
        }

        is ExchangeSuccessUiState.Success -> {
            // Composed only in the Success branch, so a flag raised while Loading shows nothing
            // until Success arrives.
            if (showPermissionsDialog) {
                MissingPermissionsAlertDialog(
                    onDismiss = onDismiss,
                    commonSemantics = commonSemantics,
                    commonTheming = commonTheming,
                    context = context
                )
            }

            // Keyed on the text and the new connection: the first Success may come before the new
            // connection's card is read, and the message must then name them once it is.
            val successMessage = remember(semantics.successMessage, exchangeSuccessUiState.newConnection) {
                buildSuccessMessage(
                    semantics.successMessage, exchangeSuccessUiState.newConnection
                )
            }

            // The Box layers the close button at its top end over the column, which fills the
            // width from the top start.
            Box(modifier = modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .align(Alignment.TopStart),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // The weight makes the column measure the button set first and give the
                    // content the height that remains, so long content cannot push the buttons
                    // out. Scrolling uses the hoisted scrollState.
                    ExchangeSuccessContent(
                        myContactDetails = exchangeSuccessUiState.myContactDetails,
                        newConnection = exchangeSuccessUiState.newConnection,
                        message = successMessage,
                        scrollState = scrollState,
                        theming = theming,
                        modifier = Modifier.weight(1f)
                    )

                    // Arguments are positional: onScan goes into the onCameraResult parameter.
                    ExchangeSuccessButtonSet(
                        exchangeSuccessUiState, commonTheming, semantics, onNavigate, onScan
                    )
                }
                // Drawn after the column, so it sits above the content where the two overlap.
                IconButton(
                    onClick = onClose, modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(
                            top = dimensionResource(id = R.dimen.padding_medium),
                            end = dimensionResource(id = R.dimen.padding_medium)
                        )
                ) {
                    Icon(
                        imageVector = Icons.Default.Close,
                        contentDescription = null,
                        tint = theming.closeIconColor
                    )
                }
            }
        }
    }
}

/**
 * Groups three buttons inside one bordered, colored set. The first two navigate, while the third
 * passes a Boolean back through onCameraResult instead of navigating.
 */
@Composable
fun ExchangeSuccessButtonSet(
    exchangeSuccessUiState: ExchangeSuccessUiState.Success,
    commonTheming: CommonTheming,
    semantics: ExchangeSuccessSemantics,
    onNavigate: (Nav) -> Unit = {},
    onCameraResult: (Boolean) -> Unit = {},
) {
    MagicBadgeButtonSet(
        modifier = Modifier.border(
            BorderStroke(
                dimensionResource(id = R.dimen.button_border_width), commonTheming.buttonSetBorderColor
            )
        ), backgroundColor = commonTheming.buttonSetBackgroundColor
    ) {
        // The Nav is built when the button is clicked, and its serial is copied from
        // newConnection. The contact destination therefore carries the serial of the connection in
        // the Success state this composition received.
        MagicBadgeButton(
            onClick = {
                onNavigate(
                    Nav("/contact").also { nav ->
                        nav.serial = exchangeSuccessUiState.newConnection.serial
                    })
            },
            colors = ButtonDefaults.buttonColors(containerColor = commonTheming.buttonDarkBackgroundColor),
            border = BorderStroke(
                dimensionResource(id = R.dimen.button_border_width), commonTheming.buttonDarkBorderColor
            ),
        ) {
            // Kept to one line with an ellipsis so a long label cannot change the button's height.
            Text(
                text = semantics.contactDetailsButton,
                modifier = Modifier.padding(vertical = dimensionResource(id = R.dimen.button_text_padding)),
                color = commonTheming.buttonDarkTextColor,
                fontSize = 14.sp,
                fontWeight = FontWeight.W800,
                fontFamily = boldFontFamily,
                lineHeight = 14.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
        // Sends a bare /my_contacts Nav with no serial, the same destination the contacts effect
        // uses.
        MagicBadgeButton(
            onClick = { onNavigate(Nav("/my_contacts")) },
            colors = ButtonDefaults.buttonColors(containerColor = commonTheming.buttonLightBackgroundColor),
            border = BorderStroke(
                dimensionResource(id = R.dimen.button_border_width),
                commonTheming.buttonLightBorderColor
            )
        ) {
            Text(
                text = semantics.allContactsButton,
                modifier = Modifier.padding(vertical = dimensionResource(id = R.dimen.button_text_padding)),
                color = commonTheming.buttonLightTextColor,
                fontSize = 14.sp,
                fontWeight = FontWeight.W800,
                fontFamily = boldFontFamily,
                lineHeight = 14.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
        // The callback is the first positional argument. This button takes no onClick and reports
        // its result as a Boolean.
        MagicBadgeCameraButton(
            onCameraResult,
            colors = ButtonDefaults.buttonColors(containerColor = commonTheming.buttonLightBackgroundColor),
            stroke = BorderStroke(
                dimensionResource(id = R.dimen.button_border_width),
                commonTheming.buttonLightBorderColor
            )
        ) {
            // Unlike the other two labels, this one sets no maxLines or overflow, so a long label
            // can wrap.
            Text(
                text = semantics.scanBadgeButton,
                modifier = Modifier.padding(vertical = dimensionResource(id = R.dimen.button_text_padding)),
                color = commonTheming.buttonLightTextColor,
                fontSize = 14.sp,
                fontWeight = FontWeight.W800,
                fontFamily = boldFontFamily,
                lineHeight = 14.sp
            )
        }
    }
}

/**
 * Fills the whole size, so the close button stays at the top end while data loads and the user can
 * leave before Success arrives.
 */
@Composable
fun ExchangeSuccessLoading(
    theming: ExchangeSuccessTheming,
    modifier: Modifier = Modifier,
    onClose: () -> Unit = {},
) {
    Box(
        modifier = modifier
            .fillMaxSize(), contentAlignment = Alignment.TopStart
    ) {
        IconButton(
            onClick = onClose, modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(
                    top = dimensionResource(id = R.dimen.padding_medium),
                    end = dimensionResource(id = R.dimen.padding_medium)
                )
        ) {
            Icon(
                imageVector = Icons.Default.Close,
                contentDescription = null,
                tint = theming.closeIconColor
            )
        }
        // Composed after the close button, so it draws above it where they overlap.
        LoadingIndicator()
    }
}

/**
 * Replaces every occurrence of the {:user.name:} token with the first and last names, each passed
 * through capitalize and joined by one space. Text without the token comes back unchanged.
 * Example: "Hi {:user.name:}!" with names "first" and "last" yields "Hi " + capitalize("first") +
 * " " + capitalize("last") + "!". Two empty names still leave the single space.
 */
private fun buildSuccessMessage(
    successMessage: String, newConnection: ContactDetails
): String {
    val result = successMessage.replace(
        "{:user.name:}",
        "${capitalize(newConnection.firstName)} ${
            capitalize(
                newConnection.lastName
            )
        }"
    )
    return result
}

/**
 * Previews the Success branch with fixed contacts and the app's color and string resources. The
 * dialog flag stays false and every callback keeps its no-op default.
 */
@Preview
@Composable
private fun ExchangeSuccessScreenPreview() {
    val success = ExchangeSuccessUiState.Success(
        myContactDetails = ContactDetails(
            serial = "1234",
            firstName = "John",
            lastName = "Wick",
            pictureUrl = "https://randomuser.me/api/portraits/lego/1.jpg"
        ), newConnection = ContactDetails(
            serial = "2345",
            firstName = "megan",
            lastName = "anderson",
            pictureUrl = "https://randomuser.me/api/portraits/lego/2.jpg"
        )
    )

    MagicBadgeTheme {
        // The button colors here feed ExchangeSuccessButtonSet, and genericTextColor is passed
        // along with them.
        val theming = CommonTheming(
            buttonDarkTextColor = colorResource(id = R.color.button_dark_text_color),
            buttonDarkBackgroundColor = colorResource(id = R.color.button_dark_background_color),
            buttonDarkBorderColor = colorResource(id = R.color.button_dark_border_color),
            buttonLightTextColor = colorResource(id = R.color.button_light_text_color),
            buttonLightBackgroundColor = colorResource(id = R.color.button_light_background_color),
            buttonLightBorderColor = colorResource(id = R.color.button_light_border_color),
            buttonSetBorderColor = colorResource(id = R.color.button_set_border_color),
            buttonSetBackgroundColor = colorResource(id = R.color.button_set_background_color),
            genericTextColor = colorResource(id = R.color.generic_text_color)
        )

        // Default values only, since the permissions dialog that takes common semantics is not
        // shown in this preview.
        val semantics = CommonSemantics()

        val exchangeSuccessTheming = ExchangeSuccessTheming(
            connectionLineColor = colorResource(id = R.color.exchange_success_connection_line_color),
            successMessageColor = colorResource(id = R.color.exchange_success_message_color),
            closeIconColor = colorResource(id = R.color.exchange_success_close_icon_color)
        )
        // Built from the same string resources the real screen's message and button labels come
        // from, so the {:user.name:} replacement can be checked in the preview.
        val exchangeSuccessSemantics = ExchangeSuccessSemantics(
            successMessage = stringResource(id = R.string.SEMANTICS_connect_exchange_success_message),
            contactDetailsButton = stringResource(id = R.string.SEMANTICS_connect_exchange_success_contact_details_button),
            allContactsButton = stringResource(id = R.string.SEMANTICS_connect_exchange_success_all_contacts_button),
            scanBadgeButton = stringResource(id = R.string.SEMANTICS_connect_exchange_success_scan_badge_button)
        )
        val scrollState = rememberScrollState()
        val context = LocalContext.current
        ExchangeSuccessScreen(
            exchangeSuccessUiState = success,
            commonTheming = theming,
            commonSemantics = semantics,
            theming = exchangeSuccessTheming,
            semantics = exchangeSuccessSemantics,
            scrollState = scrollState,
            showPermissionsDialog = false,
            context = context
        )
    }
}

/**
 * Same setup for the Loading branch. That branch reads only theming.closeIconColor, so the other
 * values just fill the signature.
 */
@Preview
@Composable
private fun ExchangeSuccessLoadingScreenPreview() {
    val loading = ExchangeSuccessUiState.Loading
    MagicBadgeTheme {
        val theming = CommonTheming(
            buttonDarkTextColor = colorResource(id = R.color.button_dark_text_color),
            buttonDarkBackgroundColor = colorResource(id = R.color.button_dark_background_color),
            buttonDarkBorderColor = colorResource(id = R.color.button_dark_border_color),
            buttonLightBorderColor = colorResource(id = R.color.button_light_border_color),
            buttonSetBorderColor = colorResource(id = R.color.button_set_border_color),
            buttonSetBackgroundColor = colorResource(id = R.color.button_set_background_color),
            genericTextColor = colorResource(id = R.color.generic_text_color)
        )

        val semantics = CommonSemantics()

        val exchangeSuccessTheming = ExchangeSuccessTheming(
            connectionLineColor = colorResource(id = R.color.exchange_success_connection_line_color),
            successMessageColor = colorResource(id = R.color.exchange_success_message_color),
            closeIconColor = colorResource(id = R.color.exchange_success_close_icon_color)
        )
        val exchangeSuccessSemantics = ExchangeSuccessSemantics(
            successMessage = stringResource(id = R.string.SEMANTICS_connect_exchange_success_message),
            contactDetailsButton = stringResource(id = R.string.SEMANTICS_connect_exchange_success_contact_details_button),
            allContactsButton = stringResource(id = R.string.SEMANTICS_connect_exchange_success_all_contacts_button),
            scanBadgeButton = stringResource(id = R.string.SEMANTICS_connect_exchange_success_scan_badge_button)
        )
        val scrollState = rememberScrollState()
        val context = LocalContext.current
        ExchangeSuccessScreen(
            exchangeSuccessUiState = loading,
            commonTheming = theming,
            commonSemantics = semantics,
            theming = exchangeSuccessTheming,
            semantics = exchangeSuccessSemantics,
            scrollState = scrollState,
            showPermissionsDialog = false,
            context = context
        )
    }
}
