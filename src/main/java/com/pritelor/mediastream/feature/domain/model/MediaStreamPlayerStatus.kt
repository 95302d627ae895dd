/*
 * Lists playback states; four ERROR values separate a generic error from headphone and network
 * causes.
 */
package com.pritelor.mediastream.feature.domain.model

//
// Playback status of the MediaStreamPlayer.
//
enum class MediaStreamPlayerStatus {
  NONE,
  CONNECTING,
  LOADING,
  PLAYING,
  PAUSED,
  ERROR,
  ERROR_HEADPHONES_REQUIRED,
  ERROR_WIRELESS_HEADPHONES_NOT_SUPPORTED,
  ERROR_NETWORK
}
