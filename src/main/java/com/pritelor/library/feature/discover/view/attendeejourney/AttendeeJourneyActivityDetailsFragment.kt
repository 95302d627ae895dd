/*
 * Hosts the attendee-journey activity details screen. The Nav is parsed once into args, and a
 * fresh creation asks the view model to load that activity of that checklist. The Compose tree
 * passes the view model, its onIntent and an analytics callback to
 * AttendeeJourneyActivityDetailsScreen. The component supplies the view-model factory, the nav
 * parser and the semantics, so it is resolved before any of these are used.
 */
package com.pritelor.library.feature.discover.view.attendeejourney

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.lifecycle.ViewModelProvider
import com.pritelor.analytics2.AnalyticsComponent
import com.pritelor.core.util.Product
import com.pritelor.core.util.get
import com.pritelor.core.util.getScreenComponent
import com.pritelor.library.feature.discover.AttendeeJourneyActivityDetailsScreenComponent
import com.pritelor.library.feature.discover.view.init.AttendeeJourneyActivityDetailsArgs
import com.pritelor.library.feature.discover.view.model.attendeejourney.AttendeeJourneyActivityDetailsViewModel
import com.pritelor.library.feature.discover.view.theme.DefaultDiscoverTheme
import com.pritelor.library.feature.discover.view.theme.DiscoverScreenTheme
import com.selbero.azimov.fragments.AzimovFragmentImpl

/**
 * Hosts the attendee-journey activity details screen (`/activity?id=<activity>&list_id=<checklist>`):
 * the activity, its status buttons and an undo snackbar.
 */
open class AttendeeJourneyActivityDetailsFragment : AzimovFragmentImpl() {

    protected open val component: AttendeeJourneyActivityDetailsScreenComponent by lazy {
        Product().getScreenComponent(AttendeeJourneyActivityDetailsScreenComponent::class)
    }

    protected open val viewModel: AttendeeJourneyActivityDetailsViewModel by lazy {
        ViewModelProvider(this, component.viewModelFactory).get(AttendeeJourneyActivityDetailsViewModel::class.java)
    }

    /**
     * Parsed on first read only. It is null when the Nav cannot be parsed; then nothing is loaded
     * and the screen gets a null source.
     */
    protected open val args: AttendeeJourneyActivityDetailsArgs? by lazy { component.navParser.parse(nav) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            // Loads only on a fresh creation and only with parsed args; after recreation the
            // retained view model keeps what it loaded.
            args?.let { viewModel.onIntent(AttendeeJourneyActivityDetailsIntent.Load(it.activityId, it.listId)) }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            // The default theme loads its resources once per view creation, outside setContent, so
            // recomposition does not reload them.
            val theme = DefaultDiscoverTheme().apply { loadResources(requireContext()) }
            setContent {
                DiscoverScreenTheme {
                    // Each tracked event looks up AnalyticsComponent from Product at the moment it
                    // fires.
                    AttendeeJourneyActivityDetailsScreen(
                        theme = theme,
                        source = args?.source,
                        attendeeJourneySemantics = component.appComponent.attendeeJourneySemantics,
                        viewModel = viewModel,
                        onIntent = viewModel::onIntent,
                        onTrack = { Product().get(AnalyticsComponent::class).analyticsTrackUseCase.track(it) },
                    )
                }
            }
        }
}
