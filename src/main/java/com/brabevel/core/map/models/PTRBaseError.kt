/*
 * Wraps an ErrorCause as an error with its code and description, and picks the cause that best
 * explains a failed path request. The checks run in a fixed order and the first failing one wins,
 * so earlier checks mask later ones.
 */
package com.brabevel.core.map.models

import com.brabevel.core.management.Pointr
import com.brabevel.core.management.models.Site
import com.brabevel.core.map.models.error.ErrorCause

open class PTRBaseError(errorCause: ErrorCause) {
    val code: Int = errorCause.errorCode
    val message: String = errorCause.description
    internal val cause = errorCause

    /**
     * Appends the code to the cause's message built from args, so code 12 yields text ending in "
     * - Error Code:12".
     */
    internal fun createErrorMessage(vararg args: Any): String {
        return (cause.getMessageWithPlaceholder(args) + " - Error Code:" + code)
    }
    companion object {
        fun getPathFailureReason(destSite: Site? = null): PTRBaseError {
            Pointr.getPointr()?.permissionManager?.let { permissionManager ->
                var positionInTargetSite = false
                val position = Pointr.getPointr()?.positionManager?.currentCalculatedLocation

                if (position != null) {
                    positionInTargetSite = position.site == destSite
                }
                // Order is important for the following if statements
                if (!permissionManager.hasLocationPermissionAlwaysOrWhileInUse && permissionManager.hasLocationPermissionNotPrecise) {
                    // Imprecise-only permission is tested before the plain permission check, which
                    // would otherwise report it as LocationPermissionsNotGranted.
                    return PTRBaseError(ErrorCause.AccuracyAuthorizationNotGranted)
                } else if (!permissionManager.hasLocationPermissionAlwaysOrWhileInUse) {
                    return PTRBaseError(ErrorCause.LocationPermissionsNotGranted)
                } else if (!permissionManager.isLocationServicesEnabled()) {
                    return PTRBaseError(ErrorCause.LocationServicesNotEnabled)
                } else if (position == null) {
                    return PTRBaseError(ErrorCause.NoPosition)
                } else if (destSite != null && !positionInTargetSite) {
                    // Reached only with a known position; a null destSite skips this site check.
                    return PTRBaseError(ErrorCause.WayFindingOnlyWorksOnSite)
                } else {
                    return PTRBaseError(ErrorCause.PathSessionFailed)
                }
            } ?: run {
                return PTRBaseError(ErrorCause.PointrNotRunning)
            }
        }
    }
}
