/*
 * Registers the "discover more" screen: it reuses the lazily resolved components of
 * DiscoverScreenComponent but supplies its own fragment, path and view-model factory. The factory
 * wires DiscoverMoreViewModel with the featured, recommendation and up-next use cases. It uses an
 * update use case built here from the journey repository, plus a status collector that uses the
 * default activity filter rather than the container filter of the parent screen.
 */
package com.pritelor.library.feature.discover

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.pritelor.actions.ActionComponent
import com.pritelor.core.model.Product
import com.pritelor.core.navigation.view.viewholder.MenuItemInflater
import com.pritelor.core.navigation.view.viewholder.StandardMenuItemVH
import com.pritelor.core.util.get
import com.pritelor.library.feature.discover.domain.transform.AttendeeJourneyTransformer
import com.pritelor.library.feature.discover.domain.usecase.attendeejourney.CollectActivityStatusUpdatesUseCase
import com.pritelor.library.feature.discover.domain.usecase.attendeejourney.DefaultFilterAttendeeJourneyActivities
import com.pritelor.library.feature.discover.domain.usecase.attendeejourney.DefaultUpdateAttendeeJourneyActivityStatusUseCase
import com.pritelor.library.feature.discover.domain.usecase.attendeejourney.UpdateAttendeeJourneyActivityStatusUseCase
import com.pritelor.library.feature.discover.view.discovermore.DiscoverMoreFragment
import com.pritelor.library.feature.discover.view.init.DefaultDiscoverNavParser
import com.pritelor.library.feature.discover.view.init.DiscoverNavParser
import com.pritelor.library.feature.discover.view.model.discovermore.DiscoverMoreViewModel

open class DiscoverMoreScreenComponent(override val context: Context, override val product: Product) :
  DiscoverScreenComponent(context, product) {

  /**
   * Built locally from the repository, the transformer and DefaultFilterAttendeeJourneyActivities
   * rather than taken from appComponent. Lazy, so one instance is shared by every view model this
   * component creates.
   */
  val updateActivityStatusUseCase: UpdateAttendeeJourneyActivityStatusUseCase by lazy {
    DefaultUpdateAttendeeJourneyActivityStatusUseCase(
      appComponent.attendeeJourneyRepository,
      AttendeeJourneyTransformer(),
      DefaultFilterAttendeeJourneyActivities()
    )
  }

  /**
   * Open so a subclass can supply a different parser. Nothing in this class reads it.
   */
  open val navParser: DiscoverNavParser by lazy {
    DefaultDiscoverNavParser()
  }

  override val menuItem: MenuItemInflater get() {
    return StandardMenuItemVH
  }

  /**
   * A getter, not a stored value, so each read yields a new DiscoverMoreFragment.
   */
  override val fragment: Fragment get() {
    return DiscoverMoreFragment()
  }

  override val path: String get() {
    return DISCOVER_MORE_DEEPLINK
  }

  /**
   * Replaces the parent factory, so this screen can create only DiscoverMoreViewModel. Asking for
   * DiscoverViewModel here throws.
   */
  override fun getViewModelFactory(): ViewModelProvider.Factory {
    return object : ViewModelProvider.Factory {
      override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass != DiscoverMoreViewModel::class.java) {
          throw IllegalArgumentException("Unknown ViewModel $modelClass")
        }

        // Resolved from the product on each create call, not cached in the component.
        val actionComponent = product.get(ActionComponent::class)

        val discoverFeaturedSessionsUseCase = appComponent.getDiscoverFeaturedSessionsUseCase
        val getDiscoverRecommendationsUseCase = appComponent.getDiscoverRecommendationsUseCase
        val upNextSessionsUseCase = appComponent.getDiscoverUpNextSessionsUseCase

        // The cast to T holds because the guard above has already required modelClass to equal
        // DiscoverMoreViewModel.
        @Suppress("UNCHECKED_CAST")
        return DiscoverMoreViewModel(
          appComponent.config,
          discoverFeaturedSessionsUseCase,
          getDiscoverRecommendationsUseCase,
          upNextSessionsUseCase,
          viewModelTransformer,
          scheduleAppComponent.actionsUseCase,
          actionComponent.registry,
          actionComponent.actionInvocationUseCase,
          appComponent.getAllAttendeeJourneyActivitiesUseCase,
          updateActivityStatusUseCase,
          CollectActivityStatusUpdatesUseCase(DefaultFilterAttendeeJourneyActivities())
        ) as T
      }
    }
  }

  companion object {
    /**
     * Public, unlike the parent's private DISCOVER_DEEPLINK, so other code can route to this
     * screen by its path.
     */
    const val DISCOVER_MORE_DEEPLINK = "/discoverv2_more"
  }
}
