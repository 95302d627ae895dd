/*
 * Turns the welcome section's theme color ints into Compose colors and exposes the config's
 * transparency-layer flag. The text colors, the button colors and the flag are computed once at
 * construction. gradientColors rebuilds its two-color list on each call.
 * rememberWelcomeSectionState passes the six colors individually and rebuilds only when one of
 * them or the config changes.
 */
package com.pritelor.library.feature.discover.view.state

import androidx.annotation.ColorInt
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import com.pritelor.library.feature.discover.config.DiscoverConfig
import com.pritelor.library.feature.discover.util.parseColor
import com.pritelor.library.feature.discover.view.theme.DiscoverTheme

open class WelcomeSectionState(
    @ColorInt private val welcomeTitleTextColor: Int,
    @ColorInt private val welcomeSubtitleTextColor: Int,
    @ColorInt private val welcomeActionButtonTextColor: Int,
    @ColorInt private val welcomeActionButtonBgColor: Int,
    @ColorInt private val topOpacityColor: Int,
    @ColorInt private val bottomOpacityColor: Int,
    private val config: DiscoverConfig
) {
    val titleTextColor = welcomeTitleTextColor.parseColor()

    val subtitleTextColor = welcomeSubtitleTextColor.parseColor()

    val buttonTextColor = welcomeActionButtonTextColor.parseColor()

    val buttonBackgroundColor = welcomeActionButtonBgColor.parseColor()

    /**
     * Read once; a later change in what the config returns is seen only when a different config
     * rebuilds the state.
     */
    val transparencyLayerEnabled = config.transparencyLayerEnabled()

    /**
     * Example: with layerTopOpacityValue 0.3 and layerBottomOpacityValue 0.9, index 0 is the top
     * color at alpha 0.3 and index 1 is the bottom color at alpha 0.9, each keeping its own RGB.
     */
    fun gradientColors(): List<Color> {
        val topColor = topOpacityColor.parseColor()

        val bottomColor = bottomOpacityColor.parseColor()

        val layerTopOpacityValue = config.layerTopOpacityValue()
        val layerBottomOpacityValue = config.layerBottomOpacityValue()

        return listOf(topColor.copy(alpha = layerTopOpacityValue), bottomColor.copy(alpha = layerBottomOpacityValue))
    }

    fun parseHexColor(hexColor: String): Color = Color.parseColor(hexColor)
}

@Composable
fun rememberWelcomeSectionState(
    theme: DiscoverTheme,
    config: DiscoverConfig
) = remember(
    theme.welcomeTitleTextColor,
    theme.welcomeSubtitleTextColor,
    theme.welcomeActionButtonTextColor,
    theme.welcomeActionButtonBgColor,
    theme.topOpacityColor,
    theme.bottomOpacityColor,
    config
) {
    WelcomeSectionState(
        theme.welcomeTitleTextColor,
        theme.welcomeSubtitleTextColor,
        theme.welcomeActionButtonTextColor,
        theme.welcomeActionButtonBgColor,
        theme.topOpacityColor,
        theme.bottomOpacityColor,
        config
    )
}
