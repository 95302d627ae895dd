package com.pritelor.mediastream.feature.domain.model

//
// Data for MediaStreamVenue metadata.
//
data class MediaStreamMetadata(val data: Map<String, MediaStreamVenueMetadata>)
