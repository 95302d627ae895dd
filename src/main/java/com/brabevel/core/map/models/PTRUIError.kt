/*
 * Describes an error as the content of a dialog: title, message and icon resource ids, up to three
 * buttons, a layout and an error code. It starts with generic texts and a classic layout. One
 * setAs method then overwrites those fields for a Bluetooth, path-finding or show-API case,
 * picking the branch from the cause or the given stage. toPTRDialogModel snapshots the fields at
 * call time and resolves strings against a Context, so it must come after the setAs call and after
 * errorIntent is set.
 */
package com.brabevel.core.map.models

import android.content.Context
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.brabevel.core.R
import com.brabevel.core.map.helpers.extensions.ptrString
import com.brabevel.core.map.models.error.ErrorCause
import com.brabevel.core.map.models.error.ErrorIntent
import com.brabevel.core.map.views.helper_views.PTRDialog

class PTRUIError(private val errorCause: ErrorCause): PTRBaseError(errorCause) {

    /**
     * Read only by getErrorCode, so it must be set before toPTRDialogModel for the code to reflect
     * it. When it is null, null is what reaches cause.getErrorCode.
     */
    internal var errorIntent: ErrorIntent? = null;

    /**
     * The generic title, message and icon remain when no setAs branch matches, for example
     * setAsBluetoothError called on a cause that is neither Bluetooth case.
     */
    @StringRes
    var titleStringId: Int = R.string.ptr_error_title_generic
    @StringRes
    var messageStringId: Int = R.string.ptr_error_message_generic
    @DrawableRes
    var drawableResId: Int = R.drawable.error_generic
    /**
     * A null model yields a null button in the dialog model. No method here sets closeButtonModel
     * to anything but null, so it keeps whatever a caller assigned unless a branch clears it.
     */
    var primaryButtonModel: PTRButtonModel? = null
    var secondaryButtonModel: PTRButtonModel? = null
    var closeButtonModel: PTRButtonModel? = null

    /**
     * Only the Bluetooth-permission, location-services, location-permission and accuracy branches
     * set Step. The other branches leave the previous value, so a reused instance can keep an old
     * step list.
     */
    internal var dialogType: PTRUIDialogType = PTRUIDialogType.Classic

    fun getErrorCode(): String {
        return cause.getErrorCode(errorIntent)
    }

    /**
     * Branches on the base-class cause rather than errorCause. With BluetoothNotEnabled, the
     * primary button runs primaryButtonAction and the layout stays unchanged. With
     * BluetoothPermissionsNotGranted, the layout becomes a four-step list. Any other cause changes
     * nothing.
     */
    internal fun setAsBluetoothError(
        primaryButtonAction: () -> Unit
    ) {
        if (cause == ErrorCause.BluetoothNotEnabled) {
            titleStringId = R.string.bluetooth_services_title
            messageStringId = R.string.bluetooth_services_description
            drawableResId = R.drawable.ic_no_bluetooth_permission

            primaryButtonModel = PTRButtonModel(
                stringResId = R.string.enable_bluetooth,
                action = primaryButtonAction
            )

            secondaryButtonModel = PTRButtonModel(
                stringResId = R.string.dismiss,
                action = this::onBluetoothDismissed
            )
        } else if (cause == ErrorCause.BluetoothPermissionsNotGranted) {
            titleStringId = R.string.bluetooth_permission_title
            messageStringId = R.string.bluetooth_services_description
            drawableResId = R.drawable.ic_no_bluetooth_permission

            primaryButtonModel = PTRButtonModel(
                stringResId = R.string.go_to_settings,
                action = primaryButtonAction
            )

            secondaryButtonModel = PTRButtonModel(
                stringResId = R.string.dismiss,
                action = this::onBluetoothPermissionDismissed
            )

            // The step string ids are handed to Step in exactly this order.
            dialogType = PTRUIDialogType.Step(listOf(
                R.string.step_app_settings,
                R.string.step_permissions,
                R.string.step_bluetooth,
                R.string.step_allow
            ))
        }
    }

    /**
     * Branches on errorCause. The first four handled causes bind primaryButtonAction, which may be
     * null, to the primary button. WayFindingOnlyWorksOnSite and every other cause ignore it and
     * bind an internal explore handler instead. Each branch replaces the title, message, icon and
     * both main buttons, and closeButtonModel is never touched here.
     */
    internal fun setAsPathFindingError(
        primaryButtonAction: (() -> Unit)? = null
    ) {
        when (errorCause) {
            ErrorCause.LocationServicesNotEnabled -> {
                titleStringId = R.string.ob_location_services_title
                messageStringId = R.string.ob_location_services_description
                drawableResId = R.drawable.ic_no_location_services

                primaryButtonModel = PTRButtonModel(
                    stringResId = R.string.go_to_settings,
                    action = primaryButtonAction
                )

                secondaryButtonModel = PTRButtonModel(
                    stringResId = R.string.dismiss,
                    action = this::onLocationServicesDismissed
                )

                dialogType = PTRUIDialogType.Step(listOf(
                    R.string.step_app_settings,
                    R.string.step_location,
                    R.string.step_location_on
                ))
            }
            ErrorCause.LocationPermissionsNotGranted -> {
                titleStringId = R.string.location_permission_title
                messageStringId = R.string.location_permission_description
                drawableResId = R.drawable.ic_location_access

                primaryButtonModel = PTRButtonModel(
                    stringResId = R.string.go_to_settings,
                    action = primaryButtonAction
                )

                secondaryButtonModel = PTRButtonModel(
                    stringResId = R.string.dismiss,
                    action = this::onLocationPermissionDismissed
                )

                dialogType = PTRUIDialogType.Step(listOf(
                    R.string.step_app_settings,
                    R.string.step_permissions,
                    R.string.step_location,
                    R.string.step_only_while_use
                ))
            }
            ErrorCause.AccuracyAuthorizationNotGranted -> {
                titleStringId = R.string.precise_location_permission_title
                messageStringId = R.string.precise_location_permission_description
                drawableResId = R.drawable.ic_precise_location

                primaryButtonModel = PTRButtonModel(
                    stringResId = R.string.go_to_settings,
                    action = primaryButtonAction
                )

                secondaryButtonModel = PTRButtonModel(
                    stringResId = R.string.dismiss,
                    action = this::onAccuracyDismissed
                )

                dialogType = PTRUIDialogType.Step(listOf(
                    R.string.step_app_settings,
                    R.string.step_permissions,
                    R.string.step_location,
                    R.string.step_precise_location
                ))
            }
            // No dialogType assignment here, so a position error keeps the current layout, which
            // is Classic on a fresh instance.
            ErrorCause.NoPosition -> {
                titleStringId = R.string.position_not_ready_title
                messageStringId = R.string.position_not_ready_description
                drawableResId = R.drawable.ic_no_position

                primaryButtonModel = PTRButtonModel(
                    stringResId = R.string.try_again,
                    action = primaryButtonAction
                )

                secondaryButtonModel = PTRButtonModel(
                    stringResId = R.string.dismiss,
                    action = this::onNoPositionDismissed
                )
            }
            ErrorCause.WayFindingOnlyWorksOnSite -> {
                titleStringId = R.string.wayfinding_campus_title
                messageStringId = R.string.wayfinding_campus_message
                drawableResId = R.drawable.ic_wayfinding_only_campus

                primaryButtonModel = PTRButtonModel(
                    stringResId = R.string.explore_map,
                    action = this::onWayFindingExplore
                )

                secondaryButtonModel = PTRButtonModel(
                    stringResId = R.string.dismiss,
                    action = this::onWayFindingDismissed
                )
            }
            else -> {
                // Fallback for every cause not listed above, including the Bluetooth ones, which
                // get the route-unavailable texts.
                titleStringId = R.string.route_unavailable_title
                messageStringId = R.string.route_unavailable_description
                drawableResId = R.drawable.ic_route_unavailable

                primaryButtonModel = PTRButtonModel(
                    stringResId = R.string.explore_map,
                    action = this::onRouteExplore
                )

                secondaryButtonModel = PTRButtonModel(
                    stringResId = R.string.dismiss,
                    action = this::onRouteDismissed
                )
            }
        }
    }

    /**
     * Sets the shared title first, and only the Category branch replaces it. Unlike the other
     * methods, this one may run primaryButtonAction immediately. The Site branch stores it on a
     * retry button without calling it. Building, Level, Poi and Category invoke it once,
     * synchronously, before filling the fields, and then bind explore and dismiss handlers that do
     * not call it again. dialogType is left unchanged.
     */
    internal fun setAsShowApiError(
        stage: SHOW_API_STAGES,
        primaryButtonAction: (() -> Unit)? = null
    ) {
        titleStringId = R.string.location_not_available
        when (stage) {
            // The only stage that clears the secondary and close buttons, leaving a single
            // try-again button.
            SHOW_API_STAGES.Site -> {
                messageStringId = R.string.location_not_available_site_message
                drawableResId = R.drawable.error_generic

                primaryButtonModel = PTRButtonModel(
                    stringResId = R.string.try_again,
                    action = primaryButtonAction
                )

                secondaryButtonModel = null
                closeButtonModel = null
            }
            SHOW_API_STAGES.Building -> {
                primaryButtonAction?.invoke()

                titleStringId = R.string.location_not_available
                messageStringId = R.string.location_not_available_building_message
                drawableResId = R.drawable.error_generic

                primaryButtonModel = PTRButtonModel(
                    stringResId = R.string.explore_map,
                    action = this::onBuildingExplore
                )

                secondaryButtonModel = PTRButtonModel(
                    stringResId = R.string.dismiss,
                    action = this::onBuildingDismissed
                )

                closeButtonModel = null
            }
            // Unlike Building, Poi and Category, this branch leaves closeButtonModel as it was.
            SHOW_API_STAGES.Level -> {
                primaryButtonAction?.invoke()

                titleStringId = R.string.location_not_available
                messageStringId = R.string.location_not_available_location_message
                drawableResId = R.drawable.error_generic

                primaryButtonModel = PTRButtonModel(
                    stringResId = R.string.explore_map,
                    action = this::onLevelExplore
                )

                secondaryButtonModel = PTRButtonModel(
                    stringResId = R.string.dismiss,
                    action = this::onLevelDismissed
                )
            }
            SHOW_API_STAGES.Poi -> {
                primaryButtonAction?.invoke()

                titleStringId = R.string.location_not_available
                messageStringId = R.string.location_not_available_location_message
                drawableResId = R.drawable.error_generic

                primaryButtonModel = PTRButtonModel(
                    stringResId = R.string.explore_map,
                    action = this::onPoiExplore
                )

                secondaryButtonModel = PTRButtonModel(
                    stringResId = R.string.dismiss,
                    action = this::onPoiDismissed
                )

                closeButtonModel = null
            }
            SHOW_API_STAGES.Category -> {
                primaryButtonAction?.invoke()

                titleStringId = R.string.quick_access_category_title
                messageStringId = R.string.quick_access_category_message
                drawableResId = R.drawable.error_generic

                primaryButtonModel = PTRButtonModel(
                    stringResId = R.string.explore_map,
                    action = this::onCategoryExplore
                )

                secondaryButtonModel = PTRButtonModel(
                    stringResId = R.string.dismiss,
                    action = this::onCategoryDismissed
                )

                closeButtonModel = null
            }
        }
    }

    /**
     * Resolves the title and message ids with ptrString and converts each button through
     * toPTRDialogButtonModel, while the icon stays a resource id. The result is built once per
     * call, so later field changes need a new call.
     */
    internal fun toPTRDialogModel(context: Context) = PTRDialog.PtrDialogModel(
        iconDrawableResId = drawableResId,
        bigTextString = context.ptrString(titleStringId),
        smallTextString = context.ptrString(messageStringId),
        primaryButton = primaryButtonModel?.toPTRDialogButtonModel(context),
        secondaryButton = secondaryButtonModel?.toPTRDialogButtonModel(context),
        closeDialogBtn = closeButtonModel?.toPTRDialogButtonModel(context),
        errorCode = getErrorCode()
    )

    /**
     * This and the private handlers below are the explore and dismiss actions bound by the setAs
     * methods. Each has an empty body.
     */
    private fun onAccuracyDismissed() {}

    private fun onNoPositionDismissed() {}

    private fun onWayFindingExplore() {

    }

    private fun onWayFindingDismissed() {

    }

    private fun onRouteExplore() {

    }

    private fun onRouteDismissed() {

    }

    private fun onLocationServicesDismissed() {}

    private fun onLocationPermissionDismissed() {}

    private fun onBuildingExplore() {

    }

    private fun onBuildingDismissed() {

    }

    private fun onLevelExplore() {

    }

    private fun onLevelDismissed() {

    }

    private fun onPoiExplore() {

    }

    private fun onPoiDismissed() {

    }

    private fun onCategoryExplore() {

    }

    private fun onCategoryDismissed() {

    }

    private fun onBluetoothDismissed() { }

    private fun onBluetoothPermissionDismissed() { }
}
