/*
 * Remembers a DiscoverScreenState keyed on onIntent and the two theme colors it reads, and builds
 * a new instance only when one of them differs. A caller that hands in a fresh lambda on each
 * recomposition therefore rebuilds the state each time.
 */
package com.pritelor.library.feature.discover.view.state

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.pritelor.library.feature.discover.view.model.DiscoverViewIntent
import com.pritelor.library.feature.discover.view.theme.DiscoverTheme

@Composable
internal fun rememberDiscoverScreenState(
    onIntent: (DiscoverViewIntent) -> Unit,
    theme: DiscoverTheme
): DiscoverScreenState {
    return remember(
        onIntent,
        theme.dateHeaderTextColor,
        theme.containerCloseButtonTintColor,
    ) {
        DiscoverScreenState(
            onIntent,
            theme.dateHeaderTextColor,
            theme.containerCloseButtonTintColor,
        )
    }
}
