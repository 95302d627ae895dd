/*
 * Data bound by TemporalCarouselCardVH: the time text paired with its content description, the
 * body, optional actions and an optional deep-link uri.
 */
package com.pritelor.library.feature.today.view

import android.net.Uri
import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionType
import com.pritelor.core.model.ObjectIdentifier

data class TemporalCarouselCardVM(
  override val id: ObjectIdentifier,
  val time: Pair<String, String>,
  val body: String,
  val actions: Map<ActionType, ActionModel>?,
  val uri: Uri? = null,
) : CarouselCardVM
