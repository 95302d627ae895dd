/*
 * Hosts the Discover screen in a fragment. The screen component and view model are resolved
 * lazily, and a fresh creation asks the view model to load the sequence. The Compose tree collects
 * the view model's UI and theme states and draws DiscoverScreen. Actions come back as
 * DiscoverViewIntent values through viewModel::onIntent, and the fragment's start and stop are
 * sent as ViewStarted and ViewStopped intents. The component must be resolvable before viewModel
 * is first read, because the factory comes from it.
 */
package com.pritelor.library.feature.discover.view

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
import com.pritelor.library.feature.discover.DiscoverScreenComponent
import com.pritelor.library.feature.discover.view.model.DiscoverViewIntent
import com.pritelor.library.feature.discover.view.model.DiscoverViewModel
import com.pritelor.library.feature.discover.view.theme.DiscoverScreenTheme
import com.selbero.azimov.fragments.AzimovFragmentImpl

/**
 * Hosts the Discover screen (`/discoverv2_sequence?id=<sequence>`): the sequence named by the Nav's
 * `id` is loaded by the view model and its containers drawn by [DiscoverScreen].
 */
open class DiscoverFragment : AzimovFragmentImpl() {

    /**
     * Resolved on first read, after which every read returns the same component. It supplies the
     * view model factory and the semantics passed to the screen.
     */
    protected open val component: DiscoverScreenComponent by lazy {
        Product().getScreenComponent(DiscoverScreenComponent::class)
    }

    /**
     * ViewModelProvider scoped to this fragment returns the same DiscoverViewModel across
     * configuration changes. The component's factory only creates it the first time.
     */
    protected open val viewModel: DiscoverViewModel by lazy {
        ViewModelProvider(this, component.getViewModelFactory()).get(DiscoverViewModel::class.java)
    }

    /** The sequence to show: the Nav's `id` parameter. */
    protected open val sequenceId: String?
        get() = nav?.toUri()?.getQueryParameter(SEQUENCE_ID)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only a fresh creation sends Load, since a retained view model already holds its state
        // after recreation. sequenceId is null when the Nav has no `id`, and that null is sent as
        // is.
        if (savedInstanceState == null) {
            viewModel.onIntent(DiscoverViewIntent.Load(sequenceId))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply {
            // Ties disposal of the composition to the destruction of the view tree's lifecycle
            // rather than to the view being detached.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                // Each new emission of either flow recomposes the screen. Only the first part of
                // the theme pair is passed down.
                val state by viewModel.state.collectAsState()
                val themeState by viewModel.discoverThemeState.collectAsState()
                DiscoverScreenTheme {
                    DiscoverScreen(
                        state = state,
                        theme = themeState.first,
                        semantics = component.appComponent.semantics,
                        attendeeJourneySemantics = component.appComponent.attendeeJourneySemantics,
                        onIntent = viewModel::onIntent
                    )
                }
            }
        }

    override fun onStart() {
        super.onStart()
        // Sent on every start, including a return from another screen, after the superclass has
        // started.
        viewModel.onIntent(DiscoverViewIntent.ViewStarted)
    }

    override fun onStop() {
        // ViewStopped goes out before super.onStop(), the reverse of onStart's order.
        viewModel.onIntent(DiscoverViewIntent.ViewStopped)
        super.onStop()
    }

    companion object {
        /**
         * The query parameter sequenceId reads from the Nav's URI; for example,
         * `/discoverv2_sequence?id=abc` gives "abc".
         */
        const val SEQUENCE_ID = "id"
    }
}
