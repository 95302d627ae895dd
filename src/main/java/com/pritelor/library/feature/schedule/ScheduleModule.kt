package com.pritelor.library.feature.schedule

import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.pritelor.actions.ActionComponent
import com.pritelor.actions.integration.view.ActionViewRecycler
import com.pritelor.core.AppComponent
import com.pritelor.core.ComponentBundle
import com.pritelor.core.LazyInitializer
import com.pritelor.core.Module
import com.pritelor.core.model.Product
import com.pritelor.library.feature.filters.FiltersAppComponent
import com.pritelor.library.feature.filters.view.FiltersScreenComponent
import com.pritelor.library.feature.recommendations.app.DefaultRecommendationsAppComponent
import com.pritelor.library.feature.recommendations.app.RecommendationsAppComponent
import com.pritelor.core.util.get
import com.pritelor.library.feature.schedule.view.widget.list.ScheduleAdapterCore
import com.pritelor.library.feature.sponsorship.SponsorshipAppComponent
import com.pritelor.mvi.view.MviListAdapter
import com.pritelor.screen.ScreenComponent
import com.pritelor.screen.search.results.SearchScreenComponent
import com.selbero.azimov.fragments.notes.view.model.GenericViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/**
 * The schedule feature: the schedule (`/events`), filtered sessions (`/sessions`) and filter screens, its data and use cases, the filters registry, sponsorship in lists and
 * the recommendations (matches) data layer.
 */
class ScheduleModule(
    private val context: Context,
    private val product: Product
) : Module {

    override val identifier: String = FEATURE_IDENTIFIER

    override val version: String = context.getString(R.string.library_schedule_version)

    override fun getAppComponents(): Array<ComponentBundle<out AppComponent>> = arrayOf(
        ComponentBundle(ScheduleAppComponent::class, DefaultScheduleAppComponent(product), ScheduleLazyInitializer()),
        ComponentBundle(FiltersAppComponent::class, FiltersAppComponent()),
        ComponentBundle(SponsorshipAppComponent::class, SponsorshipAppComponent()),
        ComponentBundle(RecommendationsAppComponent::class, DefaultRecommendationsAppComponent(context, product)),
    )

    override fun getScreenComponents(): Array<ComponentBundle<out ScreenComponent>> = arrayOf(
        ComponentBundle(ScheduleScreenComponent::class, ScheduleScreenComponent(product)),
        ComponentBundle(FiltersScreenComponent::class, FiltersScreenComponent(product)),
        ComponentBundle(SessionsScreenComponent::class, SessionsScreenComponent(product)),
    )

    /**
     * The list adapter of the core's schedule lists (the search results): [ScheduleAdapterCore] with
     * the filtered sessions' rows (day headers, sessions with their actions; a take-over action opens
     * in [activity]), diffing in the background while [activity] lives.
     */
    override fun getScheduleAdapterCore(activity: FragmentActivity): MviListAdapter<out GenericViewModel> {
        val actionComponent = product.get(ActionComponent::class)
        val appComponent = product.get(ScheduleAppComponent::class)
        return ScheduleAdapterCore(
            product.getScreenComponent(SessionsScreenComponent::class.java).viewHolderFactoryRegistry,
            appComponent.config,
            ActionViewRecycler(actionComponent.registry),
            CoroutineScope(activity.lifecycleScope.coroutineContext + Dispatchers.Default),
            actionComponent,
            appComponent.actionsUseCase,
            activity
        )
    }

    /**
     * Gives the search results screen the session search's view model (made by the schedule
     * screen component).
     */
    class ScheduleSearchLazyInitializer : LazyInitializer<SearchScreenComponent>() {
        override fun run(component: SearchScreenComponent) {
            component.viewModelFactory = object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>): T =
                    Product.getInstance().getScreenComponent(ScheduleScreenComponent::class.java)
                        .viewModelFactory.create(modelClass)
            }
        }
    }

    /**
     * Registers the schedule's filters once the schedule is first used (the filters registry is
     * then registered too).
     */
    class ScheduleLazyInitializer : LazyInitializer<ScheduleAppComponent>() {
        override fun run(component: ScheduleAppComponent) {
            component.registerFilters()
        }
    }

    companion object {
        private const val FEATURE_IDENTIFIER = "schedule"
    }
}
