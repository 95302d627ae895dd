/*
 * Converts a DefaultScheduleSessionItem into a DefaultScheduleSessionViewModel attached to the
 * given section, for use as a registered item transformer in ScheduleViewModelTransformer.
 */
package com.pritelor.library.feature.schedule.view

import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionType
import com.pritelor.library.feature.schedule.domain.model.DefaultScheduleSessionItem
import com.pritelor.library.feature.schedule.view.model.DefaultScheduleSessionViewModel
import com.pritelor.library.feature.schedule.view.model.ScheduleSectionViewModel
import com.pritelor.library.feature.schedule.view.model.TemporalItemViewModel

import kotlin.reflect.KClass

open class SessionViewModelTransformer : ScheduleItemViewModelTransformer<DefaultScheduleSessionItem, TemporalItemViewModel> {
    /**
     * This is the registry key, and lookups match the item's exact runtime class, so subclasses of
     * DefaultScheduleSessionItem are not routed to this transformer.
     */
    override val scheduleItemClass: KClass<DefaultScheduleSessionItem> = DefaultScheduleSessionItem::class


    /**
     * Fields are copied across one to one. reminderSet always starts false, and null actions or
     * extraData become empty maps, so the view model never holds null for either.
     */
    override fun transform(item: DefaultScheduleSessionItem, sectionViewModel: ScheduleSectionViewModel, actions: Map<ActionType, ActionModel>?): TemporalItemViewModel =
            DefaultScheduleSessionViewModel(
                    id = item.id,
                    title = item.name,
                    timeStart = item.timeStart,
                    timeStop = item.timeStop,
                    reminderSet = false,
                    venue = item.venue,
                    actions = actions ?: mapOf(),
                    section = sectionViewModel,
                    extraData = item.extraData ?: mapOf(),
                    pictureUrl = item.pictureUrl,
                    subtitle = item.subtitle,
                    timeDisplay = item.timeDisplay
            )
}
