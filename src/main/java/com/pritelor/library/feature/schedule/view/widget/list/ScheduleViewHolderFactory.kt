/*
 * Defines what the registry needs from a row factory. A factory names the view model classes it
 * draws and builds a holder for them from the shared date formatter, action recycler, click
 * callback and a coroutine scope for background work.
 */
package com.pritelor.library.feature.schedule.view.widget.list

import android.view.ViewGroup
import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.integration.view.ActionViewRecycler
import com.pritelor.library.feature.schedule.view.model.ScheduleViewModel
import kotlinx.coroutines.CoroutineScope
import kotlin.reflect.KClass

/**
 * Makes the rows of the view models in [viewModelClasses].
 */
interface ScheduleViewHolderFactory {
    /**
     * Each class listed here maps to this factory's index as its view type in
     * ScheduleViewHolderFactoryRegistry.
     */
    val viewModelClasses: List<KClass<out ScheduleViewModel>>

    fun create(
        parent: ViewGroup,
        dateFormatter: ScheduleDateFormatter,
        actionViewRecycler: ActionViewRecycler,
        actionModelOnClick: ((ActionModel) -> Unit)?,
        backgroundScope: CoroutineScope
    ): ScheduleViewHolder<out ScheduleViewModel>
}
