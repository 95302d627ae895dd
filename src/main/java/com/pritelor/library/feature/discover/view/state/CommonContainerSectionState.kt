package com.pritelor.library.feature.discover.view.state

import androidx.compose.ui.graphics.Color
import com.pritelor.library.feature.discover.config.DiscoverConfig
import com.pritelor.library.feature.discover.semantics.DiscoverSemantics
import com.pritelor.library.feature.discover.util.parseColor
import com.pritelor.library.feature.discover.view.theme.DiscoverTheme

/**
 * The colours every Discover container shares: its title, subtitle and background.
 */
open class CommonContainerSectionState(theme: DiscoverTheme) {
    val containerTitleTextColor: Color = parseColor(theme.containerTitleTextColor)
    val containerSubtitleTextColor: Color = parseColor(theme.containerSubtitleTextColor)
    val containerBackgroundColor: Color = parseColor(theme.containerBackgroundColor)
}

/**
 * A container with nothing to show: its texts' and button's colours.
 */
open class EmptySectionState(theme: DiscoverTheme, val semantics: DiscoverSemantics) : CommonContainerSectionState(theme) {
    val emptyTitleTextColor: Color = parseColor(theme.emptyTitleTextColor)
    val emptySubtitleTextColor: Color = parseColor(theme.emptySubtitleTextColor)
    val emptyActionButtonTextColor: Color = parseColor(theme.emptyActionButtonTextColor)
    val emptyActionButtonBgColor: Color = parseColor(theme.emptyActionButtonBgColor)
}

/**
 * The quick-links container: the links' text colour and the overlay drawn over their images.
 */
open class QuickLinksSectionState(theme: DiscoverTheme, val config: DiscoverConfig) : CommonContainerSectionState(theme) {
    val quickLinksFontColor: Color = parseColor(theme.quickLinksFontColor)
    val quickLinksDarkOverlayColor: Color = parseColor(theme.quickLinksDarkOverlayColor)
}
