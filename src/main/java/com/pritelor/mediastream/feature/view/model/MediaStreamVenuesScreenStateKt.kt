/*
 * Provides the composable factory for the venues state. JvmName fixes the Java class name of this
 * file's top-level function.
 */
@file:JvmName("MediaStreamVenuesScreenStateKt")

package com.pritelor.mediastream.feature.view.model

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.pritelor.analytics2.domain.TrackEvent
import com.pritelor.mediastream.feature.semantics.MediaStreamSemantics
import com.pritelor.mediastream.feature.service.MediaStreamServiceProvider
import com.pritelor.mediastream.feature.view.theme.MediaStreamTheme

@Composable
fun rememberMediaStreamVenuesScreenState(
    theme: MediaStreamTheme,
    semantics: MediaStreamSemantics,
    serviceProvider: MediaStreamServiceProvider,
    onTrack: (TrackEvent) -> Unit,
): MediaStreamVenuesScreenState {
    // remember has no keys, so the state is built once per composition position. Later changes to
    // theme, semantics, serviceProvider or onTrack are not picked up.
    return remember {
        MediaStreamVenuesScreenState(
            theme = theme,
            semantics = semantics,
            serviceProvider = serviceProvider,
            onTrack = onTrack
        )
    }
}
