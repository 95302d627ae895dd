/*
 * Remembers an EmptySectionState built from theme and semantics. It is rebuilt only when one of
 * the listed empty-view colors, the container colors or the semantics object differs from the last
 * composition.
 */
package com.pritelor.library.feature.discover.view.state

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.pritelor.library.feature.discover.semantics.DiscoverSemantics
import com.pritelor.library.feature.discover.view.theme.DiscoverTheme

@Composable
internal fun rememberEmptySectionState(
    theme: DiscoverTheme,
    semantics: DiscoverSemantics
): EmptySectionState {
    return remember(
        theme.emptyTitleTextColor,
        theme.emptySubtitleTextColor,
        theme.emptyActionButtonTextColor,
        theme.emptyActionButtonBgColor,
        theme.containerTitleTextColor,
        theme.containerSubtitleTextColor,
        theme.containerBackgroundColor,
        semantics
    ) {
        EmptySectionState(theme, semantics)
    }
}
