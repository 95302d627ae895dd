package com.pritelor.mediastream.feature.view.model

import com.pritelor.analytics2.domain.TrackEvent
import com.pritelor.mediastream.feature.semantics.MediaStreamSemantics
import com.pritelor.mediastream.feature.service.MediaStreamServiceProvider
import com.pritelor.mediastream.feature.view.theme.MediaStreamTheme

/**
 * Adds no members of its own; theme, semantics, service provider and tracking callback are passed
 * unchanged to MediaStreamScreenState.
 */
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
