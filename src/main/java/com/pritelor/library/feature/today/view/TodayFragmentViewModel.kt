/*
 * Holds the Today screen's state as three state flows (greeting, carousel cards and session rows),
 * each fed by its use case from init until the view model is cleared. Carousel items pass through
 * the carousel transformer, and session groups are flattened into schedule rows. Intents from the
 * fragment either post a navigation for a deep link or invoke an action.
 */
package com.pritelor.library.feature.today.view

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionRegistry
import com.pritelor.actions.integration.domain.ActionInvocationUseCase
import com.pritelor.actions.integration.domain.ActionsUseCase
import com.pritelor.library.feature.schedule.api.domain.model.TemporalScheduleItem
import com.pritelor.library.feature.schedule.domain.AuthUseCase
import com.pritelor.library.feature.schedule.view.ScheduleViewModelTransformer
import com.pritelor.library.feature.schedule.view.model.ScheduleViewModel
import com.pritelor.library.feature.today.domain.TodayCarouselUseCase
import com.pritelor.library.feature.today.domain.TodayGreeting
import com.pritelor.library.feature.today.domain.TodayGreetingUseCase
import com.pritelor.library.feature.today.domain.TodaySessionListUseCase
import com.selbero.azimov.pojo.Nav
import com.selbero.azimov.util.ReplaceInfoUtil
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach

/**
 * The Today screen: the greeting of the time of day, the carousel's cards and the session list's
 * rows, each kept up to date while the view model lives. A card's link opens through Nav; an
 * action is invoked and its results handed to the schedule's actions use case.
 */
open class TodayFragmentViewModel(
    protected val authUseCase: AuthUseCase,
    protected val greetingUseCase: TodayGreetingUseCase,
    protected val carouselUseCase: TodayCarouselUseCase,
    protected val carouselTransformer: CarouselViewModelTransformer,
    protected val sessionListUseCase: TodaySessionListUseCase,
    protected val sessionListTransformer: ScheduleViewModelTransformer,
    protected val actionRegistry: ActionRegistry,
    protected val actionInvocationUseCase: ActionInvocationUseCase,
    protected val actionsUseCase: () -> ActionsUseCase<TemporalScheduleItem>,
) : ViewModel() {

    /**
     * Null until the first greeting arrives, and until then the fragment shows no greeting text.
     */
    private val _greeting = MutableStateFlow<TodayGreeting?>(null)
    val greeting = _greeting.asStateFlow()

    private val _carousel = MutableStateFlow<List<CarouselCardVM>>(emptyList())
    val carousel = _carousel.asStateFlow()

    private val _sessions = MutableStateFlow<List<ScheduleViewModel>>(emptyList())
    val sessions = _sessions.asStateFlow()

    /**
     * All three sources are launched in viewModelScope, so they stop when the view model is
     * cleared.
     */
    init {
        // A failing source leaves its part of the screen as it was; the others go on.
        greetingUseCase.getGreeting()
            .onEach { _greeting.value = it }
            .catch { }
            .launchIn(viewModelScope)
        // catch ends its flow, so after an error that part of the screen stops updating for the
        // rest of the view model's life.
        carouselUseCase.getCarousel()
            .map { carouselTransformer.transform(it) }
            .onEach { _carousel.value = it }
            .catch { }
            .launchIn(viewModelScope)
        // Each group becomes one section row followed by its items' rows, and any item the
        // transformer maps to null is dropped. For example, {Today: [a, b], Tomorrow: [c]} gives
        // [Today, a, b, Tomorrow, c].
        sessionListUseCase.getSessions()
            .map { groups ->
                groups.flatMap { (group, items) ->
                    val section = sessionListTransformer.transformSection(group)
                    listOf(section) + items.mapNotNull { sessionListTransformer.transformItem(it, section) }
                }
            }
            .onEach { _sessions.value = it }
            .catch { }
            .launchIn(viewModelScope)
    }

    open fun onIntent(intent: TodayViewIntent) {
        when (intent) {
            is TodayViewIntent.DeepLink -> ReplaceInfoUtil.post(Nav(intent.uri))
            is TodayViewIntent.Action -> invokeAction(intent.action)
        }
    }

    /**
     * A use case is fetched from its provider on each call and subscribed as the receiver of the
     * invocation's results.
     */
    protected open fun invokeAction(action: ActionModel) {
        actionInvocationUseCase.invokeAction(action).subscribe(actionsUseCase())
    }
}
