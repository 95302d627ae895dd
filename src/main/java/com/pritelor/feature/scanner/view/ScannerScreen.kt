/*
 * Renders the badge scanner flow by switching on the view model's UI state. It shows a spinner
 * while loading and sends unauthenticated users to login, redirects to the contacts screen when no
 * contact is configured, and otherwise shows the camera scanner. Camera permission lives in local
 * Compose state that is set by an initial check and by the PermissionHandler callback. Scanned
 * codes reach the view model as ScanQRCode intents. In BadgeScanned a snackbar reports the result,
 * and a Reset intent follows either when the user dismisses it or after the snackbar ends plus a
 * three-second wait. The second, stateless ScannerScreen overload lays out the camera preview with
 * a framing overlay, a close button, a title and a bottom button that navigates to "/magicbadge".
 */
package com.pritelor.feature.scanner.view

import android.Manifest
import android.app.Activity
import android.view.View
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.res.dimensionResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.pritelor.analytics2.domain.TrackEvent
import com.pritelor.config.ConnectConfig
import com.pritelor.feature.common.CommonTheming
import com.pritelor.feature.common.ConnectSemantics
import com.pritelor.feature.common.MagicBadgeButton
import com.pritelor.feature.common.MagicBadgeButtonSet
import com.pritelor.feature.common.MissingPermissionsAlertDialog
import com.pritelor.feature.common.PermissionHandler
import com.pritelor.feature.mycontacts.analytics.MyContactsBadgeButtonTrackEvent
import com.pritelor.feature.mycontacts.view.MyContactsScreenState
import com.pritelor.feature.mycontacts.view.rememberMyContactsScreenState
import com.pritelor.feature.scanner.ScannerViewModel
import com.pritelor.feature.scanner.intent.ScannerViewIntent
import com.pritelor.feature.theme.ConnectTheme
import com.pritelor.feature.theme.boldFontFamily
import com.pritelor.magicbadge.R
import com.pritelor.model.AuthState
import com.selbero.azimov.pojo.Nav
import com.selbero.azimov.view.emptyview.EmptyView
import kotlinx.coroutines.delay

/**
 * Top level MagicBadge screen.
 *
 * Note.
 * If attendee connect is disabled, it shows [EmptyView] with a feature-not-available message.
 */
@Suppress("DEPRECATION")
@Composable
fun ScannerScreen(
    viewModel: ScannerViewModel,
    connectConfig: ConnectConfig,
    connectTheme: ConnectTheme,
    connectSemantics: ConnectSemantics,
    onDismiss: () -> Unit,
    launchLogin: () -> Unit,
    activity: Activity,
    modifier: Modifier = Modifier,
    onTrackEvent: (TrackEvent) -> Unit = {}
) {
    // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED. Each new
    // value recomposes the when block below and so picks the branch to show.
    val scannerUiState by viewModel.scannerUiState.collectAsStateWithLifecycle()
    // authenticationDetails drives the login redirects in the Loading and WaitingForBadge
    // branches. Their LaunchedEffects are keyed on its authState, so they rerun whenever that
    // value changes.
    val authenticationDetails by viewModel.authenticationDetails.collectAsStateWithLifecycle()
    // scannerScreenState supplies the theming, semantics and navigation helpers used by both
    // scanning branches and by the snackbar.
    val scannerScreenState = rememberScannerScreenState(theme = connectTheme, semantics = connectSemantics)
    val context = LocalContext.current

    // For scanner navigation
    val myContactsScreenState: MyContactsScreenState = rememberMyContactsScreenState(
        theme = connectTheme,
        semantics = connectSemantics
    )

    // Permission state
    var showMissingPermissions by remember { mutableStateOf(false) }
    var hasCameraPermission by remember { mutableStateOf(false) }
    // remember keeps one handler across recompositions. Its callback writes the two state
    // variables above: a denial raises the missing-permissions dialog, and a grant lets the
    // scanner compose.
    val permissionHandler = remember {
        PermissionHandler(context) { granted ->
            if (!granted) {
                showMissingPermissions = true
            } else {
                hasCameraPermission = true
            }
        }
    }

    // Runs once on first composition. It covers permission granted earlier, when no request is
    // made and so no request result arrives.
    LaunchedEffect(Unit) {
        hasCameraPermission = permissionHandler.hasCameraPermission()
    }

    // Each branch composes on its own. Leaving a branch cancels its LaunchedEffects and drops the
    // state it remembered.
    when (scannerUiState) {
        ScannerUiState.Loading -> {
            // Keyed on authState, so login is launched again if the state becomes
            // NOT_AUTHENTICATED while still loading.
            LaunchedEffect(authenticationDetails.authState) {
                if (authenticationDetails.authState == AuthState.NOT_AUTHENTICATED) launchLogin()
            }
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
        }

        // Draws no UI; this branch only triggers navigation.
        ScannerUiState.ContactNotConfigured -> {
            // Navigate to the my contacts screen
            LaunchedEffect(Unit) {
                // Keyed on Unit, so recompositions while this state holds do not navigate a second
                // time.
                myContactsScreenState.onNavigateAndFinish(Nav("/my_contacts"), activity)
            }
        }

        ScannerUiState.WaitingForBadge -> {

            // Zero content insets mean the Scaffold adds no system-bar padding, so the camera
            // preview can reach the screen edges.
            Scaffold(contentWindowInsets = WindowInsets(0.dp)) { paddingValues ->
                Box(
                    modifier = Modifier
                        .padding(paddingValues)
                        .fillMaxSize(),
                    contentAlignment = Alignment.TopStart
                ) {
                    // With the feature off, an EmptyView replaces the scanner. No login check or
                    // permission request runs in this branch then.
                    if (!connectConfig.attendeeConnectEnabled()) {
                        // factory builds the view once. update runs on recomposition and reapplies
                        // state -1 and VISIBLE, so those stay fixed even if the view changes them.
                        AndroidView(
                            factory = { _ ->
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
                        // Registered only on the enabled path. The permission result is handed to
                        // permissionHandler.handlePermissionResult.
                        val cameraPermissionLauncher =
                            rememberLauncherForActivityResult(
                                ActivityResultContracts.RequestPermission()
                            ) { isGranted ->
                                permissionHandler.handlePermissionResult(isGranted)
                            }

                        // Camera permission check
                        LaunchedEffect(authenticationDetails.authState) {
                            // Login takes priority. The camera permission is requested only when
                            // authState is not NOT_AUTHENTICATED and the permission is not already
                            // held.
                            if (authenticationDetails.authState == AuthState.NOT_AUTHENTICATED) {
                                launchLogin()
                            } else if (!permissionHandler.hasCameraPermission()) {
                                cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
                            }
                        }

                        // Until permission is known to be granted, this Box shows at most the
                        // missing-permissions dialog.
                        if (hasCameraPermission) {
                            // Delegates to the stateless overload below. Scanned codes become
                            // ScanQRCode intents, and navigation from the button goes through
                            // onNavigateAndFinish with the activity.
                            ScannerScreen(
                                commonTheming = scannerScreenState.commonTheming,
                                theming = scannerScreenState.scannerTheming,
                                semantics = scannerScreenState.scannerSemantics,
                                onCodeScanned = { code ->
                                    viewModel.onIntent(ScannerViewIntent.ScanQRCode(code))
                                },
                                onDismiss = onDismiss,
                                onNavigate = { nav ->
                                    scannerScreenState.onNavigateAndFinish(nav, activity)
                                },
                                modifier = modifier.fillMaxSize(),
                                onTrackEvent = onTrackEvent
                            )
                        }

                        // Show missing permissions dialog if needed
                        if (showMissingPermissions) {
                            // Dismissing only clears the flag. This code requests the permission
                            // again only when the LaunchedEffect above reruns on an authState
                            // change.
                            MissingPermissionsAlertDialog(
                                onDismiss = { showMissingPermissions = false },
                                commonSemantics = scannerScreenState.commonSemantics,
                                commonTheming = scannerScreenState.commonTheming,
                                context = context
                            )
                        }
                    }
                }
            }

        }

        is ScannerUiState.BadgeScanned -> {
            // The value comes from a delegated property, which Kotlin will not smart-cast, so an
            // explicit cast is needed.
            val state = scannerUiState as ScannerUiState.BadgeScanned
            // These values are remembered within this branch, so they survive recompositions while
            // the same result is shown.
            var showSnackbar by remember { mutableStateOf(false) }
            var snackbarMessage by remember { mutableStateOf("") }
            val snackbarHostState = remember { SnackbarHostState() }
            // The snackbar is padded by dimension resources and by the safe-drawing insets on the
            // horizontal and bottom sides, so it clears the navigation bar while the content keeps
            // zero insets.
            Scaffold(
                snackbarHost = {
                    SnackbarHost(
                        hostState = snackbarHostState,
                        modifier = Modifier
                            .padding(
                                vertical = dimensionResource(R.dimen.padding_extra_large),
                                horizontal = dimensionResource(R.dimen.padding_small)
                            )
                            .windowInsetsPadding(
                                WindowInsets.safeDrawing.only(
                                    WindowInsetsSides.Horizontal + WindowInsetsSides.Bottom
                                )
                            ),
                        snackbar = { snackbarData: SnackbarData ->
                            ScannerConfirmationSnackbar(
                                scannerTheming = scannerScreenState.scannerTheming,
                                scannerSemantics = scannerScreenState.scannerSemantics,
                                message = snackbarData.visuals.message,
                                status = state.errorStatus,
                                details = state.serial,
                                onDismiss = {
                                    showSnackbar = false
                                    viewModel.onIntent(ScannerViewIntent.Reset)
                                },
                                onDetailsClicked = { serial ->
                                    val nav = Nav("/contact")
                                    nav.setSerial(serial)
                                    scannerScreenState.onNavigate(nav)
                                }
                            )
                        }
                    )
                },
                contentWindowInsets = WindowInsets(0.dp)
            ) { paddingValues ->
                Box(modifier = Modifier
                    .padding(paddingValues)
                    .fillMaxSize(),
                    contentAlignment = Alignment.TopStart) {
                    // Same fallback when the feature is off. Unlike WaitingForBadge, the scanner
                    // here appears only if permission is already granted, and no request is
                    // launched.
                    if (!connectConfig.attendeeConnectEnabled()) {
                        AndroidView(factory = { _ ->
                            EmptyView.Builder.with(EmptyView(context))
                                .state(-1)
                                .title(connectSemantics.featureNotAvailableMessage()).build()
                        }, modifier = Modifier.fillMaxSize(), update = { view ->
                            view.setState(-1)
                            view.visibility = View.VISIBLE
                        })
                    } else if (hasCameraPermission) {
                        // The scanner stays composed beneath the snackbar, so another scan can
                        // send a further ScanQRCode intent while a result is on screen.
                        ScannerScreen(
                            commonTheming = scannerScreenState.commonTheming,
                            theming = scannerScreenState.scannerTheming,
                            semantics = scannerScreenState.scannerSemantics,
                            onCodeScanned = { code ->
                                viewModel.onIntent(ScannerViewIntent.ScanQRCode(code))
                            },
                            onDismiss = onDismiss,
                            onNavigate = { nav ->
                                scannerScreenState.onNavigateAndFinish(nav, activity)
                            },
                            modifier = modifier.fillMaxSize(),
                            onTrackEvent = onTrackEvent
                        )
                    }
                }
            }

            // Maps the result to snackbar text and runs on every recomposition of this branch. For
            // example, a null errorStatus gives successMessage, INVALID_CODE gives
            // qrValidationErrorMessage, and SCANNED_OWN_BADGE gives an empty message.
            snackbarMessage = when (state.errorStatus) {
                null -> scannerScreenState.scannerSemantics.successMessage
                ScannerStatus.ALREADY_APPROVED -> scannerScreenState.scannerSemantics.alreadyApprovedMessage
                ScannerStatus.PENDING_APPROVAL -> scannerScreenState.scannerSemantics.pendingApprovalMessage
                ScannerStatus.INVALID_CODE -> scannerScreenState.scannerSemantics.qrValidationErrorMessage
                ScannerStatus.SCANNED_OWN_BADGE -> ""
            }
            // Assigned during composition, so each recomposition of this branch sets it back to
            // true. A change of the key restarts the effect below.
            showSnackbar = true

            // showSnackbar suspends until the snackbar is dismissed or its duration ends, and only
            // then does the 3000 ms delay start. If onDismiss sets the flag to false first, the
            // effect restarts with false and the pending delay is cancelled.
            LaunchedEffect(showSnackbar) {
                if (showSnackbar) {
                    snackbarHostState.showSnackbar(
                        message = snackbarMessage,
                    )
                    // Wait 3 seconds, then reset the scanner
                    delay(3000)
                    // The flag is cleared before Reset, so a rerun of the effect with a false key
                    // does nothing.
                    showSnackbar = false
                    // Reset asks the view model to leave the BadgeScanned state.
                    viewModel.onIntent(ScannerViewIntent.Reset)
                }
            }
        }
    }
}

/**
 * Stateless scanner layout: a camera preview with an overlay fills the space above a bottom button
 * set. Every user action leaves through the callbacks.
 */
@Composable
fun ScannerScreen(
    commonTheming: CommonTheming,
    theming: ScannerTheming,
    semantics: ScannerSemantics,
    onCodeScanned: (String) -> Unit,
    onDismiss: () -> Unit,
    onNavigate: (Nav) -> Unit,
    modifier: Modifier = Modifier,
    onTrackEvent: (TrackEvent) -> Unit = {}
) {
    Column(
        modifier = modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // weight(1f) gives the preview all the height left over after the button set is measured.
        Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
            // QRCodeScanner reports decoded strings through onCodeScanned, the only path by which
            // scans leave this layout.
            QRCodeScanner(
                modifier = modifier,
                onCodeScanned = onCodeScanned
            )

            // The overlay matches the preview's size. drawWithContent lets it draw its children
            // first and then the frame on top.
            Box(modifier = Modifier
                .matchParentSize()
                .drawWithContent {
                    val scannerWidth = size.width
                    val scannerHeight = size.height
                    // The frame is a square 90% of the width, centered horizontally, with its top
                    // at 30% of the height. For a 400×800 px box this gives a 360 px side, left
                    // 20, top 240 and bottom 600. When the height is below about 1.29 times the
                    // width, the frame runs past the bottom edge.
                    val circleDiameter = scannerWidth * 0.9f
                    val strokeWidthPx = 2.dp.toPx()
                    drawContent()

                    // The corner radius is a fixed 100 px rather than a dp value, so how round the
                    // corners look depends on screen density.
                    drawRoundRect(
                        color = Color.White,
                        topLeft = Offset(
                            x = (scannerWidth - circleDiameter) / 2,
                            y = scannerHeight * 0.3f
                        ),
                        size = Size(circleDiameter, circleDiameter),
                        cornerRadius = CornerRadius(100f, 100f),
                        style = Stroke(width = strokeWidthPx)
                    )
                }, contentAlignment = Alignment.TopStart) {
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // align(End) puts the close button at the top right, while the rest of the
                    // column stays centered.
                    IconButton(
                        onClick = { onDismiss() },
                        modifier = Modifier.align(Alignment.End)
                    ) {
                        Icon(
                            imageVector = Icons.Default.Close,
                            contentDescription = semantics.closeButtonAccessibility,
                            tint = theming.scannerTitleColor
                        )
                    }

                    // The title sits directly below the close button and uses the same color.
                    Text(
                        text = semantics.scannerTitle,
                        color = theming.scannerTitleColor,
                    )
                }
            }
        }

        // MagicBadge button at the bottom
        MagicBadgeButtonSet(
            backgroundColor = commonTheming.buttonSetBackgroundColor
        ) {
            // The track event fires before navigation, so it is recorded even if navigating leaves
            // this screen.
            MagicBadgeButton(
                onClick = {
                    onTrackEvent(MyContactsBadgeButtonTrackEvent())
                    onNavigate(Nav("/magicbadge"))
                }, colors = ButtonDefaults.buttonColors(
                    containerColor = commonTheming.buttonDarkBackgroundColor
                )
            ) {
                // Font size and line height are both fixed at 16 sp, and only the vertical padding
                // comes from a dimension resource.
                Text(
                    text = semantics.displayBadgeButton,
                    modifier = Modifier.padding(
                        vertical = dimensionResource(
                            R.dimen.button_text_padding
                        )
                    ),
                    color = commonTheming.buttonDarkTextColor,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.W800,
                    fontFamily = boldFontFamily,
                    lineHeight = 16.sp
                )
            }
        }
    }

}
