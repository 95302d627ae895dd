/*
 * Plugs the attendee journey activity details screen into the screen framework by supplying its
 * deep-link path, menu item inflater, fragment and ViewModel factory. The factory builds the
 * details ViewModel from a get use case and an update-status use case. Both use cases read the
 * repository from the lazily resolved DiscoverAppComponent.
 */
package com.pritelor.library.feature.discover

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.pritelor.core.model.Product
import com.pritelor.core.navigation.view.viewholder.MenuItemInflater
import com.pritelor.core.navigation.view.viewholder.StandardMenuItemVH
import com.pritelor.library.feature.discover.domain.transform.AttendeeJourneyTransformer
import com.pritelor.library.feature.discover.domain.usecase.attendeejourney.DefaultFilterAttendeeJourneyActivities
import com.pritelor.library.feature.discover.domain.usecase.attendeejourney.DefaultGetAttendeeJourneyActivityUseCase
import com.pritelor.library.feature.discover.domain.usecase.attendeejourney.DefaultUpdateAttendeeJourneyActivityStatusUseCase
import com.pritelor.library.feature.discover.view.attendeejourney.AttendeeJourneyActivityDetailsFragment
import com.pritelor.library.feature.discover.view.init.AttendeeJourneyActivityDetailsNavParser
import com.pritelor.library.feature.discover.view.model.attendeejourney.AttendeeJourneyActivityDetailsViewModel
import com.pritelor.screen.ScreenComponent

class AttendeeJourneyActivityDetailsScreenComponent(
    val context: Context,
    val product: Product
) : ScreenComponent {

    companion object {
        /**
         * Returned unchanged by the path getter below.
         */
        const val ATTENDEE_JOURNEY_ACTIVITY_DETAILS_DEEPLINK = "/activity"
    }

    /**
     * Resolved on first use, so the product must already hold a DiscoverAppComponent when a
     * ViewModel is first created; getAppComponent throws otherwise.
     */
    val appComponent: DiscoverAppComponent by lazy {
        product.getAppComponent(DiscoverAppComponent::class.java)
    }

    /**
     * Built on first access and then reused for the life of this component.
     */
    val navParser: AttendeeJourneyActivityDetailsNavParser by lazy {
        AttendeeJourneyActivityDetailsNavParser()
    }

    /**
     * Only delegates to the ScreenComponent default; no extra setup happens here.
     */
    override fun init() {
        super.init()
    }

    // A new factory is created on every access.
    val viewModelFactory: ViewModelProvider.Factory
        get() = object : ViewModelProvider.Factory {
            // The unchecked cast is safe only because the class equality check below runs first.
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                // Matching uses exact class equality, so a subclass of the details ViewModel or
                // any other ViewModel class falls through to the exception.
                if (modelClass == AttendeeJourneyActivityDetailsViewModel::class.java) {
                    // Each use case gets its own AttendeeJourneyTransformer. Reading
                    // attendeeJourneyRepository here is what first triggers the lazy appComponent
                    // lookup.
                    return AttendeeJourneyActivityDetailsViewModel(
                        getActivityUseCase = DefaultGetAttendeeJourneyActivityUseCase(
                            repository = appComponent.attendeeJourneyRepository,
                            attendeeJourneyTransformer = AttendeeJourneyTransformer()
                        ),
                        updateActivityStatusUseCase = DefaultUpdateAttendeeJourneyActivityStatusUseCase(
                            attendeeJourneyRepository = appComponent.attendeeJourneyRepository,
                            attendeeJourneyTransformer = AttendeeJourneyTransformer(),
                            attendeeJourneyFilter = DefaultFilterAttendeeJourneyActivities()
                        )
                    ) as T
                }
                throw IllegalArgumentException("Unknown ViewModel $modelClass")
            }
        }

    /**
     * The same StandardMenuItemVH object is returned on every access.
     */
    override val menuItem: MenuItemInflater get() {
        return StandardMenuItemVH
    }

    /**
     * Being a getter, each access builds a new fragment, so callers needing one instance must keep
     * the reference.
     */
    override val fragment: Fragment get() {
        return AttendeeJourneyActivityDetailsFragment()
    }

    override val path: String get() {
        return ATTENDEE_JOURNEY_ACTIVITY_DETAILS_DEEPLINK
    }
}
