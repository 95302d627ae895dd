package com.pritelor.library.feature.schedule

import android.content.Context
import com.pritelor.core.AppComponent
import com.pritelor.core.ComponentBundle
import com.pritelor.core.LazyInitializer
import com.pritelor.core.Module
import com.pritelor.core.model.Product
import com.pritelor.library.feature.filters.FiltersAppComponent
import com.pritelor.library.feature.filters.view.FiltersScreenComponent
import com.pritelor.library.feature.recommendations.app.DefaultRecommendationsAppComponent
import com.pritelor.library.feature.recommendations.app.RecommendationsAppComponent
import com.pritelor.library.feature.sponsorship.SponsorshipAppComponent
import com.pritelor.screen.ScreenComponent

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
