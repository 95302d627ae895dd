/*
 * Mutable holder for one channel, including its sort position and caption flag.
 */
package com.pritelor.mediastream.feature.data.model

data class MediaStreamChannelDTO(
  var id: String,
  var title: String,
  var sortOrder: Int,
  var hasCaptions : Boolean
)
