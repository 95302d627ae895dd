package com.pritelor.mediastream.feature.domain.model

//
// State of the MediaStreamPlayer.
//
data class MediaStreamPlayerState(
  var status: MediaStreamPlayerStatus = MediaStreamPlayerStatus.NONE,
  var details: String = "",
  var imageUrl: String? = null,
  var currentVenue: MediaStreamVenue? = null,
  var currentItem: MediaStreamItem? = null,
  var currentChannel: MediaStreamChannel? = null,
  var items: MediaStreamItemsData = MediaStreamItemsData.Uninitialized,
  var captions: MediaStreamCaptionsData = MediaStreamCaptionsData.Uninitialized
)
