/*
 * Catalogue of failure causes, each with a numeric code and an English description; getErrorCode
 * joins the code with an optional intent code, and getMessageWithPlaceholder fills the
 * description's %s slots from caller values.
 */
package com.brabevel.core.map.models.error

/**
 * Why an SDK operation failed; errorCode is the middle part of the logged error code
 * (category.cause[.intent]).
 */
enum class ErrorCause(val errorCode: Int, val description: String) {
    /**
     * Codes run 1 to 49 in declaration order; changing one changes the code users see for that
     * failure.
     */
    AccuracyAuthorizationNotGranted(1, "Precise location access is not granted"),
    ActivePathSession(2, "There is already an active path session"),
    BluetoothNotEnabled(3, "Bluetooth is not enabled"),
    BluetoothPermissionsNotGranted(4, "Bluetooth permissions are not granted"),
    CouldntCalculatePath(5, "Could not calculate a path"),
    CouldntCalculatePathSession(6, "Could not calculate the path session"),
    CouldntCreateBuildingBounds(7, "Could not create the bounds of the building"),
    CouldntCreateSiteBounds(8, "Could not create the bounds of the site"),
    CouldntFetchBuilding(9, "Could not fetch the building"),
    CouldntFetchCategory(10, "Could not fetch the category"),
    CouldntFetchLevel(11, "Could not fetch the level"),
    CouldntFetchPathSession(12, "Could not fetch the path session"),
    CouldntFetchPoi(13, "Could not fetch the POI"),
    /**
     * The only description with a %s slot, which getMessageWithPlaceholder fills.
     */
    CouldntFetchPoiDetails(14, "Could not fetch the details of POI %s"),
    CouldntFetchSite(15, "Could not fetch the site"),
    GivenBuildingNull(16, "The given building is null"),
    GivenSiteNull(17, "The given site is null"),
    InvalidDeeplinkUrl(18, "The deep link URL is invalid"),
    InvalidSiteId(19, "The site identifier is invalid"),
    LayerAlreadyExists(20, "The layer already exists"),
    LocationPermissionsNotGranted(21, "Location permissions are not granted"),
    LocationServicesNotEnabled(22, "Location services are not enabled"),
    MapViewBindingNull(23, "The map view binding is null"),
    MaplibreCameraError(24, "The map camera could not be moved"),
    NoBuildingForLocation(25, "There is no building for the location"),
    NoBuildingZoomLevel(26, "There is no zoom level for the building"),
    NoInternet(27, "There is no internet connection"),
    NoLayerPath(28, "The map style has no path layer"),
    NoLevelForBuilding(29, "There is no level for the building"),
    NoLevelForLocation(30, "There is no level for the location"),
    NoMaplibreStyle(31, "The map has no style"),
    NoPosition(32, "There is no position"),
    NoQuickAccessLayer(33, "The map style has no quick access layer"),
    NoQuickAccessSource(34, "The map style has no quick access source"),
    NoSiteForDestinationLocation(35, "There is no site for the destination"),
    NoSiteForLocation(36, "There is no site for the location"),
    NoSourceCustomFeatures(37, "The map style has no custom features source"),
    NoSourcePath(38, "The map style has no path source"),
    NoSourceSelected(39, "The map style has no selection source"),
    NoSourceTransitions(40, "The map style has no transitions source"),
    PathManagerNotReady(41, "The path manager is not ready"),
    PathSessionFailed(42, "The path session failed"),
    PermissionNeededToEnableGPS(43, "Permission is needed to enable GPS"),
    PointrFailedToStart(44, "Pointr failed to start"),
    PointrNotRunning(45, "Pointr is not running"),
    QrCodeNotComplete(46, "The QR code is not complete"),
    RegistrationFailed(47, "Registration failed"),
    ValidationFailed(48, "Licence validation failed"),
    WayFindingOnlyWorksOnSite(49, "Wayfinding only works on a site");

    /**
     * Same text as description, offered under a second name.
     */
    val message: String
        get() = description

    /**
     * The code shown to the user: the cause's code, then the intent's code when there is one.
     */
    fun getErrorCode(errorIntent: ErrorIntent?): String =
        if (errorIntent != null) "$errorCode.${errorIntent.intentCode}" else "$errorCode"

    /**
     * The description with its %s filled from args (nested arrays are opened); args left over
     * are appended.
     */
    fun getMessageWithPlaceholder(args: Array<out Any?>): String {
        // Nested arrays are opened one level only; other values, nulls included, stay as they are.
        val values = args.flatMap { if (it is Array<*>) it.toList() else listOf(it) }
        // Counts literal %s slots only; other format specifiers are not counted.
        val slots = Regex("%s").findAll(description).count()
        // Missing values are padded with empty strings, so format never runs short: with no args,
        // the POI-details text ends in "POI " with a trailing space.
        val filled = if (slots == 0) description else description.format(*values.take(slots).plus(List((slots - values.size).coerceAtLeast(0)) { "" }).toTypedArray())
        // Values past the slots; when the description has no slot, every value lands here.
        val rest = values.drop(slots)
        // Example: args of arrayOf(arrayOf("A", "B")) on the POI-details cause give values A and B
        // against one slot, so the result is "Could not fetch the details of POI A B".
        return if (rest.isEmpty()) filled else filled + " " + rest.joinToString()
    }
}
