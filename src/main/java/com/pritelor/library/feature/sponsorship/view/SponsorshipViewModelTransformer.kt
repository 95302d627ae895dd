/*
 * Turns a SponsorshipItem from the schedule list into its banner row by copying its five fields
 * one to one.
 */
package com.pritelor.library.feature.sponsorship.view

import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionType
import com.pritelor.library.feature.schedule.view.ScheduleItemViewModelTransformer
import com.pritelor.library.feature.schedule.view.model.ScheduleSectionViewModel
import com.pritelor.library.feature.sponsorship.view.model.SponsorshipItem
import com.pritelor.library.feature.sponsorship.view.model.SponsorshipViewModel
import kotlin.reflect.KClass

open class SponsorshipViewModelTransformer : ScheduleItemViewModelTransformer<SponsorshipItem, SponsorshipViewModel> {
    /**
     * The item class this transformer is keyed to among the schedule item transformers.
     */
    override val scheduleItemClass: KClass<SponsorshipItem> = SponsorshipItem::class

    /**
     * sectionViewModel and actions are not read; the row depends only on the item's own fields.
     */
    override fun transform(
        item: SponsorshipItem,
        sectionViewModel: ScheduleSectionViewModel,
        actions: Map<ActionType, ActionModel>?
    ): SponsorshipViewModel = SponsorshipViewModel(item.id, item.day, item.pictureUrl, item.link, item.altText)
}
