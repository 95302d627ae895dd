/*
 * Gives the items screen its own open state type that adds nothing to MediaStreamScreenState and
 * passes all four arguments straight to it, while the composable helper keeps one instance across
 * recompositions.
 */
package com.pritelor.mediastream.feature.view.model

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.pritelor.analytics2.domain.TrackEvent
import com.pritelor.mediastream.feature.semantics.MediaStreamSemantics
import com.pritelor.mediastream.feature.service.MediaStreamServiceProvider
import com.pritelor.mediastream.feature.view.theme.MediaStreamTheme

public open class MediaStreamItemsScreenState(
    theme: MediaStreamTheme,
    semantics: MediaStreamSemantics,
    serviceProvider: MediaStreamServiceProvider,
    onTrack: (TrackEvent) -> Unit,
) : MediaStreamScreenState(theme, semantics, serviceProvider, onTrack)

@Composable
public fun rememberMediaStreamItemsScreenState(
    theme: MediaStreamTheme,
    semantics: MediaStreamSemantics,
    serviceProvider: MediaStreamServiceProvider,
    onTrack: (TrackEvent) -> Unit,
): MediaStreamItemsScreenState = remember {
    /**
     * remember has no keys, so later changes to theme, semantics, provider or onTrack do not
     * rebuild this state and the first values stay.
     */
    MediaStreamItemsScreenState(
        theme,
        semantics,
        serviceProvider,
        onTrack,
    )
}
