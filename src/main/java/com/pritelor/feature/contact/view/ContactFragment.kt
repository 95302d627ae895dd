/*
 * Shows a contact's card in a ComposeView once the attendee is signed in. Theme resources load in
 * the view's lifecycle scope. The Compose content draws nothing until the view model's
 * authentication details read AUTHENTICATED. onViewCreated calls load straight away when
 * AttendeeApi reports a signed-in attendee; otherwise it starts the sign-in, and a successful
 * sign-in calls the same load. A failed or cancelled sign-in finishes the whole activity. load
 * first marks the shared auth state as authenticated and only then sends the Load intent.
 */
package com.pritelor.feature.contact.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.pritelor.core.util.Product
import com.pritelor.core.util.get
import com.pritelor.core.util.getScreenComponent
import com.pritelor.feature.contact.ContactScreenComponent
import com.pritelor.feature.contact.ContactViewModel
import com.pritelor.feature.contact.intent.ContactViewIntent
import com.pritelor.feature.magicbadge.MagicBadgeAppComponent
import com.pritelor.feature.theme.MagicBadgeTheme
import com.pritelor.model.AuthState
import com.selbero.azimov.fragments.AzimovFragmentImpl
import com.selbero.azimov.services.AttendeeApi
import kotlinx.coroutines.launch

/**
 * A contact's card (/contact?serial=<contact serial>, the attendee's own without one). Without a
 * signed-in attendee it starts the sign-in.
 */
open class ContactFragment : AzimovFragmentImpl() {

    /**
     * Open so a subclass can supply its own component. Both components are looked up lazily from
     * Product on first use, not when the fragment is built.
     */
    protected open val component: ContactScreenComponent by lazy { Product().getScreenComponent(ContactScreenComponent::class) }
    protected open val appComponent: MagicBadgeAppComponent by lazy { Product().get(MagicBadgeAppComponent::class) }
    private val theme by lazy { component.getTheme() }

    /**
     * Scoped to this fragment (ViewModelProvider(this, ...)), so the view model lives as long as
     * the fragment and is not shared with other screens of the activity.
     */
    private val viewModel: ContactViewModel by lazy {
        ViewModelProvider(this, component.getViewModelFactory())[ContactViewModel::class.java]
    }

    /**
     * isActivation is ignored, so a first activation and a plain sign-in both load the card.
     * Failure and cancel close the activity, not just this screen.
     */
    private val attendeeActivatedListener = object : AttendeeApi.OnAttendeeActivatedListener {
        override fun onAttendeeActivated(isActivation: Boolean) = load()
        override fun onFail() = requireActivity().finish()
        override fun onCancel() = requireActivity().finish()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewLifecycleOwner.lifecycleScope.launch { theme.loadResources(requireContext()) }
        return ComposeView(requireContext()).apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                MagicBadgeTheme {
                    // collectAsState recomposes on each new value. While authState is anything but
                    // AUTHENTICATED, the theme wrapper has no content, so the screen stays blank
                    // instead of showing a spinner.
                    val details by viewModel.authenticationDetails.collectAsState()
                    // the screen reads the sign-in state once it is known
                    if (details.authState == AuthState.AUTHENTICATED) ContactScreen(
                        viewModel = viewModel,
                        connectConfig = appComponent.config,
                        connectTheme = theme,
                        connectSemantics = appComponent.semantics,
                        onIntent = viewModel::onIntent,
                        activity = requireActivity(),
                        onTrackEvent = { appComponent.analyticsTrackUseCase.track(it) }
                    )
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (AttendeeApi.getInstance().isLoggedIn) load()
        else AttendeeApi.getInstance().login(activity, attendeeActivatedListener)
    }

    private fun load() {
        viewLifecycleOwner.lifecycleScope.launch {
            appComponent.authStateDelegate.updateAuthState(AuthState.AUTHENTICATED)
            // A missing nav or a nav without a serial sends an empty serial, because orEmpty turns
            // null into "".
            viewModel.onIntent(ContactViewIntent.Load(nav?.serial.orEmpty()))
        }
    }
}
