/*
 * Shows the media stream details screen as a Compose view inside an Azimov fragment, with every
 * dependency taken lazily from one component obtained through Product().get. Creating the view
 * starts a coroutine that loads theme resources and then starts the service, and the Compose
 * content receives the view model and a callback that sends tracking events. Each resume asks the
 * view model to load only while its state is still uninitialized, then tracks a screen view under
 * the fragment's title.
 */
package com.pritelor.mediastream.feature.view.mediaitemdetails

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
import com.pritelor.analytics2.domain.TrackEvent
import com.pritelor.core.util.Product
import com.pritelor.core.util.get
import com.pritelor.mediastream.component.MediaStreamDetailsScreenComponent
import com.pritelor.mediastream.feature.analytics.MediaStreamDetailsScreenView
import com.pritelor.mediastream.feature.view.model.MediaStreamDetailsUiState
import com.pritelor.mediastream.feature.view.model.MediaStreamDetailsViewIntent
import com.pritelor.mediastream.feature.view.model.MediaStreamDetailsViewModel
import com.pritelor.mediastream.feature.view.theme.MediaStreamScreenTheme
import com.selbero.azimov.fragments.AzimovFragmentImpl
import com.selbero.azimov.fragments.analytics.ScreenViewUtil
import kotlinx.coroutines.launch

open class MediaStreamDetailsFragment : AzimovFragmentImpl() {
    protected open val component by lazy {
        Product().get(MediaStreamDetailsScreenComponent::class)
    }

    protected open val theme by lazy {
        component.theme
    }

    protected open val config by lazy {
        component.appComponent.config
    }

    protected open val semantics by lazy {
        component.appComponent.semantics
    }

    protected open val serviceProvider by lazy {
        component.appComponent.serviceProvider
    }

    private val analyticsTrackUseCase by lazy {
        component.appComponent.analyticsTrackUseCase
    }

    /**
     * Scoped to the activity, so a recreated fragment gets the same view model instance and keeps
     * its state.
     */
    private val viewModel by lazy {
        ViewModelProvider(
            requireActivity(),
            component.viewModelFactory
        )[MediaStreamDetailsViewModel::class.java]
    }

    @Deprecated("Deprecated in Java")
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Removes every item already in the menu, so this screen shows no option items.
        menu.clear()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Runs on the view lifecycle scope, so the work is cancelled when the view is destroyed;
        // resources finish loading before the service starts.
        viewLifecycleOwner.lifecycleScope.launch {
            theme.loadResources(requireContext())
            serviceProvider.startService()
        }

        return ComposeView(requireContext()).apply {
            // Disposes the composition when the view tree's lifecycle is destroyed, not when the
            // view is detached.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                MediaStreamScreenTheme {
                    MediaStreamDetailsScreen(
                        theme = theme,
                        semantics = semantics,
                        serviceProvider = serviceProvider,
                        viewModel = viewModel,
                        onTrack = ::makeTrackCall
                    )
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Only the first resume sends Load; later resumes, or a recreated fragment whose view
        // model already holds state, skip it.
        if (viewModel.state.value == MediaStreamDetailsUiState.Uninitialized) {
            viewModel.onIntent(
                MediaStreamDetailsViewIntent.Load
            )
        }

        trackScreenView()
    }

    override fun getTitle(): CharSequence? {
        val title = semantics.mediaDetailsScreenTitle()

        // A null or empty semantic title falls back to the current item's title, which is itself
        // null if there is no service instance or current item.
        return if (title.isNullOrEmpty()) {
            serviceProvider.serviceInstance?.currentItem?.title
        } else semantics.mediaDetailsScreenTitle()
    }

    private fun makeTrackCall(event: TrackEvent) {
        analyticsTrackUseCase.track(event)
    }

    override fun trackScreenView() {
        // Nothing is tracked while nav is null.
        nav?.let { nav ->
            ScreenViewUtil.trackScreenView(
                MediaStreamDetailsScreenView(
                    nav,
                    title?.toString()
                )
            )
        }
    }

    companion object
}
