/*
 * Holds the on/off switches and appearance settings for a map widget and carries them between
 * Android components as a Parcelable. Most flags are plain booleans that default to true. A few
 * are backed by private nullable overrides: while an override is unset, its getter reads the
 * global configuration through Pointr.getPointr() on every access. The companion factories build
 * presets by switching off groups of flags on a fresh instance. The parcel constructor must read
 * values in exactly the order writeToParcel writes them, because a Parcel has no field names;
 * reordering only one side shifts every later value.
 */
package com.brabevel.core.map.viewmodels

import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import com.brabevel.core.configuration.Configuration
import com.brabevel.core.configuration.UserInterfaceConfiguration
import com.brabevel.core.management.Pointr
import com.brabevel.core.map.views.PTRMapWidgetDisplaySpecs

/**
 * The no-argument constructor supplies every default, and the parcel constructor delegates to it
 * before reading anything.
 */
class PTRMapWidgetConfiguration() : Parcelable {

    var ptrMapWidgetDisplaySpecs = PTRMapWidgetDisplaySpecs()
    var isLocationEnabled = true
    var isPathFindingEnabled = true
    var isSearchEnabled = true
    var isRouteSummaryEnabled = true
    var isBuildingLevelSelectorEnabled = true
    var isLoadingViewEnabled = true
    var isExitButtonShown = true

    @Deprecated("Has no use")
    var isAugmentingRealityEnabled = true
    var isToastMessagesEnabled = true
    var isPoiDetailViewEnabled = true
    var isRouteHeaderViewEnabled = true
    var isRouteFooterViewEnabled = true
    var isMapTrackingModeButtonEnabled = true
    var isMapTrackingModeHandlerEnabled = true
    var onBoardingConfiguration = PTRMapOnBoardingConfiguration()
    var isJoystickEnabled: Boolean = false

    // Explicitly set values take precedence; otherwise the global configuration decides.
    private var shouldFocusOnFirstUserLocationOverride: Boolean? = null
    /**
     * The global value is not cached, so a change to the global configuration shows up on the next
     * read. If Pointr, its configuration manager or any nested configuration is null, the result
     * is true; with no override and a global value of false, the result is false.
     */
    var shouldFocusOnFirstUserLocation: Boolean
        get() = shouldFocusOnFirstUserLocationOverride ?: Pointr.getPointr()?.configurationManager?.globalConfiguration?.userInterfaceConfiguration?.shouldFocusOnFirstUserLocation ?: true
        set(value) {
            shouldFocusOnFirstUserLocationOverride = value
        }

    private var appBannerEnabledOverride: Boolean? = null
    /**
     * Unlike the focus flag, the last fallback is false, so the banner stays hidden when no global
     * banner configuration can be reached.
     */
    var isAppBannerEnabled: Boolean
        get() = appBannerEnabledOverride ?: Pointr.getPointr()?.configurationManager?.globalConfiguration?.bannerConfiguration?.androidShouldDisplayBanner ?: false
        set(value) {
            appBannerEnabledOverride = value
        }

    private var navigationHeaderThemeAccentColorOverride: Boolean? = null
    /**
     * There is no global fallback here: an unset value stays null, and callers must treat null as
     * distinct from false.
     */
    var isNavigationHeaderThemeAccentColorEnabled: Boolean?
        get() = navigationHeaderThemeAccentColorOverride
        set(value) {
            navigationHeaderThemeAccentColorOverride = value
        }

    /**
     * Null means no icon was set; writeValue keeps that null through a parcel round trip.
     */
    var navigationHeaderUserIcon: Int? = null
    var navigationHeaderDestinationIcon: Int? = null

    private var markMyCarEnabledOverride: Boolean? = null
    var isMarkMyCarEnabled: Boolean
        get() {
            // An explicit value returns at once. Otherwise the result is false only when there is
            // no Pointr instance or no configuration manager, and the next steps read the nested
            // configurations directly.
            markMyCarEnabledOverride?.let { return it }
            val configurationManager = Pointr.getPointr()?.configurationManager ?: return false
            val globalConfiguration: Configuration = configurationManager.globalConfiguration
            val userInterfaceConfiguration: UserInterfaceConfiguration = globalConfiguration.userInterfaceConfiguration
            return userInterfaceConfiguration.isMarkMyCarEnabled
        }
        set(value) {
            markMyCarEnabledOverride = value
        }

    // Quick access needs search categories enabled and at least one POI category available.
    private var quickAccessEnabledOverride: Boolean? = null
    /**
     * With no override, the takeIf keeps the global search-categories flag only while the POI
     * manager reports at least one category. For example, a flag of true with an empty or null
     * category list gives null, which becomes false. A flag of false stays false whatever the
     * categories are.
     */
    var isQuickAccessEnabled: Boolean
        get() = quickAccessEnabledOverride ?: Pointr.getPointr()?.configurationManager?.globalConfiguration?.userInterfaceConfiguration?.isSearchCategoriesEnabled?.takeIf { 
            !Pointr.getPointr()?.poiManager?.categories.isNullOrEmpty() 
        } ?: false
        set(value) {
            quickAccessEnabledOverride = value
        }

    /**
     * These three are tri-state: null means unset and is kept as null when parcelled.
     */
    var isSplashScreenEnabled: Boolean? = null
    var isOnboardingEnabled: Boolean? = null
    var isInfoButtonEnabled: Boolean? = null
    var isBlueDotAnimationsEnabled: Boolean = false

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PTRMapWidgetConfiguration> = object : Parcelable.Creator<PTRMapWidgetConfiguration> {
            override fun createFromParcel(parcel: Parcel): PTRMapWidgetConfiguration {
                return PTRMapWidgetConfiguration(parcel)
            }

            override fun newArray(size: Int): Array<PTRMapWidgetConfiguration?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Each call returns a new instance, so a caller can change one preset without affecting
         * others.
         */
        @JvmStatic
        fun defaultConfiguration(): PTRMapWidgetConfiguration = PTRMapWidgetConfiguration()

        @JvmStatic
        fun locationDisabledConfiguration(): PTRMapWidgetConfiguration =
            PTRMapWidgetConfiguration().apply {
                isLocationEnabled = false
                isPathFindingEnabled = false
                isRouteSummaryEnabled = false
                isMapTrackingModeButtonEnabled = false
                isMapTrackingModeHandlerEnabled = false
                isRouteHeaderViewEnabled = false
                isRouteFooterViewEnabled = false
            }

        @JvmStatic
        fun mapOnlyConfiguration(): PTRMapWidgetConfiguration =
            PTRMapWidgetConfiguration().apply {
                isSearchEnabled = false
                isRouteSummaryEnabled = false
                isBuildingLevelSelectorEnabled = false
                isLoadingViewEnabled = false
                isPoiDetailViewEnabled = false
                isRouteHeaderViewEnabled = false
                isRouteFooterViewEnabled = false
                isMapTrackingModeButtonEnabled = false
            }

        @JvmStatic
        fun pathFindingDisabledConfiguration(): PTRMapWidgetConfiguration =
            PTRMapWidgetConfiguration().apply {
                isPathFindingEnabled = false
                isRouteSummaryEnabled = false
                isRouteHeaderViewEnabled = false
                isRouteFooterViewEnabled = false
            }
    }

    /**
     * Each boolean is stored as one byte, and any nonzero byte reads as true. Every read must
     * match the position of its write in writeToParcel.
     */
    constructor(parcel: Parcel) : this() {
        isSearchEnabled = parcel.readByte() != 0.toByte()
        isRouteSummaryEnabled = parcel.readByte() != 0.toByte()
        isRouteHeaderViewEnabled = parcel.readByte() != 0.toByte()
        isRouteFooterViewEnabled = parcel.readByte() != 0.toByte()
        isBuildingLevelSelectorEnabled = parcel.readByte() != 0.toByte()
        isLoadingViewEnabled = parcel.readByte() != 0.toByte()
        isPathFindingEnabled = parcel.readByte() != 0.toByte()
        isPoiDetailViewEnabled = parcel.readByte() != 0.toByte()
        isExitButtonShown = parcel.readByte() != 0.toByte()
        isJoystickEnabled = parcel.readByte() != 0.toByte()
        isLocationEnabled = parcel.readByte() != 0.toByte()
        isMapTrackingModeButtonEnabled = parcel.readByte() != 0.toByte()

        // readValue brings back null for an override that was never set. The safe cast also turns
        // a value of an unexpected type into null, which means unset.
        appBannerEnabledOverride = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        navigationHeaderThemeAccentColorOverride = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        navigationHeaderUserIcon = parcel.readValue(Int::class.java.classLoader) as? Int
        navigationHeaderDestinationIcon = parcel.readValue(Int::class.java.classLoader) as? Int

        // API 33 and later use the typed overload and older versions use the deprecated one. The
        // !! throws if this slot holds null, so writeToParcel must always write an object here.
        onBoardingConfiguration = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            parcel.readParcelable(
                PTRMapOnBoardingConfiguration::class.java.classLoader,
                PTRMapOnBoardingConfiguration::class.java
            )!!
        } else {
            @Suppress("DEPRECATION") parcel.readParcelable(PTRMapOnBoardingConfiguration::class.java.classLoader)!!
        }
        ptrMapWidgetDisplaySpecs = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            parcel.readParcelable(
                PTRMapWidgetDisplaySpecs::class.java.classLoader,
                PTRMapWidgetDisplaySpecs::class.java
            )!!
        } else {
            @Suppress("DEPRECATION") parcel.readParcelable(PTRMapWidgetDisplaySpecs::class.java.classLoader)!!
        }

        isSplashScreenEnabled = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        isOnboardingEnabled = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        isInfoButtonEnabled = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        // Here a byte sits between value entries; its position matches the write of the same flag.
        isBlueDotAnimationsEnabled = parcel.readByte() != 0.toByte()

        markMyCarEnabledOverride = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        quickAccessEnabledOverride = parcel.readValue(Boolean::class.java.classLoader) as? Boolean

        // These are the last three reads, matching the last three writes.
        isMapTrackingModeHandlerEnabled = parcel.readByte() != 0.toByte()
        isToastMessagesEnabled = parcel.readByte() != 0.toByte()
        shouldFocusOnFirstUserLocationOverride = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
    }

    /**
     * Zero declares that the parcelled contents hold no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Only the fields written here survive a round trip. Unwritten ones, such as
     * isAugmentingRealityEnabled, come back with their initializer values.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Writes 1 or 0, which the reader turns back into a boolean with its nonzero check.
        parcel.writeByte(if (isSearchEnabled) 1 else 0)
        parcel.writeByte(if (isRouteSummaryEnabled) 1 else 0)
        parcel.writeByte(if (isRouteHeaderViewEnabled) 1 else 0)
        parcel.writeByte(if (isRouteFooterViewEnabled) 1 else 0)
        parcel.writeByte(if (isBuildingLevelSelectorEnabled) 1 else 0)
        parcel.writeByte(if (isLoadingViewEnabled) 1 else 0)
        parcel.writeByte(if (isPathFindingEnabled) 1 else 0)
        parcel.writeByte(if (isPoiDetailViewEnabled) 1 else 0)
        parcel.writeByte(if (isExitButtonShown) 1 else 0)
        parcel.writeByte(if (isJoystickEnabled) 1 else 0)
        parcel.writeByte(if (isLocationEnabled) 1 else 0)
        parcel.writeByte(if (isMapTrackingModeButtonEnabled) 1 else 0)

        // Writing the override fields rather than the public getters keeps an unset override unset
        // on the receiving side. There the getter still falls back to that process's global
        // configuration instead of a value fixed at write time.
        parcel.writeValue(appBannerEnabledOverride)
        parcel.writeValue(navigationHeaderThemeAccentColorOverride)
        parcel.writeValue(navigationHeaderUserIcon)
        parcel.writeValue(navigationHeaderDestinationIcon)

        // The nested objects are written with the caller's flags and must be non-null for the
        // reader's !! to succeed.
        parcel.writeParcelable(onBoardingConfiguration, flags)
        parcel.writeParcelable(ptrMapWidgetDisplaySpecs, flags)

        parcel.writeValue(isSplashScreenEnabled)
        parcel.writeValue(isOnboardingEnabled)
        parcel.writeValue(isInfoButtonEnabled)
        parcel.writeByte(if (isBlueDotAnimationsEnabled) 1 else 0)

        parcel.writeValue(markMyCarEnabledOverride)
        parcel.writeValue(quickAccessEnabledOverride)

        parcel.writeByte(if (isMapTrackingModeHandlerEnabled) 1 else 0)
        parcel.writeByte(if (isToastMessagesEnabled) 1 else 0)
        // This is the final entry, and the parcel constructor reads it last.
        parcel.writeValue(shouldFocusOnFirstUserLocationOverride)
    }
}
