/*
 * Mutable channel record holding an id, title, sort position, selection flag and captions flag.
 */
package com.pritelor.mediastream.feature.domain.model

data class MediaStreamChannel(
    var id: String,
    var title: String,
    var sortOrder: Int,
    var selected: Boolean,
    var hasCaptions: Boolean
)
