/*
 * Shows a list of venues as a Compose screen inside a fragment. All dependencies come lazily from
 * one screen component, and the view model is shared at activity scope. onCreateView starts
 * loading theme resources and sets the Compose content. onResume asks for a load only when there
 * is no usable state yet, then records a screen view. Events from the screen reach the analytics
 * use case through makeTrackCall.
 */
package com.pritelor.mediastream.feature.view.venuelist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.pritelor.analytics2.domain.AnalyticsTrackUseCase
import com.pritelor.analytics2.domain.TrackEvent
import com.pritelor.core.util.Product
import com.pritelor.core.util.getScreenComponent
import com.pritelor.mediastream.component.MediaStreamVenuesScreenComponent
import com.pritelor.mediastream.feature.analytics.MediaStreamVenuesScreenView
import com.pritelor.mediastream.feature.config.MediaStreamConfig
import com.pritelor.mediastream.feature.semantics.MediaStreamSemantics
import com.pritelor.mediastream.feature.service.MediaStreamServiceProvider
import com.pritelor.mediastream.feature.view.model.MediaStreamVenuesUiState
import com.pritelor.mediastream.feature.view.model.MediaStreamVenuesViewIntent
import com.pritelor.mediastream.feature.view.model.MediaStreamVenuesViewModel
import com.pritelor.mediastream.feature.view.theme.MediaStreamScreenTheme
import com.pritelor.mediastream.feature.view.theme.MediaStreamTheme
import com.selbero.azimov.fragments.AzimovFragmentImpl
import com.selbero.azimov.fragments.analytics.ScreenViewUtil
import kotlinx.coroutines.launch

/**
 * Being open with protected open dependencies, a subclass can swap the component or any single
 * dependency it exposes.
 */
open class MediaStreamVenuesFragment : AzimovFragmentImpl() {
    /**
     * The first access to any dependency below resolves this component, so each of them rests on
     * it.
     */
    protected open val component: MediaStreamVenuesScreenComponent by lazy {
        Product().getScreenComponent(MediaStreamVenuesScreenComponent::class)
    }

    protected open val theme: MediaStreamTheme by lazy {
        component.theme
    }

    protected open val config: MediaStreamConfig by lazy {
        component.appComponent.config
    }

    protected open val semantics: MediaStreamSemantics by lazy {
        component.appComponent.semantics
    }

    protected open val serviceProvider: MediaStreamServiceProvider by lazy {
        component.appComponent.serviceProvider
    }

    private val analyticsTrackUseCase: AnalyticsTrackUseCase by lazy {
        component.appComponent.analyticsTrackUseCase
    }

    /**
     * Scoped to the activity, so its state outlives this fragment's view and instance. The first
     * access must happen while attached, since requireActivity throws otherwise.
     */
    private val viewModel: MediaStreamVenuesViewModel by lazy {
        ViewModelProvider(requireActivity(), component.viewModelFactory)
            .get(MediaStreamVenuesViewModel::class.java)
    }

    override fun getTitle(): CharSequence? {
        return semantics.venuesScreenTitle()
    }

    @Deprecated("Deprecated in Java")
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clearing removes any items already added to this menu, so this screen shows no option
        // items.
        menu.clear()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Runs in the view lifecycle scope, so it is cancelled if the view is destroyed first. It
        // also runs alongside composition, so content can compose before the resources are ready.
        viewLifecycleOwner.lifecycleScope.launch {
            theme.loadResources(requireContext())
        }

        val view = ComposeView(requireContext())
        // Disposes the composition when the fragment's view lifecycle is destroyed, not when the
        // window detaches.
        view.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
        view.setContent {
            MediaStreamScreenTheme {
                // The screen gets makeTrackCall as a callback, so it needs no direct reference to
                // the analytics use case.
                MediaStreamVenuesScreen(
                    theme,
                    semantics,
                    serviceProvider,
                    viewModel,
                    ::makeTrackCall,
                )
            }
        }

        return view
    }

    override fun onResume() {
        super.onResume()

        // Load only when nothing has been loaded yet or the previous load failed
        viewModel.apply {
            // Because the view model is activity-scoped, a fragment that is created again finds
            // any earlier state here.
            if(state.value == MediaStreamVenuesUiState.Uninitialized ||
                state.value == MediaStreamVenuesUiState.Error) {
                onIntent(MediaStreamVenuesViewIntent.Load)
            }
        }

        // Called on every resume, so returning to the screen records another view.
        trackScreenView()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun trackScreenView() {
        // When nav is null, no screen view is recorded. The title comes from getTitle, i.e. the
        // semantics.
        nav?.let {
            ScreenViewUtil.trackScreenView(MediaStreamVenuesScreenView(it, title?.toString()))
        }
    }

    private fun makeTrackCall(event: TrackEvent) {
        analyticsTrackUseCase.track(event)
    }

    companion object
}
