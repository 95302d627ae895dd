/*
 * Renders the badge screen: a top bar with a back arrow, then either a not-available placeholder
 * when attendee connect is disabled or badge content driven by the view model's UI state. The
 * stateful BadgeScreen collects UI and auth state from MagicBadgeViewModel, reacts when the user
 * becomes unauthenticated, owns the permission-alert flag and sends a granted camera permission on
 * to the scanner route. The stateless overload draws a loading indicator or the badge card, QR
 * code and scan button from the values it is given. The QR size comes from measured heights: the
 * card and button set report their sizes, the space left is recomputed, and a produceState block
 * regenerates the bitmap on Dispatchers.IO. The preview feeds the stateless overload sample data.
 */
package com.pritelor.feature.magicbadge.view

import android.app.Activity
import android.content.Context
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.ProduceStateScope
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.media3.datasource.cache.CacheDataSource
import com.pritelor.analytics2.domain.TrackEvent
import com.pritelor.config.ConnectConfig
import com.pritelor.feature.common.CommonSemantics
import com.pritelor.feature.common.CommonTheming
import com.pritelor.feature.common.ConnectSemantics
import com.pritelor.feature.common.CustomTopAppBar
import com.pritelor.feature.common.LoadingIndicator
import com.pritelor.feature.common.MagicBadgeButtonSet
import com.pritelor.feature.common.MagicBadgeCameraButton
import com.pritelor.feature.common.MissingPermissionsAlertDialog
import com.pritelor.feature.common.toPxInt
import com.pritelor.feature.magicbadge.ImageUtil
import com.pritelor.feature.magicbadge.MagicBadgeViewModel
import com.pritelor.feature.magicbadge.helper.rememberVideoCacheHelper
import com.pritelor.feature.mycontacts.analytics.MyContactsScanButtonTrackEvent
import com.pritelor.feature.theme.ConnectTheme
import com.pritelor.feature.theme.MagicBadgeTheme
import com.pritelor.feature.theme.boldFontFamily
import com.pritelor.magicbadge.R
import com.pritelor.model.AuthState
import com.pritelor.model.ContactDetails
import com.selbero.azimov.pojo.Nav
import com.selbero.azimov.view.emptyview.EmptyView
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Rotation angles handed to ImageUtil.generateQrCode, indexed by the rotationAngle counter, which
 * wraps with % 4 so the index stays within 0..3.
 */
val degrees = arrayOf(0f, 90f, 180f, 270f)

@Composable
fun BadgeScreen(
    viewModel: MagicBadgeViewModel,
    connectConfig: ConnectConfig,
    connectTheme: ConnectTheme,
    connectSemantics: ConnectSemantics,
    title: String?,
    activity: Activity,
    modifier: Modifier = Modifier,
    onUnauthenticated: () -> Unit = {},
    onTrackEvent: (TrackEvent) -> Unit = {},
) {
    // Both flows are collected with lifecycle awareness, so collection pauses while the lifecycle
    // is below STARTED and the last value is kept.
    val magicBadgeUiState by viewModel.magicBadgeUiState.collectAsStateWithLifecycle()
    val authenticationDetails by viewModel.authenticationDetails.collectAsStateWithLifecycle()

    // Bundles the theming and semantics objects passed to the stateless overload, plus the
    // navigation helper used after a granted permission.
    val magicBadgeScreenState = rememberMagicBadgeScreenState(connectTheme, connectSemantics)
    // The helper is remembered for this context; its nullable CacheDataSource.Factory is handed
    // down to BadgeCard.
    val videoCache = rememberVideoCacheHelper(LocalContext.current).videoCache
    // Permissions
    var showPermissionsAlert by remember { mutableStateOf(false) }

    // Used for the back-press dispatch, the EmptyView and the permissions dialog, so the same
    // context reaches all three.
    val context = LocalContext.current

    // Called from an effect keyed on the auth state, so it runs once each time the state becomes
    // NOT_AUTHENTICATED, not on every recomposition.
    LaunchedEffect(authenticationDetails.authState) {
        if (authenticationDetails.authState == AuthState.NOT_AUTHENTICATED) {
            onUnauthenticated.invoke()
        }
    }

    // Zero window insets mean innerPadding only covers the top bar. The back arrow forwards to the
    // AppCompatActivity back dispatcher; the safe cast makes a tap do nothing when the context is
    // not an AppCompatActivity.
    Scaffold(
        topBar = {
            CustomTopAppBar(
                title = title ?: connectSemantics.badgeScreenTitle(),
                navigationIcon = {
                    IconButton(onClick = {
                        (context as? AppCompatActivity)?.onBackPressedDispatcher?.onBackPressed()
                    }) {
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = connectSemantics.backAccessibilityButton(),
                            tint = colorResource(com.selbero.azimov.R.color.actionbar_icon)
                        )
                    }
                }
            )
        },
        containerColor = magicBadgeScreenState.magicBadgeTheming.backgroundColor,
        contentWindowInsets = WindowInsets(top = 0.dp, bottom = 0.dp)
    ) { innerPadding ->
        if (!connectConfig.attendeeConnectEnabled()) {
            // The factory builds the EmptyView once. The update block runs on each recomposition
            // and sets the state and visibility again, so the view is shown even if something else
            // changed them.
            AndroidView(
                factory = {
                    EmptyView.Builder.with(EmptyView(context))
                        .state(-1)
                        .title(connectSemantics.featureNotAvailableMessage())
                        .build()
                },
                update = { view ->
                    view.setState(-1)
                    view.visibility = View.VISIBLE
                },
                modifier = Modifier.fillMaxSize()
            )
        } else {
            // The caller's modifier is padded by innerPadding and applied here rather than to the
            // Scaffold, so content starts below the top bar.
            BadgeScreen(
                magicBadgeUiState = magicBadgeUiState,
                commonTheming = magicBadgeScreenState.commonTheming,
                commonSemantics = magicBadgeScreenState.commonSemantics,
                theming = magicBadgeScreenState.magicBadgeTheming,
                semantics = magicBadgeScreenState.magicBadgeSemantics,
                videoCache = videoCache,
                showPermissionsAlert = showPermissionsAlert,
                context = context,
                modifier = modifier.padding(innerPadding),
                onPermissionResult = { granted ->
                    if (granted) {
                        // The scan event is tracked before navigation, so it is recorded even if
                        // the activity is finished by the navigation call.
                        onTrackEvent(MyContactsScanButtonTrackEvent())
                        // Hands the scanner route and the activity to onNavigateAndFinish on the
                        // remembered screen state.
                        magicBadgeScreenState.onNavigateAndFinish(Nav("/scanner"), activity)
                    } else {
                        // A denial raises the flag that the stateless overload turns into
                        // MissingPermissionsAlertDialog; onPermissionDismiss below clears it
                        // again.
                        showPermissionsAlert = true
                    }
                },
                onPermissionDismiss = {
                    showPermissionsAlert = false
                }
            )
        }
    }
}

@Composable
fun BadgeScreen(
    magicBadgeUiState: MagicBadgeUiState,
    commonTheming: CommonTheming,
    commonSemantics: CommonSemantics,
    theming: MagicBadgeTheming,
    semantics: MagicBadgeSemantics,
    videoCache: CacheDataSource.Factory?,
    showPermissionsAlert: Boolean,
    context: Context,
    modifier: Modifier = Modifier,
    onPermissionResult: (Boolean) -> Unit = { },
    onPermissionDismiss: () -> Unit = { },
) {
    // Only Success carries the code and contact details the badge needs, so the layout and QR
    // state live inside that branch.
    when (magicBadgeUiState) {
        MagicBadgeUiState.Loading -> {
            LoadingIndicator()
        }
        is MagicBadgeUiState.Success -> {
            val configuration = LocalConfiguration.current
            // Screen height comes from the configuration rather than from this layout's measured
            // size, converted to whole pixels.
            val screenHeightInPixels = configuration.screenHeightDp.dp.toPxInt()

            // Heights reported by the badge header and the button set, in pixels; both stay 0
            // until the first measurement.
            val headerHeight = remember { mutableIntStateOf(0) }
            val buttonSetHeight = remember { mutableIntStateOf(0) }

            // QR side length in pixels. It is a produceState key, so each distinct value triggers
            // a new bitmap.
            val qrCodeSize = remember { mutableIntStateOf(0) }

            // Counter into degrees, advanced once per producer run; remembered so it survives
            // recomposition.
            val rotationAngle = remember { mutableIntStateOf(0) }
            // True until the producer has finished its first run.
            var qrLoading by remember { mutableStateOf(true) }

            // Space left for the QR code between header and button set, never below 240px
            val computeCardHeight: (screen: Int, header: Int, footer: Int) -> Int = { screen, header, footer ->
                val maxAvailable = screen - (header + footer)
                max(240, min(maxAvailable, screen))
            }

            // Remembered per UI state so the lambda captures the current code and keeps the same
            // rotation counter across recompositions.
            val qrCodeProducer: suspend ProduceStateScope<ImageBitmap?>.() -> Unit = remember(magicBadgeUiState) {
                {
                    // The angle is read before the counter advances. Trace: the first run, with
                    // size 0, reads 0f, moves the counter to 1 and yields null; the next run,
                    // after measurement, reads 90f.
                    val degree = degrees[rotationAngle.intValue]
                    value = withContext(Dispatchers.IO) {
                        rotationAngle.intValue = (rotationAngle.intValue + 1) % 4
                        val size = qrCodeSize.intValue
                        // A size of 0 means nothing has been measured yet, so no bitmap is
                        // generated and the value becomes null.
                        if (size > 0)
                            ImageUtil.generateQrCode(magicBadgeUiState.code, size, size, degree)
                                ?.asImageBitmap()
                        else null
                    }
                    // Cleared even when the bitmap is null. This lets BadgeCard appear, and its
                    // size callbacks then set qrCodeSize and restart the producer. Without it,
                    // nothing would ever be measured. It is never set back to true.
                    qrLoading = false
                }
            }
            // Restarts the producer when the code or size changes. Writing the same int to
            // qrCodeSize is not a change, so repeated equal measurements cause no new generation.
            val qrCodeBitmap by produceState<ImageBitmap?>(initialValue = null, magicBadgeUiState.code, qrCodeSize.intValue, producer = qrCodeProducer)

            // Rendered alongside the layout rather than in place of it; dismissal goes back to the
            // caller through onPermissionDismiss.
            if (showPermissionsAlert) {
                MissingPermissionsAlertDialog(
                    onDismiss = onPermissionDismiss,
                    commonSemantics = commonSemantics,
                    commonTheming = commonTheming,
                    context = context
                )
            }

            Column(
                modifier = modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // BadgeCard
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxSize()
                        .padding(horizontal = dimensionResource(id = R.dimen.padding_medium)),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Until the first producer run completes, the card is not composed, so no
                    // header height is reported.
                    if (qrLoading) {
                        LoadingIndicator()
                    } else {
                        val contactDetails = magicBadgeUiState.contactDetails
                        // Stores the header height and recomputes the QR size. Example: screen
                        // 2000, header 600 and button set 300 give 1100; a header of 1900 with the
                        // button set at 0 gives 100, raised to 240.
                        val onBadgeInfoHeight: (Int) -> Unit =
                            remember(screenHeightInPixels) {
                                {
                                    headerHeight.intValue = it
                                    qrCodeSize.intValue = computeCardHeight(screenHeightInPixels, headerHeight.intValue, buttonSetHeight.intValue)
                                }
                            }
                        // Its argument is ignored; it only recomputes the size from the stored
                        // heights, so a later call to it takes no new measurement from the card
                        // into account.
                        val onQrCodeHeight: (Int) -> Unit =
                            remember(screenHeightInPixels) {
                                {
                                    qrCodeSize.intValue = computeCardHeight(screenHeightInPixels, headerHeight.intValue, buttonSetHeight.intValue)
                                }
                            }

                        // Gets the current bitmap, which is null until a measured size has
                        // produced one.
                        BadgeCard(
                            contactDetails = contactDetails,
                            bitmap = qrCodeBitmap,
                            factory = videoCache,
                            theming = theming,
                            semantics = semantics,
                            onAttendeeDetailsSize = onBadgeInfoHeight,
                            onQrCodeSize = onQrCodeHeight
                        )
                    }
                }

                // this is the part of the screen that holds the button set
                if (magicBadgeUiState.contactConfigured) {
                    // When contactConfigured is false this block is skipped and buttonSetHeight
                    // stays 0, so the QR size uses the screen height minus only the header.
                    val bottomButtonBackgroundColor = commonTheming.buttonSetBackgroundColor
                    // Runs after each layout pass of the button set; it stores the measured pixel
                    // height and recomputes the QR size with it.
                    val onButtonSetMeasured: (LayoutCoordinates) -> Unit = remember(screenHeightInPixels) {
                        {
                            val height = it.size.height
                            buttonSetHeight.intValue = height
                            qrCodeSize.intValue = computeCardHeight(screenHeightInPixels, headerHeight.intValue, buttonSetHeight.intValue)
                        }
                    }
                    // The onGloballyPositioned call sits after fillMaxWidth, so the reported size
                    // is the full-width bordered box.
                    val bottomButtonsModifier = Modifier
                        .border(BorderStroke(width = dimensionResource(id = R.dimen.button_border_width), color = commonTheming.buttonSetBorderColor))
                        .fillMaxWidth()
                        .onGloballyPositioned(onButtonSetMeasured)

                    MagicBadgeButtonSet(
                        modifier = bottomButtonsModifier,
                        backgroundColor = bottomButtonBackgroundColor
                    ) {
                        // Only the container color is overridden; the other button colors keep the
                        // Material defaults.
                        val colors = ButtonDefaults.buttonColors(
                            containerColor = commonTheming.buttonDarkBackgroundColor
                        )
                        // Passes the permission outcome straight to onPermissionResult, which the
                        // stateful overload turns into navigation or the alert.
                        MagicBadgeCameraButton(
                            onPermissionGranted = onPermissionResult,
                            colors = colors
                        ) {
                            // Kept to one line with an ellipsis, so a long label cannot make the
                            // button set taller and shrink the computed QR size.
                            Text(
                                text = semantics.scanBadgeButton,
                                modifier = Modifier.padding(vertical = dimensionResource(id = R.dimen.button_text_padding)),
                                color = commonTheming.buttonDarkTextColor,
                                fontSize = 16.sp,
                                fontWeight = FontWeight.W800,
                                fontFamily = boldFontFamily,
                                lineHeight = 16.sp,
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
 * Calls the stateless overload directly, so the view model, auth handling and the attendee-connect
 * check are not part of the preview.
 */
@Preview
@Composable
fun BadgeScreenPreview() {
    // The code string is what gets encoded into the preview QR once a size has been measured.
    val magicBadgeUiState = MagicBadgeUiState.Success(
        contactDetails = ContactDetails(
            serial = "12345",
            firstName = "Sam",
            lastName = "sample",
            title = "Examplecorp CEO",
            company = "Examplecorp"
        ),
        code = "randomUrl"
    )

    // The theming objects are built inside MagicBadgeTheme because colorResource and
    // stringResource must be read during composition.
    MagicBadgeTheme {
        val commonTheming = CommonTheming(
            buttonDarkTextColor = colorResource(R.color.button_dark_text_color),
            buttonDarkBackgroundColor = colorResource(R.color.button_dark_background_color),
            buttonDarkBorderColor = colorResource(R.color.button_dark_border_color),
            buttonSetBorderColor = colorResource(R.color.button_set_border_color),
            buttonSetBackgroundColor = colorResource(R.color.button_set_background_color),
            genericTextColor = colorResource(R.color.generic_text_color)
        )

        // Built with its default values; the dialog that uses it is not shown here because
        // showPermissionsAlert is false.
        val commonSemantics =
            CommonSemantics(
            )

        val magicBadgeTheming = MagicBadgeTheming(
            cardBackgroundColor = colorResource(R.color.magic_badge_card_background_color),
            attendeeDetailsTitleColor = colorResource(R.color.magic_badge_attendee_details_title_color),
            attendeeDetailsSubtitleColor = colorResource(R.color.magic_badge_attendee_details_subtitle_color)
        )

        val magicBadgeSemantics = MagicBadgeSemantics(
            attendeeThumbnailContentDescription = stringResource(R.string.SEMANTICS_connect_magic_badge_attendee_thumbnail_content_description)
        )

        val context = LocalContext.current
        // The same helper as the stateful screen uses, remembered for the preview context, with
        // only its videoCache passed on.
        val videoCache = rememberVideoCacheHelper(context)

        // No permission callbacks are passed, so the defaults make a scan tap do nothing here.
        BadgeScreen(
            magicBadgeUiState = magicBadgeUiState,
            commonTheming = commonTheming,
            commonSemantics = commonSemantics,
            theming = magicBadgeTheming,
            semantics = magicBadgeSemantics,
            videoCache = videoCache.videoCache,
            showPermissionsAlert = false,
            context = context
        )
    }
}
