/*
 * Items view requests: data-free Refresh, or Load with a nullable venue id.
 */
package com.pritelor.mediastream.feature.view.model

public sealed interface MediaStreamItemsViewIntent {
    public object Refresh : MediaStreamItemsViewIntent

    public data class Load(
        val venueId: String?,
    ) : MediaStreamItemsViewIntent
}
