/*
 * Hosts the Discover More screen. On a fresh creation the component's nav parser reads the Nav,
 * and a successful result goes to viewModel.load. The Compose tree collects the view model's state
 * and draws DiscoverMoreScreen with the component's theme. Unlike the Discover screen, no intents
 * are used: navigation goes out through ReplaceInfoUtil.post, and status changes call
 * viewModel.updateActivityStatus directly.
 */
package com.pritelor.library.feature.discover.view.discovermore

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.lifecycle.ViewModelProvider
import com.pritelor.core.util.Product
import com.pritelor.core.util.getScreenComponent
import com.pritelor.library.feature.discover.DiscoverMoreScreenComponent
import com.pritelor.library.feature.discover.view.model.discovermore.DiscoverMoreViewModel
import com.pritelor.library.feature.discover.view.theme.DiscoverScreenTheme
import com.selbero.azimov.fragments.AzimovFragmentImpl
import com.selbero.azimov.pojo.Nav
import com.selbero.azimov.util.ReplaceInfoUtil

/**
 * Hosts the Discover More screen (`/discoverv2_more?id=..&container_type=..`, the links of the
 * Discover containers): the container the Nav names, read by the component's nav parser, with all
 * its rows.
 */
open class DiscoverMoreFragment : AzimovFragmentImpl() {

    protected open val component: DiscoverMoreScreenComponent by lazy {
        Product().getScreenComponent(DiscoverMoreScreenComponent::class)
    }

    protected open val viewModel: DiscoverMoreViewModel by lazy {
        ViewModelProvider(this, component.getViewModelFactory()).get(DiscoverMoreViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            // A Nav that does not parse loads nothing, so the screen shows whatever the view
            // model's initial state holds.
            component.navParser.parse(nav)?.let { viewModel.load(it) }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                // collectAsState recomposes the screen with each new state.
                val state by viewModel.state.collectAsState()
                DiscoverScreenTheme {
                    // Only the activity id (activity.first) and the new status (statuses.first)
                    // reach updateActivityStatus; the previous status and the title are not passed
                    // on. Links are wrapped in a Nav and posted the same way as tapped items.
                    DiscoverMoreScreen(
                        state = state,
                        theme = component.theme,
                        semantics = component.appComponent.semantics,
                        attendeeJourneySemantics = component.appComponent.attendeeJourneySemantics,
                        onNavigate = { nav -> ReplaceInfoUtil.post(nav) },
                        onActivityStatus = { checklist, statuses, activity ->
                            viewModel.updateActivityStatus(checklist, activity.first, statuses.first)
                        },
                        onLink = { link -> ReplaceInfoUtil.post(Nav(link)) }
                    )
                }
            }
        }
}
