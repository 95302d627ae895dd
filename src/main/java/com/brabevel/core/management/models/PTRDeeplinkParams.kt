/*
 * Builds deep-link parameters and turns them into a concrete deep-link action. A native function
 * parses the URL into a whole params object, and parseDeepLinkParams then stores the original URL
 * in the private url field. The action getter reads urlAction and checks which identifier,
 * coordinate and src/dest fields are set, so it can pick a PTRDeepLinkAction subtype and copy url
 * onto it. So parseDeepLinkParams has to produce the instance before action is read, or the action
 * carries an empty URL. validateDeepLink works on its own: it checks the raw URL's query without
 * using the native parser.
 */
package com.brabevel.core.management.models

import android.net.Uri
import com.brabevel.core.R
import com.brabevel.core.map.models.PTRDeepLinkAction
import com.brabevel.core.map.models.PTRDeepLinkBuildingAction
import com.brabevel.core.map.models.PTRDeepLinkBuildingLocation
import com.brabevel.core.map.models.PTRDeepLinkCategoryAction
import com.brabevel.core.map.models.PTRDeepLinkCoordinateAction
import com.brabevel.core.map.models.PTRDeepLinkCoordinateLocation
import com.brabevel.core.map.models.PTRDeepLinkLevelAction
import com.brabevel.core.map.models.PTRDeepLinkLevelLocation
import com.brabevel.core.map.models.PTRDeepLinkMarkCarAction
import com.brabevel.core.map.models.PTRDeepLinkNavigateCarAction
import com.brabevel.core.map.models.PTRDeepLinkPathfindingAction
import com.brabevel.core.map.models.PTRDeepLinkPoiAction
import com.brabevel.core.map.models.PTRDeepLinkPoiLocation
import com.brabevel.core.map.models.PTRDeepLinkSiteAction
import com.brabevel.core.map.models.PTRDeepLinkSiteLocation
import com.brabevel.core.map.models.PTRDeepLinkStaticPathAction
import com.brabevel.core.map.models.PTRUIError
import com.brabevel.core.map.models.error.ErrorCause
import com.brabevel.core.map.models.error.ErrorIntent
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.positioning.model.PositioningTypes

/**
 * Instances are returned by the companion's native call, not built by hand there. The src and dest
 * fields are read only in the Wayfinding branch, and category only in the Maps branch.
 */
class PTRDeeplinkParams(
    val token: String,
    val siteInternalIdentifier: Int,
    val buildingInternalIdentifier: Int,
    val levelIndex: Int,
    val poiInternalIdentifier: String = "",
    val latitude: Double = 0.0,
    val longitude: Double = 0.0,
    val category: String = "",
    val urlAction: String = "",
    val destPoiInternalIdentifier: String = "",
    val destBuildingInternalIdentifier: Int = 0,
    val destLevelIndex: Int = 0,
    val destLatitude: Double = 0.0,
    val destLongitude: Double = 0.0,
    val srcPoiInternalIdentifier: String = "",
    val srcBuildingInternalIdentifier: Int = 0,
    val srcLevelIndex: Int = 0,
    val srcLatitude: Double = 0.0,
    val srcLongitude: Double = 0.0
) {
    companion object {
        /**
         * Runs the first time any companion member is used. It loads the native library before the
         * external function can be called; an external call whose library was never loaded fails
         * with UnsatisfiedLinkError.
         */
        init {
            System.loadLibrary("multiplatform")
        }

        /**
         * The native code builds and returns the whole params object from the URL. Its url field
         * is left at "" until parseDeepLinkParams sets it.
         */
        @JvmStatic
        external fun getTokenSidBidPoiFromUrl0(baseUrl: String): PTRDeeplinkParams

        private fun getParamsFromDeeplinkUrl(baseUrl: String): PTRDeeplinkParams {
            return getTokenSidBidPoiFromUrl0(baseUrl)
        }

        /**
         * apply writes the input URL onto the returned instance, so the action getter can later
         * pass it on to the action it builds.
         */
        fun parseDeepLinkParams(url: String): PTRDeeplinkParams {
            return getParamsFromDeeplinkUrl(url).apply { this.url = url }
        }

        /** Checks whether [PTRParams.deepLinkUrl] string is compatible */
        fun validateDeepLink(url: String): PTRUIError? {
            // Only the "t" and "s" query parameters are checked, and each must be present and
            // non-blank. For example, "...?t=abc&s=" gives an error because s is blank, while
            // "...?t=abc&s=12" returns null, which means compatible.
            val uri = Uri.parse(url)
            val isTokenBlank = uri.getQueryParameter("t").isNullOrBlank()
            val isSiteIdentifierBlank = uri.getQueryParameter("s").isNullOrBlank()
            return if (!isTokenBlank && !isSiteIdentifierBlank) {
                null
            } else {
                // The error is tagged for QR-code handling and carries the "incompatible QR" title
                // and message resources for the UI to show.
                PTRUIError(ErrorCause.QrCodeNotComplete).apply {
                    errorIntent = ErrorIntent.PERFORM_QR_CODE_OPERATIONS
                    titleStringId = R.string.incompatible_qr_title
                    messageStringId = R.string.incompatible_qr_message
                }
            }
        }
    }

    /**
     * Only parseDeepLinkParams sets this. An instance taken straight from
     * getTokenSidBidPoiFromUrl0 keeps "" here.
     */
    private var url: String = ""

    /**
     * This is recomputed on every read, so each access builds a new action object from the current
     * fields and copies url into it.
     */
    val action: PTRDeepLinkAction get() = getActionFromParams().apply { this.url = this@PTRDeeplinkParams.url }

    private fun getActionFromParams(): PTRDeepLinkAction {
        // An empty or unrecognised urlAction resolves to Maps, so those links take the Maps
        // branch.
        return when (PTRDeepLinkUrlAction.getActionFromString(urlAction)) {
            PTRDeepLinkUrlAction.Maps -> {
                // Checks are tried in order: POI, then category, then building plus level, then
                // building alone, then site. For example, a link with both poi "A1" and category
                // "food" gives a POI action, and the category is ignored.
                when {
                    poiInternalIdentifier.isNotEmpty() -> PTRDeepLinkPoiAction(
                        location = PTRDeepLinkPoiLocation(
                            siteInternalIdentifier,
                            poiInternalIdentifier
                        )
                    )

                    category.isNotEmpty() -> PTRDeepLinkCategoryAction(
                        location = PTRDeepLinkSiteLocation(
                            siteInternalIdentifier
                        ), query = category
                    )

                    // Building and level must both differ from the invalid sentinel. Then, if
                    // latitude and longitude are both set, the result is a coordinate action;
                    // otherwise it falls back to a level action.
                    buildingInternalIdentifier != PositioningTypes.INVALID_INTEGER &&
                            levelIndex != PositioningTypes.INVALID_INTEGER ->

                        if (latitude != PositioningTypes.INVALID_FLOAT.toDouble()
                            && longitude != PositioningTypes.INVALID_FLOAT.toDouble()
                        ) {
                            PTRDeepLinkCoordinateAction(
                                location = PTRDeepLinkCoordinateLocation(
                                    siteInternalIdentifier,
                                    buildingInternalIdentifier,
                                    levelIndex,
                                    latitude,
                                    longitude
                                )
                            )
                        } else {
                            PTRDeepLinkLevelAction(
                                location = PTRDeepLinkLevelLocation(
                                    siteInternalIdentifier,
                                    buildingInternalIdentifier,
                                    levelIndex
                                )
                            )
                        }

                    // This is reached when the building is valid but the level is the invalid
                    // sentinel, so it focuses on the whole building.
                    buildingInternalIdentifier != PositioningTypes.INVALID_INTEGER ->
                        PTRDeepLinkBuildingAction(
                            location = PTRDeepLinkBuildingLocation(
                                siteInternalIdentifier,
                                buildingInternalIdentifier
                            )
                        )

                    else ->
                        PTRDeepLinkSiteAction(
                            location = PTRDeepLinkSiteLocation(
                                siteInternalIdentifier
                            )
                        )
                }
            }

            PTRDeepLinkUrlAction.Mcar -> {
                // A level-scoped mark-car action needs both level and building. If either is the
                // invalid sentinel, it uses the site-scoped form, and the log line records which
                // one was chosen.
                if (levelIndex != PositioningTypes.INVALID_INTEGER
                    && buildingInternalIdentifier != PositioningTypes.INVALID_INTEGER
                ) {
                    Plog.i("Focusing on level: $levelIndex, building: $buildingInternalIdentifier, site: $siteInternalIdentifier")
                    PTRDeepLinkMarkCarAction(
                        level = PTRDeepLinkLevelLocation(
                            siteInternalIdentifier,
                            buildingInternalIdentifier, levelIndex
                        )
                    )
                } else {
                    Plog.i("No level index or building internal identifier provided. Focusing on site: $siteInternalIdentifier")
                    PTRDeepLinkMarkCarAction(
                        site = PTRDeepLinkSiteLocation(
                            siteInternalIdentifier
                        )
                    )
                }
            }

            // No field is checked here, so the level location is built even if the building or
            // level holds the invalid sentinel.
            PTRDeepLinkUrlAction.Car -> PTRDeepLinkNavigateCarAction(
                level = PTRDeepLinkLevelLocation(
                    siteInternalIdentifier,
                    buildingInternalIdentifier,
                    levelIndex
                )
            )

            PTRDeepLinkUrlAction.Wayfinding -> {
                // A POI counts as present when its string is non-empty. A coordinate location
                // counts only when the site and all four of its src or dest values differ from the
                // invalid sentinels.
                val sourceLocationPoiPresent = srcPoiInternalIdentifier.isNotEmpty()
                val destinationLocationPoiPresent = destPoiInternalIdentifier.isNotEmpty()
                val sourceLocationPresent = isSourceLocationValid()
                val destinationLocationPresent = isDestinationLocationValid()
                // The first matching case wins, and on each side a POI beats coordinates. For
                // example, a src POI with full src coordinates and a dest POI gives a POI-to-POI
                // path, and the src coordinates are ignored.
                when {
                    sourceLocationPoiPresent && destinationLocationPoiPresent -> {
                        PTRDeepLinkStaticPathAction(
                            sourceLocation = PTRDeepLinkPoiLocation(
                                siteInternalIdentifier,
                                srcPoiInternalIdentifier
                            ),
                            destinationLocation = PTRDeepLinkPoiLocation(
                                siteInternalIdentifier,
                                destPoiInternalIdentifier
                            )
                        )
                    }

                    sourceLocationPoiPresent && destinationLocationPresent -> {
                        PTRDeepLinkStaticPathAction(
                            sourceLocation = PTRDeepLinkPoiLocation(
                                siteInternalIdentifier,
                                srcPoiInternalIdentifier
                            ),
                            destinationLocation = PTRDeepLinkCoordinateLocation(
                                siteInternalIdentifier,
                                destBuildingInternalIdentifier,
                                destLevelIndex,
                                destLatitude,
                                destLongitude
                            )
                        )
                    }

                    // This is the mirror of the case above: coordinates for the source and a POI
                    // for the destination. It is reached only when no src POI was given.
                    destinationLocationPoiPresent && sourceLocationPresent -> {
                        PTRDeepLinkStaticPathAction(
                            sourceLocation = PTRDeepLinkCoordinateLocation(
                                siteInternalIdentifier,
                                srcBuildingInternalIdentifier,
                                srcLevelIndex,
                                srcLatitude,
                                srcLongitude
                            ),
                            destinationLocation = PTRDeepLinkPoiLocation(
                                siteInternalIdentifier,
                                destPoiInternalIdentifier
                            )
                        )
                    }

                    sourceLocationPresent && destinationLocationPresent -> {
                        PTRDeepLinkStaticPathAction(
                            sourceLocation = PTRDeepLinkCoordinateLocation(
                                siteInternalIdentifier,
                                srcBuildingInternalIdentifier,
                                srcLevelIndex,
                                srcLatitude,
                                srcLongitude
                            ),
                            destinationLocation = PTRDeepLinkCoordinateLocation(
                                siteInternalIdentifier,
                                destBuildingInternalIdentifier,
                                destLevelIndex,
                                destLatitude,
                                destLongitude
                            )
                        )
                    }

                    // With no source in either form, only a destination is passed. Here
                    // coordinates are tried before the dest POI, the opposite of the static-path
                    // cases. So a dest POI with full dest coordinates navigates to the
                    // coordinates.
                    !sourceLocationPresent && !sourceLocationPoiPresent -> {
                        when {
                            destinationLocationPresent -> {
                                PTRDeepLinkPathfindingAction(
                                    destinationLocation = PTRDeepLinkCoordinateLocation(
                                        siteInternalIdentifier,
                                        destBuildingInternalIdentifier,
                                        destLevelIndex,
                                        destLatitude,
                                        destLongitude
                                    )
                                )
                            }

                            destinationLocationPoiPresent -> {
                                PTRDeepLinkPathfindingAction(
                                    destinationLocation = PTRDeepLinkPoiLocation(
                                        siteInternalIdentifier,
                                        destPoiInternalIdentifier
                                    )
                                )
                            }

                            else -> {
                                // Neither destination form is present, so the link falls back to
                                // showing the site.
                                Plog.e("Please enter all of the required fields for the destination in your deep link. " +
                                        "(destBuildingInternalIdentifier, destLevelIndex, destLatitude, destLongitude). " +
                                        "You can use [isDestinationLocationValid] function to confirm its validity.")
                                PTRDeepLinkSiteAction(
                                    location = PTRDeepLinkSiteLocation(
                                        siteInternalIdentifier
                                    )
                                )
                            }
                        }
                    }

                    else -> {
                        // This is reached when a source (POI or coordinates) was given but no
                        // usable destination. The source is dropped and the site is shown.
                        Plog.e("Please enter all of the required fields in your deep link. " +
                                "You can use [isDestinationLocationValid] function to confirm its validity.")
                        PTRDeepLinkSiteAction(
                            location = PTRDeepLinkSiteLocation(
                                siteInternalIdentifier
                            )
                        )
                    }
                }
            }
        }
    }

    /**
     * This is public, so callers can check the source before reading action. An invalid site
     * identifier makes it false even when all src fields are set. The POI cases do not check the
     * site at all.
     */
    fun isSourceLocationValid(): Boolean {
        // Start location
        return siteInternalIdentifier != PositioningTypes.INVALID_INTEGER
                && srcBuildingInternalIdentifier != PositioningTypes.INVALID_INTEGER
                && srcLevelIndex != PositioningTypes.INVALID_INTEGER
                && srcLatitude != PositioningTypes.INVALID_FLOAT.toDouble()
                && srcLongitude != PositioningTypes.INVALID_FLOAT.toDouble()
    }

    /**
     * This is the destination counterpart of isSourceLocationValid. The Wayfinding branch uses it
     * to decide whether dest coordinates can form a location.
     */
    fun isDestinationLocationValid(): Boolean {
        // Destination
        return siteInternalIdentifier != PositioningTypes.INVALID_INTEGER
                && destBuildingInternalIdentifier != PositioningTypes.INVALID_INTEGER
                && destLevelIndex != PositioningTypes.INVALID_INTEGER
                && destLatitude != PositioningTypes.INVALID_FLOAT.toDouble()
                && destLongitude != PositioningTypes.INVALID_FLOAT.toDouble()
    }
}
