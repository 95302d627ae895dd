/*
 * Resolves the seven palette colors used by the map UI as ColorVariant values. Each color getter
 * tries a per-instance override first, then the theme section of the global Pointr configuration,
 * then a hard-coded default string. An instance built with no arguments therefore keeps following
 * whatever configuration is current. The argument-taking constructor fills every override through
 * the setters, so a theme built that way never consults the configuration. Foreground and
 * background go through the surface conversion, and the other five colors use the theme
 * conversion.
 */
package com.brabevel.core.map.models

import com.brabevel.core.configuration.ThemeConfiguration
import com.brabevel.core.management.Pointr
import com.brabevel.core.util.extensions.toSurfaceColorVariants
import com.brabevel.core.util.extensions.toThemeColorVariants

class PTRTheme() {
    /**
     * Override stored by setThemeColor. While it is null, themeColor falls back to the
     * configuration and then to the default. The six fields below work the same way for their own
     * colors.
     */
    private var customThemeColor: ColorVariant? = null
    private var customForegroundColor: ColorVariant? = null
    private var customBackgroundColor: ColorVariant? = null
    private var customSuccessColor: ColorVariant? = null
    private var customAlertColor: ColorVariant? = null
    private var customDangerColor: ColorVariant? = null
    private var customInfoColor: ColorVariant? = null

    val themeColor: ColorVariant
        get() {
            // A set override wins outright. Otherwise the string is re-read and re-converted on
            // every access, so nothing is cached and a change to the global configuration shows up
            // on the next read.
            customThemeColor?.let { return it }
            val themeColorString = configuration?.themeColor ?: DEFAULT_THEME_COLOR
            return themeColorString.toThemeColorVariants(DEFAULT_THEME_COLOR)
        }

    val foregroundColor: ColorVariant
        get() {
            customForegroundColor?.let { return it }
            // Foreground and background use toSurfaceColorVariants rather than
            // toThemeColorVariants. Their setters use the same conversion, so overrides and
            // configured values are built alike.
            val foregroundColorString = configuration?.foregroundColor ?: DEFAULT_FOREGROUND_COLOR
            return foregroundColorString.toSurfaceColorVariants(DEFAULT_FOREGROUND_COLOR)
        }

    val backgroundColor: ColorVariant
        get() {
            customBackgroundColor?.let { return it }
            val backgroundColorString = configuration?.backgroundColor ?: DEFAULT_BACKGROUND_COLOR
            return backgroundColorString.toSurfaceColorVariants(DEFAULT_BACKGROUND_COLOR)
        }

    val successColor: ColorVariant
        get() {
            customSuccessColor?.let { return it }
            val successColorString = configuration?.successColor ?: DEFAULT_SUCCESS_COLOR
            return successColorString.toThemeColorVariants(DEFAULT_SUCCESS_COLOR)
        }

    val alertColor: ColorVariant
        get() {
            customAlertColor?.let {return it}
            val alertColorString = configuration?.alertColor ?: DEFAULT_ALERT_COLOR
            return alertColorString.toThemeColorVariants(DEFAULT_ALERT_COLOR)
        }


    val dangerColor: ColorVariant
        get() {
            customDangerColor?.let { return it }
            val dangerColorString = configuration?.dangerColor ?: DEFAULT_DANGER_COLOR
            return dangerColorString.toThemeColorVariants(DEFAULT_DANGER_COLOR)
        }

    val infoColor: ColorVariant
        get() {
            customInfoColor?.let { return it }
            val infoColorString = configuration?.infoColor ?: DEFAULT_INFO_COLOR
            return infoColorString.toThemeColorVariants(DEFAULT_INFO_COLOR)
        }

    /**
     * Looked up afresh on each read. It is null when Pointr has no instance or any link in the
     * chain is null, and then every getter without an override uses its DEFAULT_ constant.
     */
    val configuration: ThemeConfiguration?
        get() = Pointr.getPointr()?.configurationManager?.globalConfiguration?.themeConfiguration

    /**
     * Converts once, at call time. The stored variant does not follow later configuration changes,
     * and no setter clears an override once it is set.
     */
    fun setThemeColor(colorString: String) {
        customThemeColor = colorString.toThemeColorVariants(DEFAULT_THEME_COLOR)
    }

    fun setForegroundColor(colorString: String) {
        customForegroundColor = colorString.toSurfaceColorVariants(DEFAULT_FOREGROUND_COLOR)
    }

    fun setBackgroundColor(colorString: String) {
        customBackgroundColor = colorString.toSurfaceColorVariants(DEFAULT_BACKGROUND_COLOR)
    }

    fun setSuccessColor(colorString: String) {
        customSuccessColor = colorString.toThemeColorVariants(DEFAULT_SUCCESS_COLOR)
    }

    fun setAlertColor(colorString: String) {
        customAlertColor = colorString.toThemeColorVariants(DEFAULT_ALERT_COLOR)
    }

    fun setDangerColor(colorString: String) {
        customDangerColor = colorString.toThemeColorVariants(DEFAULT_DANGER_COLOR)
    }

    fun setInfoColor(colorString: String) {
        customInfoColor = colorString.toThemeColorVariants(DEFAULT_INFO_COLOR)
    }

    companion object {
        const val DEFAULT_THEME_COLOR = "#346DF1"
        const val DEFAULT_FOREGROUND_COLOR = "#17191C"
        const val DEFAULT_BACKGROUND_COLOR = "#FFFFFF"
        const val DEFAULT_SUCCESS_COLOR = "#28CC7A"
        const val DEFAULT_ALERT_COLOR = "#FAB735"
        const val DEFAULT_DANGER_COLOR = "#E43458"
        const val DEFAULT_INFO_COLOR = "#42A5D7"

        /**
         * Built through the no-argument primary constructor, because Kotlin prefers the overload
         * that needs no default arguments. All its overrides stay null, so this shared instance
         * tracks the global configuration.
         */
        val defaultTheme: PTRTheme = PTRTheme()

        /**
         * Converted once, when the companion is initialized, from the constants alone. Unlike the
         * getters, these never reflect the configuration.
         */
        val defaultThemeColor: ColorVariant =
            DEFAULT_THEME_COLOR.toThemeColorVariants(DEFAULT_THEME_COLOR)
        val defaultForegroundColor: ColorVariant =
            DEFAULT_FOREGROUND_COLOR.toSurfaceColorVariants(DEFAULT_FOREGROUND_COLOR)
        val defaultBackgroundColor: ColorVariant =
            DEFAULT_BACKGROUND_COLOR.toSurfaceColorVariants(DEFAULT_BACKGROUND_COLOR)
        val defaultSuccessColor: ColorVariant =
            DEFAULT_SUCCESS_COLOR.toThemeColorVariants(DEFAULT_SUCCESS_COLOR)
        val defaultAlertColor: ColorVariant =
            DEFAULT_ALERT_COLOR.toThemeColorVariants(DEFAULT_ALERT_COLOR)
        val defaultDangerColor: ColorVariant =
            DEFAULT_DANGER_COLOR.toThemeColorVariants(DEFAULT_DANGER_COLOR)
        val defaultInfoColor: ColorVariant =
            DEFAULT_INFO_COLOR.toThemeColorVariants(DEFAULT_INFO_COLOR)
    }

    /**
     * Delegates to the primary constructor and then sets every override, including the ones left
     * at their defaults. Example: PTRTheme(themeColor = X) sets all seven overrides, so its
     * foregroundColor is the converted DEFAULT_FOREGROUND_COLOR even when the configuration names
     * another foreground.
     */
    constructor(
        themeColor: String = DEFAULT_THEME_COLOR,
        foregroundColor: String = DEFAULT_FOREGROUND_COLOR,
        backgroundColor: String = DEFAULT_BACKGROUND_COLOR,
        successColor: String = DEFAULT_SUCCESS_COLOR,
        alertColor: String = DEFAULT_ALERT_COLOR,
        dangerColor: String = DEFAULT_DANGER_COLOR,
        infoColor: String = DEFAULT_INFO_COLOR
    ) : this() {
        setThemeColor(themeColor)
        setForegroundColor(foregroundColor)
        setBackgroundColor(backgroundColor)
        setSuccessColor(successColor)
        setAlertColor(alertColor)
        setDangerColor(dangerColor)
        setInfoColor(infoColor)
    }
}
