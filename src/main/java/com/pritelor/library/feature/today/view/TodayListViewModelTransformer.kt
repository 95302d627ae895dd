/*
 * Adapts the schedule's view-model conversion for the Today list by overriding two hooks of
 * ScheduleViewModelTransformer. Every case these hooks do not handle goes to the wrapped
 * scheduleTransformer, not to this class's own inherited implementation. The semantics and config
 * are passed only to the superclass.
 */
package com.pritelor.library.feature.today.view

import com.pritelor.library.feature.schedule.api.domain.model.ScheduleItem
import com.pritelor.library.feature.schedule.api.domain.model.SessionGroup
import com.pritelor.library.feature.schedule.config.ScheduleConfig
import com.pritelor.library.feature.schedule.semantics.ScheduleSemantics
import com.pritelor.library.feature.schedule.view.ScheduleViewModelTransformer
import com.pritelor.library.feature.schedule.view.model.DaySectionViewModel
import com.pritelor.library.feature.schedule.view.model.ScheduleSectionViewModel
import com.pritelor.library.feature.schedule.view.model.ScheduleViewModel
import com.pritelor.library.feature.today.domain.TodaySessionListEmpty
import com.pritelor.library.feature.today.domain.TodaySessionListGroup

/**
 * The Today session list's sections and rows by the schedule's rules ([scheduleTransformer]): a
 * [TodaySessionListGroup] is headed by its day; the placeholder of an empty list has no row of its
 * own.
 */
open class TodayListViewModelTransformer(
    protected val scheduleTransformer: ScheduleViewModelTransformer,
    semantics: ScheduleSemantics,
    config: ScheduleConfig,
) : ScheduleViewModelTransformer(semantics, config) {

    /**
     * A TodaySessionListGroup becomes a DaySectionViewModel of its day. Any other group is built
     * by scheduleTransformer, so its section follows that instance's rules.
     */
    override fun transformSection(sessionGroup: SessionGroup): ScheduleSectionViewModel =
        if (sessionGroup is TodaySessionListGroup) DaySectionViewModel(sessionGroup.day)
        else scheduleTransformer.transformSection(sessionGroup)

    /**
     * A null result means no view model is made for this item. Every item other than
     * TodaySessionListEmpty is built by scheduleTransformer with the section it is given.
     */
    override fun transformItem(scheduleItem: ScheduleItem, sectionViewModel: ScheduleSectionViewModel): ScheduleViewModel? =
        if (scheduleItem is TodaySessionListEmpty) null
        else scheduleTransformer.transformItem(scheduleItem, sectionViewModel)
}
