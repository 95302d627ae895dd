/*
 * Models the details screen as one of four states, and only Success carries data: a venue paired
 * with an item, plus captions that start as Uninitialized.
 */
package com.pritelor.mediastream.feature.view.model

import com.pritelor.mediastream.feature.domain.model.MediaStreamCaptionsData
import com.pritelor.mediastream.feature.domain.model.MediaStreamItem
import com.pritelor.mediastream.feature.domain.model.MediaStreamVenue

public sealed interface MediaStreamDetailsUiState {
    public object Uninitialized : MediaStreamDetailsUiState

    public object Loading : MediaStreamDetailsUiState

    /**
     * Captions have a default, so a Success can be built without them.
     */
    public data class Success(
        val venue: MediaStreamVenue,
        val item: MediaStreamItem,
        val captions: MediaStreamCaptionsData = MediaStreamCaptionsData.Uninitialized,
    ) : MediaStreamDetailsUiState

    public object Error : MediaStreamDetailsUiState
}
