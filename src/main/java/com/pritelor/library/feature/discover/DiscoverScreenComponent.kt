/*
 * Registers the discover screen with the navigation layer and builds its dependency graph on
 * demand. Most collaborators are lazy, open properties resolved from the product: the discover and
 * schedule app components, the schedule screen component, the analytics tracker and the composable
 * factory registries. Subclasses can swap each one, and nothing is looked up until first use. The
 * view-model factory pulls from all of these to assemble DiscoverViewModel. Fragment, date
 * formatter and theme are getters, so each read produces a fresh object.
 */
package com.pritelor.library.feature.discover

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.pritelor.actions.ActionComponent
import com.pritelor.analytics2.AnalyticsComponent
import com.pritelor.analytics2.domain.AnalyticsTrackUseCase
import com.pritelor.core.model.Product
import com.pritelor.core.navigation.view.viewholder.MenuItemInflater
import com.pritelor.core.navigation.view.viewholder.StandardMenuItemVH
import com.pritelor.core.user.UserManager
import com.pritelor.core.util.get
import com.pritelor.library.feature.discover.domain.usecase.attendeejourney.CollectActivityStatusUpdatesUseCase
import com.pritelor.library.feature.discover.domain.usecase.attendeejourney.DiscoverContainerFilterAttendeeJourneyActivities
import com.pritelor.library.feature.discover.util.DiscoverComposableFactoryRegistry
import com.pritelor.library.feature.discover.util.DiscoverEntityComposableFactoryRegistry
import com.pritelor.library.feature.discover.util.EntityComposableFactory
import com.pritelor.library.feature.discover.util.SessionComposableFactory
import com.pritelor.library.feature.discover.view.DiscoverFragment
import com.pritelor.library.feature.discover.view.DiscoverViewModelTransformer
import com.pritelor.library.feature.discover.view.model.DiscoverViewModel
import com.pritelor.library.feature.discover.view.theme.DefaultDiscoverTheme
import com.pritelor.library.feature.discover.view.theme.DiscoverTheme
import com.pritelor.library.feature.schedule.ScheduleAppComponent
import com.pritelor.library.feature.schedule.ScheduleScreenComponent
import com.pritelor.library.feature.schedule.config.ScheduleConfig
import com.pritelor.library.feature.schedule.view.widget.list.ScheduleDateFormatter
import com.pritelor.screen.ScreenComponent

open class DiscoverScreenComponent(open val context: Context, open val product: Product) :
  ScreenComponent {

  /**
   * The Kotlin lazy default is synchronized, so the product lookup runs at most once per component
   * instance, on first access.
   */
  open val appComponent: DiscoverAppComponent by lazy {
    product.getAppComponent<DiscoverAppComponent>(DiscoverAppComponent::class.java)
  }

  open val scheduleAppComponent: ScheduleAppComponent by lazy {
    product.getAppComponent<ScheduleAppComponent>(ScheduleAppComponent::class.java)
  }

  open val scheduleScreenComponent: ScheduleScreenComponent by lazy {
    product.getScreenComponent<ScheduleScreenComponent>(ScheduleScreenComponent::class.java)
  }

  /**
   * Comes from the schedule screen component's own app component, not from scheduleAppComponent.
   * DiscoverMoreScreenComponent passes appComponent.config, a DiscoverConfig, rather than this.
   */
  open val config: ScheduleConfig by lazy {
    scheduleScreenComponent.appComponent.config
  }

  /**
   * Wraps the schedule screen's transformer, so the schedule screen component is resolved the
   * first time this is read.
   */
  open val viewModelTransformer: DiscoverViewModelTransformer by lazy {
    DiscoverViewModelTransformer(scheduleScreenComponent.viewModelTransformer)
  }

  /**
   * Adds nothing beyond the ScreenComponent default. A subclass overriding it should keep the
   * super call.
   */
  override fun init() {
    super.init()
  }

  // A new formatter is created on every access.
  open val scheduleDateFormatter: ScheduleDateFormatter
    get() = ScheduleDateFormatter(
        context,
        scheduleAppComponent.config.defaultTimeZone()
    )

  /**
   * Starts with a single session factory built from schedule semantics, the schedule screen theme
   * and the action config provider. Further factories can be registered on the returned registry.
   */
  open val composableFactoryRegistry: DiscoverComposableFactoryRegistry by lazy {
    DiscoverComposableFactoryRegistry().apply {
      register(
        SessionComposableFactory(
          scheduleAppComponent.semantics,
          scheduleScreenComponent.theme,
          scheduleAppComponent.actionConfigProvider
        )
      )
    }
  }

  /**
   * Holds a single EntityComposableFactory, registered when the registry is first read.
   */
  open val composableEntityFactoryRegistry: DiscoverEntityComposableFactoryRegistry by lazy {
    DiscoverEntityComposableFactoryRegistry().apply {
      register(EntityComposableFactory())
    }
  }

  /**
   * The AnalyticsComponent is fetched only on first read and reused afterwards.
   */
  open val analyticsTrackUseCase: AnalyticsTrackUseCase by lazy {
    val component = product.get(AnalyticsComponent::class)
    component.analyticsTrackUseCase
  }

  override val menuItem: MenuItemInflater get() {
    return StandardMenuItemVH
  }

  /**
   * Each read creates a new DiscoverFragment instead of reusing one.
   */
  override val fragment: Fragment get() {
    return DiscoverFragment()
  }

  override val path: String get() {
    return DISCOVER_DEEPLINK
  }

  /**
   * Open so a subclass can return its own factory, as DiscoverMoreScreenComponent does. Any class
   * other than DiscoverViewModel is rejected with IllegalArgumentException.
   */
  open fun getViewModelFactory(): ViewModelProvider.Factory {
    return object : ViewModelProvider.Factory {
      override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass != DiscoverViewModel::class.java) {
          throw IllegalArgumentException("Unknown ViewModel $modelClass")
        }
        // ActionComponent and UserManager are resolved from the product on every create call.
        val actionComponent = product.get(ActionComponent::class)
        val userManager = product.get(UserManager::class)

        val discoverFeaturedSessionsUseCase = appComponent.getDiscoverFeaturedSessionsUseCase
        val getDiscoverRecommendationsUseCase = appComponent.getDiscoverRecommendationsUseCase
        val upNextSessionsUseCase = appComponent.getDiscoverUpNextSessionsUseCase

        // The theme getter is read here, so each created model gets a new DefaultDiscoverTheme
        // unless a subclass overrides theme. The status collector uses
        // DiscoverContainerFilterAttendeeJourneyActivities, unlike the default filter on the more
        // screen.
        val model = DiscoverViewModel(
          appComponent.getDiscoverAuthUseCase,
          appComponent.getDiscoverUseCase,
          discoverFeaturedSessionsUseCase,
          getDiscoverRecommendationsUseCase,
          upNextSessionsUseCase,
          viewModelTransformer,
          scheduleAppComponent.actionsUseCase,
          actionComponent.registry,
          actionComponent.actionInvocationUseCase,
          analyticsTrackUseCase,
          userManager,
          appComponent.getAttendeeJourneyActivitiesUseCase,
          appComponent.updateAttendeeJourneyActivityStatusUseCase,
          CollectActivityStatusUpdatesUseCase(DiscoverContainerFilterAttendeeJourneyActivities()),
          theme,
          scheduleScreenComponent.theme
        )
        // The cast to T holds because modelClass was checked to equal DiscoverViewModel above.
        @Suppress("UNCHECKED_CAST")
        return model as T
      }
    }
  }

  // A new theme is created on every access.
  open val theme: DiscoverTheme
    get() = DefaultDiscoverTheme()

  companion object {
    // Private, so only this class and its companion can read the path string directly. Other code
    // gets it through the path property.
    private const val DISCOVER_DEEPLINK = "/discoverv2_sequence"
  }
}
