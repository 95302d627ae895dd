/*
 * Draws one schedule item in the sessions section by picking a composable factory from the item's
 * runtime class and passing it the section state's formatter, action recycler and the caller's
 * callbacks. A divider in the section's divider color can follow the item.
 */
package com.pritelor.library.feature.discover.view.sections.sessions

import androidx.compose.foundation.background
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import com.pritelor.actions.api.ActionModel
import com.pritelor.library.feature.discover.analytics.SessionTrack
import com.pritelor.library.feature.discover.view.state.SessionsSectionState
import com.pritelor.library.feature.schedule.R
import com.pritelor.library.feature.schedule.view.model.ScheduleViewModel
import com.selbero.azimov.pojo.Nav

@Composable
fun SessionContent(
    scheduleItem: ScheduleViewModel,
    sessionsSectionState: SessionsSectionState,
    onItemClick: (Nav) -> Unit,
    actionModelOnClick: (ActionModel) -> Unit,
    onTrack: (SessionTrack) -> Unit,
    showDivider: Boolean,
    color: Color,
    modifier: Modifier = Modifier,
    highlighted: Boolean = false,
) {
    // Lookup is two-step: the concrete class of scheduleItem, not its declared ScheduleViewModel
    // type, gives a view type, and that view type gives the factory, so each subclass can render
    // with its own composable.
    val factoryRegistry = sessionsSectionState.composableFactoryRegistry
        factoryRegistry.getFactory(factoryRegistry.getViewType(scheduleItem::class))
            .create(
                model = scheduleItem,
                scheduleDateFormatter = sessionsSectionState.scheduleDateFormatter,
                actionViewRecycler = sessionsSectionState.actionViewRecycler,
                highlighted = highlighted,
                actionModelOnClick = actionModelOnClick,
                onItemClick = onItemClick,
                onTrack = onTrack,
                modifier = modifier.background(color = color)
            )
    // The divider gets the caller's modifier without the background, so any size or padding in it
    // applies to both the item and the divider.
    if (showDivider) {
        Divider(
            modifier = modifier,
            color = sessionsSectionState.sessionsDividerColor,
            thickness = dimensionResource(id = R.dimen.discover_session_bottom_divider_height)
        )
    }
}
