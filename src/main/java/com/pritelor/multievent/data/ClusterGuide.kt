/*
 * Groups three ClusterEvent lists with untyped meta and app maps for Moshi-generated JSON mapping.
 */
package com.pritelor.multievent.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ClusterGuide(
  val featured: List<ClusterEvent>,
  val events: List<ClusterEvent>,
  val `private`: List<ClusterEvent>,
  val meta: Map<String, Any>,
  val app: Map<String, Any>
)
