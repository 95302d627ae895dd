/*
 * Builds a PointrMapVenueSessionsView for a given activity and coroutine scope from dependencies
 * the factory holds. The create method makes an ActionInvocationProcessor over the session use
 * case's actionsUseCase and passes its invokeAction as the click handler for action models.
 * Schedule rendering comes from the ScheduleScreenComponent's view holder registry and view model
 * transformer.
 */
package com.pritelor.pointr.presentation

import androidx.activity.ComponentActivity
import androidx.fragment.app.FragmentActivity

import com.pritelor.actions.ActionComponent
import com.pritelor.actions.integration.view.ActionInvocationProcessor
import com.pritelor.library.feature.schedule.ScheduleScreenComponent
import com.pritelor.library.feature.schedule.view.widget.list.ScheduleDateFormatter
import com.pritelor.pointr.config.PointrConfig
import com.pritelor.pointr.domain.GetSessionUseCase
import com.pritelor.pointr.presentation.theme.PointrTheme

import io.reactivex.rxjava3.core.Observer

import kotlinx.coroutines.CoroutineScope

/**
 * Every view built by create shares these constructor dependencies; only the activity and scope
 * vary per call.
 */
class PointrMapVenueSessionsViewFactory(val config: PointrConfig,
                                        val theme: PointrTheme,
                                        val dateFormatter: ScheduleDateFormatter,
                                        val scheduleScreenComponent: ScheduleScreenComponent,
                                        val actionComponent: ActionComponent,
                                        val getSessionUseCase: GetSessionUseCase) {

    /**
     * Builds a fresh processor and view on each call; the processor's lambda returns the same
     * activity passed here.
     */
    fun create(lifecycleScope: CoroutineScope, activity: FragmentActivity): PointrMapVenueSessionsView {
        // Silences the warning for casting actionsUseCase to Observer<Any>, which generics erasure
        // leaves unchecked at runtime.
        @Suppress("UNCHECKED_CAST")
        val invocationProcessor = ActionInvocationProcessor(
            actionComponent,
            getSessionUseCase.actionsUseCase as Observer<Any>) { activity as ComponentActivity }

        // Action model clicks go to invocationProcessor through the bound invokeAction reference.
        return PointrMapVenueSessionsView(
            fragmentActivity = activity,
            config = config,
            theme = theme,
            dateFormatter = dateFormatter,
            scheduleViewHolderFactoryRegistry = scheduleScreenComponent.viewHolderFactoryRegistry,
            scheduleViewModelTransformer = scheduleScreenComponent.viewModelTransformer,
            actionRegistry = actionComponent.registry,
            getSessionUseCase = getSessionUseCase,
            actionModelOnClick = invocationProcessor::invokeAction,
            lifecycleScope = lifecycleScope
        )
    }
}
