/*
 * Maps schedule domain items to list row view models, with one transformer per item class. Each
 * transformer names the class it accepts through scheduleItemClass. Gap items become gap rows,
 * while private and locked session items share one mapping into session rows. Session rows carry
 * the section header and the action map; gap rows drop both.
 */
package com.pritelor.library.feature.schedule.view

import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionType
import com.pritelor.library.feature.schedule.api.domain.model.ScheduleItem
import com.pritelor.library.feature.schedule.domain.model.DefaultScheduleGapItem
import com.pritelor.library.feature.schedule.domain.model.DefaultScheduleLockedSessionItem
import com.pritelor.library.feature.schedule.domain.model.DefaultSchedulePrivateSessionItem
import com.pritelor.library.feature.schedule.domain.model.ScheduleSessionItem
import com.pritelor.library.feature.schedule.view.model.DefaultScheduleGapViewModel
import com.pritelor.library.feature.schedule.view.model.DefaultScheduleSessionViewModel
import com.pritelor.library.feature.schedule.view.model.ScheduleSectionViewModel
import com.pritelor.library.feature.schedule.view.model.ScheduleViewModel
import com.pritelor.library.feature.schedule.view.model.TemporalItemViewModel
import kotlin.reflect.KClass

/**
 * Turns one kind of schedule item (by its class) into its row view model.
 */
interface ScheduleItemViewModelTransformer<I : ScheduleItem, V : ScheduleViewModel> {
    /**
     * The exact item class this transformer takes. transform is typed on it, so an item of any
     * other class must not be passed.
     */
    val scheduleItemClass: KClass<I>

    /**
     * actions may be null; the session transformers turn null into an empty map.
     */
    fun transform(item: I, sectionViewModel: ScheduleSectionViewModel, actions: Map<ActionType, ActionModel>?): V
}

/**
 * Copies the gap's id, name, day, times and session count. The section and actions are ignored, so
 * a gap row has no header link and no actions.
 */
open class GapViewModelTransformer : ScheduleItemViewModelTransformer<DefaultScheduleGapItem, TemporalItemViewModel> {
    override val scheduleItemClass: KClass<DefaultScheduleGapItem> = DefaultScheduleGapItem::class

    override fun transform(
        item: DefaultScheduleGapItem,
        sectionViewModel: ScheduleSectionViewModel,
        actions: Map<ActionType, ActionModel>?
    ): TemporalItemViewModel = DefaultScheduleGapViewModel(
        id = item.id,
        name = item.name,
        day = item.day,
        timeStart = item.timeStart,
        timeStop = item.timeStop,
        sessionCount = item.sessionCount,
    )
}

/** Private and locked sessions are shown as session rows. */
private fun ScheduleSessionItem.toSessionViewModel(
    sectionViewModel: ScheduleSectionViewModel,
    actions: Map<ActionType, ActionModel>?
) = DefaultScheduleSessionViewModel(
    id = id,
    title = name,
    timeStart = timeStart,
    timeStop = timeStop,
    reminderSet = false,
    venue = venue,
    actions = actions ?: mapOf(),
    section = sectionViewModel,
    extraData = extraData ?: mapOf(),
    pictureUrl = pictureUrl,
    subtitle = subtitle,
    timeDisplay = timeDisplay,
)

/**
 * Private and locked sessions produce the same DefaultScheduleSessionViewModel. reminderSet is
 * always false, and null actions or extra data become empty maps. The row takes its day from its
 * section when the section has one, otherwise from timeStart.
 */
open class PrivateSessionViewModelTransformer :
    ScheduleItemViewModelTransformer<DefaultSchedulePrivateSessionItem, TemporalItemViewModel> {
    override val scheduleItemClass: KClass<DefaultSchedulePrivateSessionItem> = DefaultSchedulePrivateSessionItem::class

    override fun transform(
        item: DefaultSchedulePrivateSessionItem,
        sectionViewModel: ScheduleSectionViewModel,
        actions: Map<ActionType, ActionModel>?
    ): TemporalItemViewModel = item.toSessionViewModel(sectionViewModel, actions)
}

/**
 * Same mapping as the private transformer. Nothing in the resulting row marks the session as
 * locked, so showing it differently needs an override of transform.
 */
open class LockedSessionViewModelTransformer :
    ScheduleItemViewModelTransformer<DefaultScheduleLockedSessionItem, TemporalItemViewModel> {
    override val scheduleItemClass: KClass<DefaultScheduleLockedSessionItem> = DefaultScheduleLockedSessionItem::class

    override fun transform(
        item: DefaultScheduleLockedSessionItem,
        sectionViewModel: ScheduleSectionViewModel,
        actions: Map<ActionType, ActionModel>?
    ): TemporalItemViewModel = item.toSessionViewModel(sectionViewModel, actions)
}
