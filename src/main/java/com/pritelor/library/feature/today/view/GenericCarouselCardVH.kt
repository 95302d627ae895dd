/*
 * Draws a carousel card with a header, a body and one button; the button and a tap anywhere on the
 * card both hand the card's intent to onClick.
 */
package com.pritelor.library.feature.today.view

import android.view.LayoutInflater
import android.view.ViewGroup
import com.pritelor.library.feature.schedule.databinding.TodayCarouselGenericBinding

class GenericCarouselCardVH(
    parent: ViewGroup,
    private val onClick: (TodayViewIntent) -> Unit,
) : CarouselCardVH<TodayCarouselGenericBinding, GenericCarouselCardVM>(
    TodayCarouselGenericBinding.inflate(LayoutInflater.from(parent.context), parent, false)
) {
    override fun TodayCarouselGenericBinding.onBind(item: GenericCarouselCardVM) {
        header.text = item.header
        body.text = item.body
        action.text = item.actionText
        // Both listeners are set again on every bind, so a recycled holder sends the newly bound
        // card's intent.
        action.setOnClickListener { onClick(item.intent) }
        root.setOnClickListener { onClick(item.intent) }
    }
}
