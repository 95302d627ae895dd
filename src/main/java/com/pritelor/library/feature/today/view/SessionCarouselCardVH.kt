/*
 * Draws a session card of the Today carousel: its time as display text with separate spoken text,
 * its title and a row of actions. Tapping an action and tapping the card both reach onClick as
 * Today intents.
 */
package com.pritelor.library.feature.today.view

import android.view.LayoutInflater
import android.view.ViewGroup
import com.pritelor.actions.integration.view.ActionViewRecycler
import com.pritelor.actions.integration.view.PrimaryActionLayoutManager
import com.pritelor.library.feature.schedule.actions.config.ActionLayoutConfig
import com.pritelor.library.feature.schedule.databinding.TodayCarouselTemporalBinding

/**
 * A session card: its time, title and primary actions; a tap opens the session.
 */
class SessionCarouselCardVH(
    parent: ViewGroup,
    actionViewRecycler: ActionViewRecycler,
    actionLayoutConfig: ActionLayoutConfig,
    private val onClick: (TodayViewIntent) -> Unit,
) : CarouselCardVH<TodayCarouselTemporalBinding, SessionCarouselCardVM>(
    TodayCarouselTemporalBinding.inflate(LayoutInflater.from(parent.context), parent, false)
) {

    /**
     * Set once per holder rather than per bind: the recycler, the click handler and the layout
     * stay the same for every session the holder shows, and only the actions change in onBind.
     */
    init {
        binding.actionRow.apply {
            recycler = actionViewRecycler
            actionOnClick = { action ->
                onClick(TodayViewIntent.Action(action, TodayViewIntent.ActionSource.Carousel))
            }
            layoutManager = PrimaryActionLayoutManager(actionLayoutConfig.primaryActions, emptySet())
        }
    }

    override fun TodayCarouselTemporalBinding.onBind(item: SessionCarouselCardVM) {
        time.text = item.time.first
        time.contentDescription = item.time.second
        body.text = item.title
        actionRow.setActions(item.actions ?: mapOf())
        // A card without a uri ignores taps, but the listener is still replaced so a recycled card
        // never opens the previous session.
        root.setOnClickListener { item.uri?.let { onClick(TodayViewIntent.DeepLink(it)) } }
    }
}
