/*
 * Hosts the exchange success screen in Compose and drives its view model. onViewCreated sends a
 * Load intent with the contact serial, and the composed content reads the view model's
 * authentication details before it draws ExchangeSuccessScreen. The screen component supplies the
 * view-model factory and the theme, and the app component supplies the config, the semantics and
 * the auth state delegate. After a login started from the screen, the listener reports
 * AUTHENTICATED to the view model, while a failed or cancelled login finishes the activity.
 */
package com.pritelor.feature.exchangesuccess.view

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
import com.pritelor.feature.exchangesuccess.ExchangeSuccessNavigationManager
import com.pritelor.feature.exchangesuccess.ExchangeSuccessScreenComponent
import com.pritelor.feature.exchangesuccess.ExchangeSuccessViewModel
import com.pritelor.feature.exchangesuccess.intent.ExchangeSuccessViewIntent
import com.pritelor.feature.magicbadge.MagicBadgeAppComponent
import com.pritelor.feature.theme.MagicBadgeTheme
import com.pritelor.model.AuthState
import com.selbero.azimov.fragments.AzimovFragmentImpl
import com.selbero.azimov.services.AttendeeApi
import kotlinx.coroutines.launch

/**
 * The exchange just made (/exchange_success?serial=<contact serial>): the attendee's and the new
 * contact's pictures joined, the success message and the ways on (the contact, all contacts, scan
 * another badge). Without a signed-in attendee it starts the sign-in.
 */
open class ExchangeSuccessFragment : AzimovFragmentImpl() {

    protected open val component: ExchangeSuccessScreenComponent by lazy { Product().getScreenComponent(ExchangeSuccessScreenComponent::class) }
    protected open val appComponent: MagicBadgeAppComponent by lazy { Product().get(MagicBadgeAppComponent::class) }
    private val theme by lazy { component.getTheme() }

    /**
     * Scoped to this fragment through ViewModelProvider, so the same view model and its state
     * survive configuration changes.
     */
    private val viewModel: ExchangeSuccessViewModel by lazy {
        ViewModelProvider(this, component.getViewModelFactory())[ExchangeSuccessViewModel::class.java]
    }

    private val attendeeActivatedListener = object : AttendeeApi.OnAttendeeActivatedListener {
        // The isActivation flag is not read: every activation is sent as AUTHENTICATED.
        override fun onAttendeeActivated(isActivation: Boolean) =
            viewModel.onIntent(ExchangeSuccessViewIntent.AuthChange(AuthState.AUTHENTICATED))
        override fun onFail() = requireActivity().finish()
        override fun onCancel() = requireActivity().finish()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Launched in the view's lifecycle scope, so loading the theme's resources is cancelled if
        // the view is destroyed first. The composition does not wait for it to finish.
        viewLifecycleOwner.lifecycleScope.launch { theme.loadResources(requireContext()) }
        return ComposeView(requireContext()).apply {
            // Disposes the composition with the fragment's view lifecycle rather than with the
            // window, so a view recreated from the back stack composes afresh.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                MagicBadgeTheme {
                    val details by viewModel.authenticationDetails.collectAsState()
                    // a signed-in attendee's screen waits until their sign-in state is known
                    if (details.authState == AuthState.AUTHENTICATED || !AttendeeApi.getInstance().isLoggedIn) ExchangeSuccessScreen(
                        viewModel = viewModel,
                        connectConfig = appComponent.config,
                        connectTheme = theme,
                        connectSemantics = appComponent.semantics,
                        activity = requireActivity(),
                        launchLogin = { AttendeeApi.getInstance().login(activity, attendeeActivatedListener) }
                    )
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The link's serial comes first. Without one, the navigation manager's pending serial is
        // used, and with neither, Load carries an empty string.
        val serial = nav?.serial ?: ExchangeSuccessNavigationManager.pendingContactSerial.orEmpty()
        if (AttendeeApi.getInstance().isLoggedIn) {
            // the sign-in state is settled before the screen reads it (one intent: the view model
            // keeps only the last intent sent before it listens)
            viewLifecycleOwner.lifecycleScope.launch {
                appComponent.authStateDelegate.updateAuthState(AuthState.AUTHENTICATED)
                viewModel.onIntent(ExchangeSuccessViewIntent.Load(serial))
            }
        } else {
            // The attendee is not signed in, so the screen composes at once (the isLoggedIn check
            // in onCreateView passes) and Load goes out without first settling the auth state.
            viewModel.onIntent(ExchangeSuccessViewIntent.Load(serial))
        }
    }
}
