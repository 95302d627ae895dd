/*
 * Caches a QuickLinksSectionState across recompositions and rebuilds it only when one of the five
 * keyed theme colors or the config changes; other theme fields changing keep the old instance.
 */
package com.pritelor.library.feature.discover.view.state

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.pritelor.library.feature.discover.config.DiscoverConfig
import com.pritelor.library.feature.discover.view.theme.DiscoverTheme

@Composable
fun rememberQuickLinksSectionState(
    theme: DiscoverTheme,
    config: DiscoverConfig
) = remember(
    theme.quickLinksFontColor,
    theme.quickLinksDarkOverlayColor,
    theme.containerTitleTextColor,
    theme.containerSubtitleTextColor,
    theme.containerBackgroundColor,
    config
) {
    QuickLinksSectionState(theme, config)
}
