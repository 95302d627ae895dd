package com.brabevel.core.configuration;

import com.brabevel.core.util.CppSharedPtr;

/**
 * Configurations regarding app-wide appearance and styling of the elements of the app UI.
 */
public class UserInterfaceConfiguration extends ConfigurationSection {

    /**
     * Not public, so instances come only from code in this package, including
     * MutableUserInterfaceConfiguration, that already holds a native pointer.
     */
    protected UserInterfaceConfiguration(CppSharedPtr ptr) {
        super(ptr);
    }

    /**
     * Duration between voice-over accessibility messages.
     * @return time in seconds
     */
    public int getAccessibilityAnnouncePeriodInSec() {
        // Every getter reads a string key. MutableUserInterfaceConfiguration writes the same keys,
        // except the two accuracy circle keys, which have no setter.
        return getInteger("accessibilityAnnouncePeriodInSec");
    }

    /**
     * The "Color" spelling. It is a separate key from "accuracyCircleStaticColour" below, so the
     * two can return different strings.
     */
    public String getAccuracyCircleStaticColor() {
        return getString("accuracyCircleStaticColor");
    }

    /**
     * The "Colour" spelling, read independently of the "Color" key above.
     */
    public String getAccuracyCircleStaticColour() {
        return getString("accuracyCircleStaticColour");
    }

    /**
     * Url of the app logo. Can be local path to load from the resources of the app, or an external url to download the image
     * @return Url of the app logo
     */
    public String getAppLogoUrl() {
        return getString("appLogoUrl");
    }


    /**
     * Unit to use in category symbols.
     * @return Frame unit to use in category symbols
     */
    public int getCategorySymbolFrame() {
        return getInteger("categorySymbolFrame");
    }

    /**
     * Default zoom level of the map when location tracking is initiated inside a building.
     * @return Default zoom level of the map when location tracking is initiated inside a building
     */
    public float getDefaultLocationZoomLevel() {
        return getFloat("defaultLocationZoomLevel");
    }

    /**
     * Default zoom level of the map when location tracking is initiated outdoors.
     * @return Defaut zoom level of the map when location tracking is initiated outdoors
     */
    public float getDefaultOutdoorLocationZoomLevel() {
        return getFloat("defaultOutdoorLocationZoomLevel");
    }

    /**
     * If true, the screen won't dim while navigating
     * @return Whether the screen will dim while navigating
     */
    public boolean getDisableScreenDimDuringWayfinding() {
        return getBoolean("disableScreenDimDuringWayfinding");
    }

    /**
     * No doc comment exists. The unit is meters, per the key, and the setter writes the same key.
     */
    public float getDisconnectedIndoorPathDistanceThresholdInMeters() {
        return getFloat("disconnectedIndoorPathDistanceThresholdInMeters");
    }

    public float getDisconnectedOutdoorPathDistanceThresholdInMeters() {
        return getFloat("disconnectedOutdoorPathDistanceThresholdInMeters");
    }

    /**
     * Default distance unit to use on the app. Also see DistanceUnits enum.
     * @return Distance unit to use on the app
     */
    public int getDistanceUnit() {
        return getInteger("distanceUnit");
    }

    /**
     * A boolean that this class stores and returns. This class does not combine it with
     * minimumZoomLevel.
     */
    public boolean getEnableDynamicMinimumZoomLevel() {
        return getBoolean("enableDynamicMinimumZoomLevel");
    }

    /**
     * Length of the animation while showing the whole route before tracking.
     * @return Duration of the animation
     */
    public float getFlyOverAnimationDuration() {
        return getFloat("flyOverAnimationDuration");
    }

    /**
     * Maximum heading angle of the route during route overview. Can be used to fit extra elements on the screen (such as sidebar, route details panel, etc...)
     * @return Maximum heading angle of the route during route overview
     */
    public float getFlyOverAnimationHeading() {
        return getFloat("flyOverAnimationHeading");
    }

    /**
     * Degree of inclination used while showing the whole route before tracking.
     * @return Degree of inclination used while showing the whole route before tracking
     */
    public double getFlyOverTiltAngleInDegrees() {
        return getFloat("flyOverTiltAngleInDegrees");
    }

    /**
     * URL of the 'Info' button action of the sidebar menu.
     * @return 'Info' button action url
     */
    public String getInfoPageUrl() {
        return getString("infoPageUrl");
    }

    public boolean getIsCategorySymbolThemeEnabled() {
        return getBoolean("isCategorySymbolThemeEnabled");
    }

    /**
     * Controls visibility of the 'Info' button in the sidebar menu.
     * @return True if the 'Info' button in the sidebar menu will be visible
     */
    public boolean getIsInfoButtonEnabled() {
        return getBoolean("isInfoButtonEnabled");
    }

    /**
     * Controls visibility of the 'Mark my car' button in the sidebar menu. Also controls whether MyCar pin can be used or not.
     * @return Whether the 'Mark my car' button in the sidebar menu will be visible and MyCar pin will be usable
     */
    public boolean getIsMarkMyCarEnabled() {
        return getBoolean("isMarkMyCarEnabled");
    }

    public boolean getIsNavigationHeaderThemeAccentColor() {
        return getBoolean("isNavigationHeaderThemeAccentColor");
    }

    /**
     * Controls if the app will try to access the map offline.
     * @return True if the map access is offline
     */
    public boolean getIsOfflineMapsEnabled() {
        return getBoolean("isOfflineMapsEnabled");
    }

    /**
     * Controls visibility of the onboarding section (with the username and surname fields) of the app.
     * @return True if the onboarding section (with the username and surname fields) of the app will be visible
     */
    public boolean getIsOnboardingEnabled() {
        return getBoolean("isOnboardingEnabled");
    }

    public boolean getIsRatingPopupEnabled() {
        return getBoolean("isRatingPopupEnabled");
    }

    public boolean getIsSearchCategoriesEnabled() {
        return getBoolean("isSearchCategoriesEnabled");
    }

    /**
     * Controls visibility of the splash screen of the app.
     * @return True if the splash screen of the app will be visible
     */
    public boolean getIsSplashScreenEnabled() {
        return getBoolean("isSplashScreenEnabled");
    }

    /**
     * Timeout of the MapWidget location data HTTP request.
     * @return Timeout of the MapWidget location data HTTP request
     */
    public long getMapWidgetLocationDataTimeoutInSeconds() {
        return getInteger("mapWidgetLocationDataTimeoutInSeconds");
    }

    /**
     * Timeout of the MapWidget map tiles HTTP request.
     * @return Timeout of the MapWidget map tiles HTTP request
     */
    public int getMapWidgetMapTilesTimeoutInSeconds() {
        return getInteger("mapWidgetMapTilesTimeoutInSeconds");
    }

    /**
     * Timeout of the MapWidget static map HTTP request.
     * @return Timeout of the MapWidget static map HTTP request
     */
    public int getMapWidgetMapUrlTimeoutInSeconds() {
        return getInteger("mapWidgetMapUrlTimeoutInSeconds");
    }

    /**
     * Timeout of the MapWidget path data HTTP request.
     * @return Timeout of the MapWidget path data HTTP request
     */
    public long getMapWidgetPathDataTimeoutInSeconds() {
        return getInteger("mapWidgetPathDataTimeoutInSeconds");
    }

    /**
     * Timeout of the MapWidget POI data HTTP request.
     * @return Timeout of the MapWidget POI data HTTP request
     */
    public long getMapWidgetPoiDataTimeoutInSeconds() {
        return getInteger("mapWidgetPoiDataTimeoutInSeconds");
    }

    /**
     * Timeout of the MapWidget site data HTTP request.
     * @return Timeout of the MapWidget site data HTTP request
     */
    public long getMapWidgetSiteDataTimeoutInSeconds() {
        return getInteger("mapWidgetSiteDataTimeoutInSeconds");
    }

    /**
     * Maximum scale of the map.
     * @return Maximum scale of the map
     */
    public float getMaxZoomScale() {
        // Scale and zoom level are separate keys. getMaxZoomScale does not read
        // "maximumZoomLevel".
        return getFloat("maxZoomScale");
    }

    /**
     * Maximum zoom level of the map.
     * @return Maximum zoom level of the map
     */
    public float getMaximumZoomLevel() {
        return getFloat("maximumZoomLevel");
    }

    /**
     * Minimum scale of the map.
     * @return Minimum scale of the map
     */
    public float getMinZoomScale() {
        return getFloat("minZoomScale");
    }

    /**
     * Minimum zoom level of the map.
     * @return Minimum zoom of the map
     */
    public float getMinimumZoomLevel() {
        // No ordering against getMaximumZoomLevel is enforced when the value is read.
        return getFloat("minimumZoomLevel");
    }

    public String getPathColor() {
        return getString("pathColor");
    }

    public float getPathDirectionThresholdInMeters() {
        return getFloat("pathDirectionThresholdInMeters");
    }

    public double getPathTrackingTiltAngleInDegrees() {
        return getFloat("pathTrackingTiltAngleInDegrees");
    }

    public float getPathWidth() {
        return getFloat("pathWidth");
    }

    /**
     * URL of the 'Privacy Policy' button action of the sidebar menu.
     * @return URL of the 'Privacy Policy' button action
     */
    public String getPrivacyPolicyUrl() {
        return getString("privacyPolicyUrl");
    }

    /**
     * Degree of inclination used while showing the whole route for quick access.
     * @return Degree of inclination used while showing the whole route for quick access
     */
    public double getQuickAccessTiltAngleInDegrees() {
        return getFloat("quickAccessTiltAngleInDegrees");
    }

    /**
     * No unit appears in the key. The setter writes the same key.
     */
    public float getRotationalTrackingCameraAngleThreshold() {
        return getFloat("rotationalTrackingCameraAngleThreshold");
    }

    public boolean getShouldFocusOnFirstUserLocation() {
        return getBoolean("shouldFocusOnFirstUserLocation");
    }

    /**
     * Support email of the enterprise client.
     * @return Support email of the enterprise client
     */
    public String getSupportEmail() {
        return getString("supportEmail");
    }

    /**
     * URL of the 'Terms and Conditions' button action of the sidebar menu.
     * @return URL of the 'Terms and Conditions' button action
     */
    public String getTermsAndConditionsUrl() {
        return getString("termsAndConditionsUrl");
    }

    /**
     * The value is in degrees, per the key.
     */
    public double getTurnBackAngleThresholdInDegrees() {
        return getFloat("turnBackAngleThresholdInDegrees");
    }

}
