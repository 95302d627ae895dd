/*
 * Defines a details-screen state that adds nothing to MediaStreamScreenState, and a composable
 * that creates and remembers one instance of it.
 */
package com.pritelor.mediastream.feature.view.model

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.pritelor.analytics2.domain.TrackEvent
import com.pritelor.mediastream.feature.semantics.MediaStreamSemantics
import com.pritelor.mediastream.feature.service.MediaStreamServiceProvider
import com.pritelor.mediastream.feature.view.theme.MediaStreamTheme

open class MediaStreamDetailsScreenState(
  theme: MediaStreamTheme,
  semantics: MediaStreamSemantics,
  serviceProvider: MediaStreamServiceProvider,
  onTrack: (TrackEvent) -> Unit,
) : MediaStreamScreenState(
  theme = theme,
  semantics = semantics,
  serviceProvider = serviceProvider,
  onTrack = onTrack
)

/**
 * remember has no keys, so the instance is built once for this composition slot; later changes to
 * theme, semantics, serviceProvider or onTrack are not picked up.
 */
@Composable
public fun rememberMediaStreamDetailsScreenState(
    theme: MediaStreamTheme,
    semantics: MediaStreamSemantics,
    serviceProvider: MediaStreamServiceProvider,
    onTrack: (TrackEvent) -> Unit,
): MediaStreamDetailsScreenState = remember {
    MediaStreamDetailsScreenState(
        theme,
        semantics,
        serviceProvider,
        onTrack,
    )
}
