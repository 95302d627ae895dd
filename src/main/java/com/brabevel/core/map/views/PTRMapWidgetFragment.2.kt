package com.brabevel.core.map.views

import android.Manifest
import android.annotation.SuppressLint
import android.app.Dialog
import android.view.View
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.brabevel.core.R
import com.brabevel.core.management.PTRListener
import com.brabevel.core.management.Pointr
import com.brabevel.core.map.handlers.MapEventsHandler
import com.brabevel.core.map.helpers.PTRHandler
import com.brabevel.core.map.helpers.PendingTasksHandler
import com.brabevel.core.map.helpers.extensions.ptrString
import com.brabevel.core.map.models.PTRDeepLinkAction
import com.brabevel.core.map.models.ToastMessageModel
import com.brabevel.core.map.models.events_listeners.MapWidgetEventsListener
import com.brabevel.core.map.viewmodels.PTRMapWidgetConfiguration
import com.brabevel.core.map.views.helper_views.PTRFragment
import com.brabevel.core.map.views.info.FullScreenWebViewDialog
import com.brabevel.core.map.views.onboarding.PTROnBoardingDialog
import com.brabevel.core.map.views.search.SearchFragment
import com.brabevel.core.map.views.tracking_mode.PTRMapTrackingModeButton
import com.brabevel.core.map.views.welcome_dialog.PTRWelcomeDialog
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.util.extensions.getDrawableWithTintColor
import java.util.concurrent.ExecutorService

@SuppressLint("CheckResult")
class PTRMapWidgetFragment : PTRFragment() {

    private fun showWelcomeDialog(fragment: PTRMapWidgetFragment) {
        val dialog = PTRWelcomeDialog(
            context = fragment.requireContext(),
            title = fragment.appTitle,
            onContinue = {
                finishMapWidgetSetup(fragment)
            }
        ).apply {
            // Both flags are cleared so the only way out is the continue action, which guarantees
            // finishMapWidgetSetup runs before the dialog goes away.
            setCancelable(false)
            setCanceledOnTouchOutside(false)
        }
        welcomeDialog = dialog

        val sdkLogoResId = fragment.widgetConfiguration
            ?.onBoardingConfiguration
            ?.topImageResId

        // Fall back to the default icon only when no logo url is available
        val logoResId = sdkLogoResId ?: if (loadAppLogoUrl().isNullOrBlank()) {
            R.drawable.default_icon
        } else {
            null
        }

        // A non-null id is drawn synchronously; the null branch hands the url to Glide, and the
        // listener receives the result or failure later, after this method has returned.
        if (logoResId != null) {
            val imageView = dialog.binding.welcomeLogo
            // If the fragment is detached, context is null and the logo is silently skipped rather
            // than failing.
            fragment.context?.let { ContextCompat.getDrawable(it, logoResId) }?.let {
                fragment.showImageDialog(dialog, imageView, it)
            }
        } else {
            fragment.context?.let {
                Glide
                    .with(it)
                    .load(loadAppLogoUrl())
                    .listener(OnBoardingLogoListener(fragment, dialog))
                    .submit()
            }
        }
    }

    /**
     * Tasks queued while the splash was visible are processed only after it is hidden.
     */
    private fun hideSplashScreen(fragment: PTRMapWidgetFragment) {
        fragment.mapWidgetBinding?.widgetSplashContainer?.visibility = View.GONE
        Plog.v("Hiding splash screen")
        fragment.processPendingTasks()
    }


    companion object {
        /**
         * These live in the companion object, so one reference is shared by every instance of this
         * fragment and outlives any single one; a dialog stored here keeps its context reachable
         * until replaced.
         */
        private var welcomeDialog: PTRWelcomeDialog? = null
        private var onBoardingDialog: PTROnBoardingDialog? = null

        /**
         * The toast auto-hides after 30000 ms (30 seconds) with priority 10. With no context the
         * text is an empty string.
         */
        private fun createPreparingToast(fragment: PTRMapWidgetFragment) = ToastMessageModel(
            "TOAST_MESSAGE_TYPE_CONTENT_PREPARING",
            fragment.context?.ptrString(com.brabevel.core.R.string.preparing_content) ?: "",
            Companion.theme.themeColor.baseColor,
            null,
            30000L,
            10,
            true
        )

        private fun dispatchLocationLoadingStart(it: PTRListener) {
            ((it as? MapWidgetEventsListener))?.onDidStartLoading()
        }

        private fun dispatchBuildingLoadingStart(it: PTRListener) {
            ((it as? MapWidgetEventsListener))?.onDidStartLoading()
        }

        private fun dispatchRouteLoadingStart(it: PTRListener) {
            ((it as? MapWidgetEventsListener))?.onDidStartLoading()
        }

        private fun dispatchLevelLoadingStart(it: PTRListener) {
            ((it as? MapWidgetEventsListener))?.onDidStartLoading()
        }

        private fun dispatchPoiLoadingStart(it: PTRListener) {
            ((it as? MapWidgetEventsListener))?.onDidStartLoading()
        }

        private fun dispatchLoadingStart(it: PTRListener) {
            ((it as? MapWidgetEventsListener))?.onDidStartLoading()
        }

        /**
         * Every step is null-safe, so this returns null if Pointr is not initialised or no global
         * configuration is loaded.
         */
        private fun getUserInterfaceConfiguration() = Pointr.getPointr()
            ?.configurationManager
            ?.getGlobalConfiguration()
            ?.userInterfaceConfiguration

        private fun showRateUsDialogAction(fragment: PTRMapWidgetFragment) {
            fragment.showRateUsDialog()
        }

        /**
         * The finished flag is written before the analytics event, so the flag is stored even if
         * analytics is unavailable.
         */
        private fun onRateExperienceDismissed(fragment: PTRMapWidgetFragment) {
            fragment.pointr?.getKeyValueStore()?.putCommonBoolean("POINTR_RATE_EXPERIENCE_FINISHED", true)
            Pointr.getPointr()?.analyticsManager?.addRateExperienceDismissedEvent()
        }
    }

    // region Private Variables
    private lateinit var pendingTasks: PendingTasksHandler
    private lateinit var secondaryPendingTasks: PendingTasksHandler
    private lateinit var executorService: ExecutorService
    private lateinit var mainHandler: PTRHandler
    private lateinit var backgroundHandler: PTRHandler
    private lateinit var animationHandler: PTRHandler
    private lateinit var locationHandler: PTRHandler
    private lateinit var errorHandler: PTRHandler
    private lateinit var routeHandler: PTRHandler
    private lateinit var poiHandler: PTRHandler
    private lateinit var pathHandler: PTRHandler
    private lateinit var fragmentTag: String

    private var pendingAction: (() -> Unit)? = null
    private var deepLinkAction: PTRDeepLinkAction? = null
    private var dialog: Dialog? = null
    private var webViewDialog: FullScreenWebViewDialog? = null
    private var mapEventsHandler: MapEventsHandler? = null
    private var trackingModeButton: PTRMapTrackingModeButton? = null
    private var mapFragment: PTRMapFragment? = null
    private var searchFragment: SearchFragment? = null
    private var widgetConfiguration: PTRMapWidgetConfiguration? = null
    /**
     * Passed as autoHideDuration for the up-to-date toast, so that toast uses a duration of zero.
     */
    private val retryDelayMs: Long = 0L
    // endregion

    private fun createUpToDateToast() = ToastMessageModel(
        action = "TOAST_MESSAGE_TYPE_CONTENT_UP_TO_DATE",
        text = context?.ptrString(R.string.up_to_date) ?: "",
        defaultBackgroundColor = Companion.theme.successColor.v700,
        defaultIconDrawable = requireContext().getDrawableWithTintColor(
            R.drawable.ic_tick,
            Companion.theme.successColor.v700
        ),
        autoHideDuration = retryDelayMs,
        priority = 20
    )

    // region Private Methods

    private fun processPendingTasks() {
        // pendingTasks is lateinit, so this throws if called before it is assigned; the queued
        // block runs whenever the handler decides, not necessarily now.
        pendingTasks.handle {
            runOnboardingOrPending(this)
        }
    }

    /**
     * Dialog that pops up to explain the required permissions in detail and accepts actions
     **/
    private fun showOnPermissionsDialog() {
        // Dismiss the onboarding dialog shown before
        onBoardingDialog?.dismiss()

        // Create an empty list of permissions
        val permissions = mutableListOf<String>()

        // With no permission manager, nothing is added and the empty-list branch below marks
        // onboarding as done.
        pointr?.permissionManager?.let { permissionManager ->
            // Check for foreground location permission
            if (!permissionManager.hasLocationPermissionWhileInUse) {
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION)
            }

            // Check for Bluetooth permissions
            if (!permissionManager.hasBluetoothPermission) {
                // Scan and connect are always requested together whenever the manager reports
                // Bluetooth permission is missing.
                permissions.add(Manifest.permission.BLUETOOTH_SCAN)
                permissions.add(Manifest.permission.BLUETOOTH_CONNECT)
            }
        }

        // Nothing left to request: onboarding is recorded as finished and deferred work resumes
        // without showing a dialog.
        if (permissions.isEmpty()) {
            pointr?.keyValueStore?.putCommonBoolean("POINTR_ON_BOARDING_STATE", true)
            secondaryPendingTasks.runPendingOperations()
        } else {
            // When onboarding is enabled, its own privacy url takes precedence over the global UI
            // configuration; otherwise only the global url is used. Both paths end in the same
            // fixed fallback.
            val privacyPolicyUrl = if (widgetConfiguration?.isOnboardingEnabled == true) {
                widgetConfiguration?.onBoardingConfiguration?.privacyPolicyUrlString
                    ?: getUserInterfaceConfiguration()?.privacyPolicyUrl
                    ?: "https://www.privacy.example/technology/privacy-and-security"
            } else {
                getUserInterfaceConfiguration()?.privacyPolicyUrl
                    ?: "https://www.privacy.example/technology/privacy-and-security"
            }

            val permissionsDialog = PTROnBoardingDialog(
                context = requireContext(),
                title = appTitle,
                privacyPolicyUrl = privacyPolicyUrl,
                onAccept = {
                    requestPermissions(permissions)
                }
            )

            // Not cancelable, so the user can leave only through accept, which requests the
            // permissions.
            permissionsDialog.setCancelable(false)
            permissionsDialog.setCanceledOnTouchOutside(false)
            onBoardingDialog = permissionsDialog
            val sdkLogoResId = widgetConfiguration?.onBoardingConfiguration?.topImageResId

            // Fall back to the default icon only when no logo url is available
            val logoResId = sdkLogoResId ?: if (loadAppLogoUrl().isNullOrBlank()) {
                R.drawable.default_icon
            } else {
                null
            }

            if (logoResId != null) {
                val imageView = permissionsDialog.binding.wayFinderImage
                context?.let { ContextCompat.getDrawable(it, logoResId) }?.let {
                    showImageDialog(permissionsDialog, imageView, it)
                }
            } else {
                context?.let {
                    Glide
                        .with(it)
                        .load(loadAppLogoUrl())
                        .listener(PermissionsDialogLogoListener(this, permissionsDialog))
                        .submit()
                }
            }
        }
    }

    // endregion
}
