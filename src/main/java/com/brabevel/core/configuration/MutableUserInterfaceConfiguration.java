package com.brabevel.core.configuration;

import com.brabevel.core.util.CppSharedPtr;

/**
 * Writable view of the same configuration section. Every setter stores its value under the same
 * string key that the matching getter in UserInterfaceConfiguration reads, so a key renamed here
 * must be renamed there too.
 */
public class MutableUserInterfaceConfiguration extends UserInterfaceConfiguration {

    /**
     * Not public, so instances come only from code in this package that already holds a native
     * pointer.
     */
    protected MutableUserInterfaceConfiguration(CppSharedPtr ptr) {
        super(ptr);
    }

    /**
     * Duration between voice-over accessibility messages.
     * @param accessibilityAnnouncePeriodInSec Time in seconds
     */
    public void setAccessibilityAnnouncePeriodInSec(int accessibilityAnnouncePeriodInSec) {
        // The key is spelled exactly like the getter's key. A typo here would write a separate
        // entry that getAccessibilityAnnouncePeriodInSec never reads.
        setInteger("accessibilityAnnouncePeriodInSec", accessibilityAnnouncePeriodInSec);
    }

    /**
     * Url of the app logo. Can be local path to load from the resources of the app, or an external url to download the image
     * @param appLogoUrl Url of the app logo
     */
    public void setAppLogoUrl(String appLogoUrl) {
        // Stores the string as given. This class neither checks nor resolves local paths or
        // external urls.
        setString("appLogoUrl", appLogoUrl);
    }

    /**
     * Unit to use in category symbols.
     * @param categorySymbolFrame Frame unit to use in category symbols
     */
    public void setCategorySymbolFrame(int categorySymbolFrame) {
        setInteger("categorySymbolFrame", categorySymbolFrame);
    }

    /**
     * Default zoom level of the map when location tracking is initiated inside the building.
     * @param defaultLocationZoomLevel Default zoom level of the map when location tracking is initiated inside a building
     */
    public void setDefaultLocationZoomLevel(float defaultLocationZoomLevel) {
        // The value is stored as a float under the same key that getDefaultLocationZoomLevel reads
        // back.
        setFloat("defaultLocationZoomLevel", defaultLocationZoomLevel);
    }

    /**
     * Default zoom level of the map when location tracking is initiated outdoors.
     * @param defaultOutdoorLocationZoomLevel Defaut zoom level of the map when location tracking is initiated outdoors
     */
    public void setDefaultOutdoorLocationZoomLevel(float defaultOutdoorLocationZoomLevel) {
        setFloat("defaultOutdoorLocationZoomLevel", defaultOutdoorLocationZoomLevel);
    }

    /**
     * If true, the screen won't dim while navigating
     * @param disableScreenDimDuringWayfinding Whether the screen will dim while navigating
     */
    public void setDisableScreenDimDuringWayfinding(boolean disableScreenDimDuringWayfinding) {
        setBoolean("disableScreenDimDuringWayfinding", disableScreenDimDuringWayfinding);
    }

    /**
     * No doc comment exists. The key matches getDisconnectedIndoorPathDistanceThresholdInMeters,
     * and the unit is meters, as the name says.
     */
    public void setDisconnectedIndoorPathDistanceThresholdInMeters(float disconnectedIndoorPathDistanceThresholdInMeters) {
        setFloat("disconnectedIndoorPathDistanceThresholdInMeters", disconnectedIndoorPathDistanceThresholdInMeters);
    }

    /**
     * The outdoor counterpart of the indoor threshold above. It uses its own key, so setting one
     * leaves the other unchanged.
     */
    public void setDisconnectedOutdoorPathDistanceThresholdInMeters(float disconnectedOutdoorPathDistanceThresholdInMeters) {
        setFloat("disconnectedOutdoorPathDistanceThresholdInMeters", disconnectedOutdoorPathDistanceThresholdInMeters);
    }

    /**
     * Default distance unit to use on the app. Also see DistanceUnits enum.
     * @param distanceUnit Distance unit to use on the app
     */
    public void setDistanceUnit(int distanceUnit) {
        // Stored as a plain int, so the caller must pass a value that the DistanceUnits enum
        // defines. No range check is made here.
        setInteger("distanceUnit", distanceUnit);
    }

    public void setEnableDynamicMinimumZoomLevel(boolean enableDynamicMinimumZoomLevel) {
        setBoolean("enableDynamicMinimumZoomLevel", enableDynamicMinimumZoomLevel);
    }

    /**
     * Length of the animation while showing the whole route before tracking.
     * @param flyOverAnimationDuration Duration of the animation
     */
    public void setFlyOverAnimationDuration(float flyOverAnimationDuration) {
        setFloat("flyOverAnimationDuration", flyOverAnimationDuration);
    }

    /**
     * Maximum heading angle of the route during route overview. Can be used to fit extra elements on the screen (such as sidebar, route details panel, etc...)
     * @param flyOverAnimationHeading Maximum heading angle of the route during route overview
     */
    public void setFlyOverAnimationHeading(float flyOverAnimationHeading) {
        setFloat("flyOverAnimationHeading", flyOverAnimationHeading);
    }

    /**
     * Degree of inclination used while showing the whole route before tracking.
     * @param flyOverTiltAngleInDegrees Degree of inclination used while showing the whole route before tracking
     */
    public void setFlyOverTiltAngleInDegrees(float flyOverTiltAngleInDegrees) {
        setFloat("flyOverTiltAngleInDegrees", flyOverTiltAngleInDegrees);
    }

    /**
     * URL of the 'Info' button action of the sidebar menu.
     * @param infoPageUrl 'Info' button action url
     */
    public void setInfoPageUrl(String infoPageUrl) {
        setString("infoPageUrl", infoPageUrl);
    }

    /**
     * The key keeps the "is" prefix, exactly as getIsCategorySymbolThemeEnabled reads it.
     */
    public void setIsCategorySymbolThemeEnabled(boolean isCategorySymbolThemeEnabled) {
        setBoolean("isCategorySymbolThemeEnabled", isCategorySymbolThemeEnabled);
    }

    /**
     * Controls visibility of the 'Info' button in the sidebar menu.
     * @param isInfoButtonEnabled True if the 'Info' button in the sidebar menu will be visible
     */
    public void setIsInfoButtonEnabled(boolean isInfoButtonEnabled) {
        setBoolean("isInfoButtonEnabled", isInfoButtonEnabled);
    }

    /**
     * Controls visibility of the 'Mark my car' button in the sidebar menu. Also controls whether MyCar pin can be used or not.
     * @param isMarkMyCarEnabled Whether the 'Mark my car' button in the sidebar menu will be visible and MyCar pin will be usable
     */
    public void setIsMarkMyCarEnabled(boolean isMarkMyCarEnabled) {
        setBoolean("isMarkMyCarEnabled", isMarkMyCarEnabled);
    }

    /**
     * The key keeps the "is" prefix and the "Color" spelling, matching the getter.
     */
    public void setIsNavigationHeaderThemeAccentColor(boolean isNavigationHeaderThemeAccentColor) {
        setBoolean("isNavigationHeaderThemeAccentColor", isNavigationHeaderThemeAccentColor);
    }

    /**
     * Controls if the app will try to access the map offline.
     * @param isOfflineMapsEnabled True if the map access is offline
     */
    public void setIsOfflineMapsEnabled(boolean isOfflineMapsEnabled) {
        setBoolean("isOfflineMapsEnabled", isOfflineMapsEnabled);
    }

    /**
     * Controls visibility of the onboarding section (with the username and surname fields) of the app.
     * @param isOnboardingEnabled True if the onboarding section (with the username and surname fields) of the app will be visible
     */
    public void setIsOnboardingEnabled(boolean isOnboardingEnabled) {
        setBoolean("isOnboardingEnabled", isOnboardingEnabled);
    }

    public void setIsRatingPopupEnabled(boolean isRatingPopupEnabled) {
        setBoolean("isRatingPopupEnabled", isRatingPopupEnabled);
    }

    public void setIsSearchCategoriesEnabled(boolean isSearchCategoriesEnabled) {
        setBoolean("isSearchCategoriesEnabled", isSearchCategoriesEnabled);
    }

    /**
     * Controls visibility of the splash screen of the app.
     * @param isSplashScreenEnabled True if the splash screen of the app will be visible
     */
    public void setIsSplashScreenEnabled(boolean isSplashScreenEnabled) {
        setBoolean("isSplashScreenEnabled", isSplashScreenEnabled);
    }

    /**
     * Timeout of the MapWidget location data HTTP request.
     * @param locationDataTimeout Timeout of the MapWidget location data HTTP request
     */
    public void setMapWidgetLocationDataTimeoutInSeconds(int locationDataTimeout) {
        // The parameter name differs from the key. The value is written under
        // "mapWidgetLocationDataTimeoutInSeconds", so the unit is seconds.
        setInteger("mapWidgetLocationDataTimeoutInSeconds", locationDataTimeout);
    }

    /**
     * Timeout of the MapWidget map tiles HTTP request.
     * @param mapTilesTimeout Timeout of the MapWidget map tiles HTTP request
     */
    public void setMapWidgetMapTilesTimeoutInSeconds(int mapTilesTimeout) {
        // The value is written under "mapWidgetMapTilesTimeoutInSeconds", so it is read back in
        // seconds as an int.
        setInteger("mapWidgetMapTilesTimeoutInSeconds", mapTilesTimeout);
    }

    /**
     * Timeout of the MapWidget static map HTTP request.
     * @param mapUrlTimeout Timeout of the MapWidget static map HTTP request
     */
    public void setMapWidgetMapUrlTimeoutInSeconds(int mapUrlTimeout) {
        // The value is written under "mapWidgetMapUrlTimeoutInSeconds", the key read by
        // getMapWidgetMapUrlTimeoutInSeconds.
        setInteger("mapWidgetMapUrlTimeoutInSeconds", mapUrlTimeout);
    }

    /**
     * Timeout of the MapWidget path data HTTP request.
     * @param pathDataTimeout Timeout of the MapWidget path data HTTP request
     */
    public void setMapWidgetPathDataTimeoutInSeconds(int pathDataTimeout) {
        // The value is written under "mapWidgetPathDataTimeoutInSeconds", matching the getter.
        setInteger("mapWidgetPathDataTimeoutInSeconds", pathDataTimeout);
    }

    /**
     * Timeout of the MapWidget POI data HTTP request.
     * @param poiDataTimeout Timeout of the MapWidget POI data HTTP request
     */
    public void setMapWidgetPoiDataTimeoutInSeconds(int poiDataTimeout) {
        // The value is written under "mapWidgetPoiDataTimeoutInSeconds", matching the getter.
        setInteger("mapWidgetPoiDataTimeoutInSeconds", poiDataTimeout);
    }

    /**
     * Timeout of the MapWidget site data HTTP request.
     * @param siteDataTimeout Timeout of the MapWidget site data HTTP request
     */
    public void setMapWidgetSiteDataTimeoutInSeconds(int siteDataTimeout) {
        // The value is written under "mapWidgetSiteDataTimeoutInSeconds", matching the getter.
        setInteger("mapWidgetSiteDataTimeoutInSeconds", siteDataTimeout);
    }

    /**
     * Maximum scale of the map.
     * @param maxScale Maximum scale of the map
     */
    public void setMaxZoomScale(float maxScale) {
        // The scale keys ("maxZoomScale", "minZoomScale") are separate from the zoom level keys
        // ("maximumZoomLevel", "minimumZoomLevel"). Setting one pair does not change the other.
        setFloat("maxZoomScale", maxScale);
    }

    /**
     * Maximum zoom level of the map.
     * @param maximumZoomLevel Maximum zoom level of the map
     */
    public void setMaximumZoomLevel(float maximumZoomLevel) {
        setFloat("maximumZoomLevel", maximumZoomLevel);
    }

    /**
     * Minimum scale of the map.
     * @param minScale Minimum scale of the map
     */
    public void setMinZoomScale(float minScale) {
        // Nothing here keeps minZoomScale at or below maxZoomScale. The caller keeps the pair
        // ordered.
        setFloat("minZoomScale", minScale);
    }

    /**
     * Minimum zoom level of the map.
     * @param minimumZoomLevel Minimum zoom of the map
     */
    public void setMinimumZoomLevel(float minimumZoomLevel) {
        // Nothing here keeps minimumZoomLevel at or below maximumZoomLevel. The caller keeps the
        // pair ordered.
        setFloat("minimumZoomLevel", minimumZoomLevel);
    }

    /**
     * The string is stored as given. The "Color" spelling of the key matches getPathColor.
     */
    public void setPathColor(String pathColor) {
        setString("pathColor", pathColor);
    }

    /**
     * The key ends in "InMeters", so the value is in meters.
     */
    public void setPathDirectionThresholdInMeters(float pathDirectionThresholdInMeters) {
        setFloat("pathDirectionThresholdInMeters", pathDirectionThresholdInMeters);
    }

    /**
     * The key ends in "InDegrees", so the value is in degrees. It is stored apart from the
     * fly-over and quick-access tilt angles.
     */
    public void setPathTrackingTiltAngleInDegrees(float pathTrackingTiltAngleInDegrees) {
        setFloat("pathTrackingTiltAngleInDegrees", pathTrackingTiltAngleInDegrees);
    }

    public void setPathWidth(float pathWidth) {
        setFloat("pathWidth", pathWidth);
    }

    /**
     * URL of the 'Privacy Policy' button action of the sidebar menu.
     * @param privacyPolicyUrl URL of the 'Privacy Policy' button action
     */
    public void setPrivacyPolicyUrl(String privacyPolicyUrl) {
        setString("privacyPolicyUrl", privacyPolicyUrl);
    }

    /**
     * Degree of inclination used while showing the whole route for quick access.
     * @param quickAccessTiltAngleInDegrees Degree of inclination used while showing the whole route for quick access
     */
    public void setQuickAccessTiltAngleInDegrees(float quickAccessTiltAngleInDegrees) {
        setFloat("quickAccessTiltAngleInDegrees", quickAccessTiltAngleInDegrees);
    }

    /**
     * No unit appears in the key. Only this key, under this exact name, links the value to
     * getRotationalTrackingCameraAngleThreshold.
     */
    public void setRotationalTrackingCameraAngleThreshold(float rotationalTrackingCameraAngleThreshold) {
        setFloat("rotationalTrackingCameraAngleThreshold", rotationalTrackingCameraAngleThreshold);
    }

    public void setShouldFocusOnFirstUserLocation(boolean shouldFocusOnFirstUserLocation) {
        setBoolean("shouldFocusOnFirstUserLocation", shouldFocusOnFirstUserLocation);
    }

    /**
     * Support email of the enterprise client.
     * @param supportEmail Support email of the enterprise client
     */
    public void setSupportEmail(String supportEmail) {
        setString("supportEmail", supportEmail);
    }

    /**
     * URL of the 'Terms and Conditions' button action of the sidebar menu.
     * @param termsAndConditionsUrl URL of the 'Terms and Conditions' button action
     */
    public void setTermsAndConditionsUrl(String termsAndConditionsUrl) {
        setString("termsAndConditionsUrl", termsAndConditionsUrl);
    }

    /**
     * The key ends in "InDegrees", so the value is in degrees.
     */
    public void setTurnBackAngleThresholdInDegrees(float turnBackAngleThresholdInDegrees) {
        setFloat("turnBackAngleThresholdInDegrees", turnBackAngleThresholdInDegrees);
    }
}
