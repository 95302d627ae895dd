/*
 * Shows one temporal carousel card. Init wires the action row once to the shared recycler, a click
 * callback tagged as coming from the carousel, and a primary-action layout manager. onBind then
 * fills time, body and actions for each item and makes the card open its deep link.
 */
package com.pritelor.library.feature.today.view

import android.view.LayoutInflater
import android.view.ViewGroup
import com.pritelor.actions.integration.view.ActionViewRecycler
import com.pritelor.actions.integration.view.PrimaryActionLayoutManager
import com.pritelor.library.feature.schedule.actions.config.ActionLayoutConfig
import com.pritelor.library.feature.schedule.databinding.TodayCarouselTemporalBinding

class TemporalCarouselCardVH(
  parent: ViewGroup,
  private val actionViewRecycler: ActionViewRecycler,
  private val actionLayoutConfig: ActionLayoutConfig,
  private val onClick: (TodayViewIntent) -> Unit,
) : CarouselCardVH<TodayCarouselTemporalBinding, CarouselCardVM>(
  TodayCarouselTemporalBinding.inflate(LayoutInflater.from(parent.context), parent, false)
) {

  init {
    binding.actionRow.apply {
      recycler = actionViewRecycler
      actionOnClick = { action ->
        onClick(TodayViewIntent.Action(action, TodayViewIntent.ActionSource.Carousel))
      }
      layoutManager =
        PrimaryActionLayoutManager(
          actionLayoutConfig.primaryActions,
          emptySet()
        )
    }
  }

  override fun TodayCarouselTemporalBinding.onBind(item: CarouselCardVM) {
    // Other card types are left unbound, so this holder should only receive TemporalCarouselCardVM
    // items.
    if (item !is TemporalCarouselCardVM) return
    time.text = item.time.first
    time.contentDescription = item.time.second
    body.text = item.body
    // Null actions are passed on as an empty map.
    actionRow.setActions(item.actions ?: mapOf())
    root.setOnClickListener {
      // With no uri, tapping the card does nothing.
      if ((item as? TemporalCarouselCardVM)?.uri != null)
        onClick(TodayViewIntent.DeepLink(item.uri!!))
    }
  }
}
