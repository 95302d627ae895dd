/*
 * Defines the two requests the view can send: an initial load and a refresh.
 */
package com.pritelor.mediastream.feature.view.model

sealed interface MediaStreamChannelsViewIntent {
    data object Load : MediaStreamChannelsViewIntent
    data object Refresh : MediaStreamChannelsViewIntent
}
