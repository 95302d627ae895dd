/*
 * Renders a discover list entry for default schedule session models as a SessionItem composable.
 * Semantics, theme and the action config provider are fixed at construction. Formatter, recycler,
 * callbacks and modifier come in on each create call. viewModelClasses tells callers which model
 * class this factory handles, and create relies on that to cast the model.
 */
package com.pritelor.library.feature.discover.util

import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier

import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.integration.view.ActionViewRecycler
import com.pritelor.library.feature.discover.analytics.SessionTrack
import com.pritelor.library.feature.discover.view.sections.sessions.SessionItem
import com.pritelor.library.feature.schedule.actions.config.ActionConfigProvider
import com.pritelor.library.feature.schedule.semantics.ScheduleSemantics
import com.pritelor.library.feature.schedule.view.model.DefaultScheduleSessionViewModel
import com.pritelor.library.feature.schedule.view.model.ScheduleSessionViewModel
import com.pritelor.library.feature.schedule.view.model.ScheduleViewModel
import com.pritelor.library.feature.schedule.view.theme.ScheduleTheme
import com.pritelor.library.feature.schedule.view.widget.list.ScheduleDateFormatter
import com.selbero.azimov.pojo.Nav

import kotlin.reflect.KClass

/**
 * Creates the composable for [ScheduleSessionViewModel] items.
 */
class SessionComposableFactory(
    private val semantics: ScheduleSemantics,
    private val theme: ScheduleTheme,
    private val actionConfigProvider: ActionConfigProvider
) : DiscoverComposableFactory {

    /**
     * Only DefaultScheduleSessionViewModel is listed, so callers should route just that model
     * class here; create depends on this for its cast.
     */
    override val viewModelClasses: List<KClass<DefaultScheduleSessionViewModel>> =
        listOf(DefaultScheduleSessionViewModel::class)

    @Composable
    override fun create(
        model: ScheduleViewModel,
        scheduleDateFormatter: ScheduleDateFormatter,
        actionViewRecycler: ActionViewRecycler,
        highlighted: Boolean,
        actionModelOnClick: (ActionModel) -> Unit,
        onItemClick: (Nav) -> Unit,
        onTrack: (SessionTrack) -> Unit,
        modifier: Modifier,
    ) {
        // This unchecked cast throws ClassCastException if a model that does not implement
        // ScheduleSessionViewModel reaches this factory.
        val sessionModel = model as ScheduleSessionViewModel
        // The provider is read on every composition, so each recomposition picks up its current
        // layout config.
        val actionLayoutConfig = actionConfigProvider.actionLayoutConfig
        // The scope is kept across recompositions and cancelled when this item leaves the
        // composition, so work launched through backgroundScope ends with it.
        val coroutineScope = rememberCoroutineScope()
        SessionItem(
            modifier = modifier,
            item = sessionModel,
            actionViewRecycler = actionViewRecycler,
            actionModelOnClick = actionModelOnClick,
            actionLayoutConfig = actionLayoutConfig,
            dateFormatter = scheduleDateFormatter,
            semantics = semantics,
            theme = theme,
            onItemClick = onItemClick,
            onTrack = onTrack,
            backgroundScope = coroutineScope
        )
    }
}
