package com.pritelor.mediastream.feature.domain.model

//
// Media stream items, or Uninitialized before any are set.
//
sealed class MediaStreamItemsData {

  /**
   * An empty list still counts as Data, which is different from Uninitialized.
   */
  data class Data(val value: List<MediaStreamItem>) : MediaStreamItemsData()

  object Uninitialized : MediaStreamItemsData()
}
