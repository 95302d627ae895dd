/*
 * Creates session row holders for DefaultScheduleSessionViewModel items, the one class it lists in
 * viewModelClasses. The semantics, theme and action config provider come from its own constructor,
 * while the formatter, action recycler, click callback and scope come from each create call.
 */
package com.pritelor.library.feature.schedule.view.widget.list

import android.view.LayoutInflater
import android.view.ViewGroup

import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.integration.view.ActionViewRecycler
import com.pritelor.library.feature.schedule.R
import com.pritelor.library.feature.schedule.actions.config.ActionConfigProvider
import com.pritelor.library.feature.schedule.semantics.ScheduleSemantics
import com.pritelor.library.feature.schedule.view.model.DefaultScheduleSessionViewModel
import com.pritelor.library.feature.schedule.view.model.ScheduleViewModel
import com.pritelor.library.feature.schedule.view.theme.ScheduleTheme

import kotlinx.coroutines.CoroutineScope
import kotlin.reflect.KClass

internal class SessionViewHolderFactory(
        private val semantics: ScheduleSemantics,
        private val theme: ScheduleTheme,
        private val actionConfigProvider: ActionConfigProvider
) : ScheduleViewHolderFactory {

    override val viewModelClasses: List<KClass<DefaultScheduleSessionViewModel>> = listOf(
            DefaultScheduleSessionViewModel::class
    )

    /**
     * The row is inflated against the parent without attaching it, so the parent's layout params
     * apply and the list attaches it later. actionLayoutConfig is read on each call, so a holder
     * gets whatever config the provider returns when it is created.
     */
    override fun create(
            parent: ViewGroup,
            dateFormatter: ScheduleDateFormatter,
            actionViewRecycler: ActionViewRecycler,
            actionModelOnClick: ((ActionModel) -> Unit)?,
            backgroundScope: CoroutineScope
    ): ScheduleViewHolder<out ScheduleViewModel> = SessionViewHolder(
            itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.schedule_v2_session_row, parent, false),
            dateFormatter = dateFormatter,
            actionViewRecycler = actionViewRecycler,
            actionModelOnClick = actionModelOnClick,
            backgroundScope = backgroundScope,
            semantics = semantics,
            theme = theme,
            actionLayoutConfig = actionConfigProvider.actionLayoutConfig
    )
}
