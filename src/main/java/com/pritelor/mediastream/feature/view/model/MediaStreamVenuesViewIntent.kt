/*
 * Load, the only intent, makes the view model fetch venues.
 */
package com.pritelor.mediastream.feature.view.model

sealed interface MediaStreamVenuesViewIntent {
    object Load : MediaStreamVenuesViewIntent
}
