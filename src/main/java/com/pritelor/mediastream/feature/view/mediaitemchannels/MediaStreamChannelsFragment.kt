/*
 * Hosts a Compose screen of media stream channels inside an Azimov fragment. Every dependency is
 * read lazily from one screen component, fetched on first use through Product().get, so nothing is
 * resolved before the fragment first touches it. When the view is created, a coroutine tied to the
 * view lifecycle loads theme resources and starts the service. The composed screen receives the
 * theme, semantics, service provider, view model and an analytics callback. Each resume asks for
 * the first load only while the view model is still uninitialized, then records a screen view.
 */
package com.pritelor.mediastream.feature.view.mediaitemchannels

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
import com.pritelor.core.util.get
import com.pritelor.mediastream.component.MediaStreamChannelsScreenComponent
import com.pritelor.mediastream.feature.analytics.MediaStreamChannelsScreenView
import com.pritelor.mediastream.feature.config.MediaStreamConfig
import com.pritelor.mediastream.feature.semantics.MediaStreamSemantics
import com.pritelor.mediastream.feature.service.MediaStreamServiceProvider
import com.pritelor.mediastream.feature.view.model.MediaStreamChannelsUiState
import com.pritelor.mediastream.feature.view.model.MediaStreamChannelsViewIntent
import com.pritelor.mediastream.feature.view.model.MediaStreamChannelsViewModel
import com.pritelor.mediastream.feature.view.theme.MediaStreamScreenTheme
import com.pritelor.mediastream.feature.view.theme.MediaStreamTheme
import com.selbero.azimov.fragments.AzimovFragmentImpl
import com.selbero.azimov.fragments.analytics.ScreenViewUtil
import kotlinx.coroutines.launch

open class MediaStreamChannelsFragment : AzimovFragmentImpl() {

    /**
     * Open so that a subclass can supply another component; theme, config, semantics, service
     * provider, analytics and the view model factory all derive from it.
     */
    protected open val component: MediaStreamChannelsScreenComponent by lazy {
        Product().get<MediaStreamChannelsScreenComponent>()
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
     * Scoped to the activity rather than the fragment, so the same instance and its state outlive
     * a recreated fragment view and are shared with anything else requesting it from this
     * activity.
     */
    private val viewModel: MediaStreamChannelsViewModel by lazy {
        ViewModelProvider(
            requireActivity(),
            component.viewModelFactory,

            ).get(MediaStreamChannelsViewModel::class.java)
    }

    @Deprecated("Deprecated in Java")
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clear existing menu
        menu.clear()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Runs in the view lifecycle scope, so the work is cancelled if the view is destroyed
        // first; resources are loaded before the service is started within this one coroutine.
        viewLifecycleOwner.lifecycleScope.launch {
            theme.loadResources(requireContext())
            serviceProvider.startService()
        }
        return ComposeView(requireContext()).apply {
            // Disposes the composition when the fragment's view lifecycle is destroyed, matching
            // the lifetime of the fragment view rather than window attachment.
            setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
            )

            setContent {
                MediaStreamScreenTheme {
                    MediaStreamChannelsScreen(
                        theme = theme,
                        semantics = semantics,
                        serviceProvider = serviceProvider,
                        viewModel = viewModel,
                        activity = requireActivity(),
                        onTrack = ::makeTrackCall
                    )
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Only the Uninitialized state sends Load, so resuming after the first load, for example
        // on returning from another screen, does not reload.
        if (viewModel.state.value == MediaStreamChannelsUiState.Uninitialized) {
            viewModel.onIntent(
                MediaStreamChannelsViewIntent.Load
            )
        }
        trackScreenView()
    }

    override fun getTitle(): CharSequence? =
        semantics.mediaChannelsScreenTitle()

    internal fun makeTrackCall(event: TrackEvent) {
        analyticsTrackUseCase.track(event)
    }

    override fun trackScreenView() {
        // With no nav value, no screen view is sent; the title comes from getTitle and so from the
        // semantics text.
        nav?.let {
            ScreenViewUtil.trackScreenView(
                MediaStreamChannelsScreenView(
                    nav = it,
                    screenTitle = title?.toString(),
                )
            )
        }

    }
}
