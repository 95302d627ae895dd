/*
 * Hosts the contact form in a ComposeView. It asks the view model to load on view creation and
 * starts the sign-in only when the screen calls launchLogin. A successful sign-in reaches the view
 * model as an AuthChange intent. A failed or cancelled sign-in finishes the activity. The
 * loginStarted flag is shared between launchLogin and the listener, so only one sign-in runs at a
 * time.
 */
package com.pritelor.feature.contactform.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.pritelor.core.util.Product
import com.pritelor.core.util.get
import com.pritelor.core.util.getScreenComponent
import com.pritelor.feature.common.ConnectSemantics
import com.pritelor.feature.contactform.ContactFormScreenComponent
import com.pritelor.feature.contactform.ContactFormViewModel
import com.pritelor.feature.contactform.intent.ContactFormViewIntent
import com.pritelor.feature.magicbadge.MagicBadgeAppComponent
import com.pritelor.feature.theme.ConnectTheme
import com.pritelor.feature.theme.MagicBadgeTheme
import com.pritelor.model.AuthState
import com.selbero.azimov.fragments.AzimovFragmentImpl
import com.selbero.azimov.services.AttendeeApi
import kotlinx.coroutines.launch

/**
 * The contact form screen (/contact_form): the signed-in attendee's own card, edited and saved to
 * the Connect service; without a signed-in attendee it starts the sign-in, and leaves when that
 * fails or is cancelled.
 */
open class ContactFormFragment : AzimovFragmentImpl() {

    /**
     * These are open so a subclass can supply its own components, theme or semantics. All four
     * resolve lazily on first use.
     */
    protected open val component: ContactFormScreenComponent by lazy { Product().getScreenComponent(ContactFormScreenComponent::class) }
    protected open val appComponent: MagicBadgeAppComponent by lazy { Product().get(MagicBadgeAppComponent::class) }
    protected open val theme: ConnectTheme by lazy { component.getTheme() }
    protected open val semantics: ConnectSemantics by lazy { appComponent.semantics }

    private val viewModel: ContactFormViewModel by lazy {
        // Scoped to the activity, not the fragment, so the view model and its form state outlive
        // this fragment's view.
        ViewModelProvider(requireActivity(), component.getViewModelFactory()).get(ContactFormViewModel::class.java)
    }

    /**
     * Set by launchLogin and cleared only on success. After a failure or cancel the activity
     * finishes, so the flag is never cleared on those paths.
     */
    private var loginStarted = false

    private val attendeeActivatedListener = object : AttendeeApi.OnAttendeeActivatedListener {
        // isActivation is ignored. Clearing the flag first lets a later sign-out start a new
        // sign-in.
        override fun onAttendeeActivated(isActivation: Boolean) {
            loginStarted = false
            viewModel.onIntent(ContactFormViewIntent.AuthChange(AuthState.AUTHENTICATED))
        }

        override fun onFail() = requireActivity().finish()
        override fun onCancel() = requireActivity().finish()
    }

    // the screen asks each time the state turns to signed out: one sign-in at a time
    private val launchLogin: () -> Unit = {
        if (!loginStarted) {
            // The flag is set before login is called, so a request made while the login call runs
            // is dropped.
            loginStarted = true
            AttendeeApi.getInstance().login(activity, attendeeActivatedListener)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The theme load runs in the view's lifecycle scope, so destroying the view cancels it.
        viewLifecycleOwner.lifecycleScope.launch { theme.loadResources(requireContext()) }
        return ComposeView(requireContext()).apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                MagicBadgeTheme {
                    // A null fragment title passes null as screenTitle.
                    ContactFormScreen(
                        viewModel = viewModel,
                        connectConfig = appComponent.config,
                        connectTheme = theme,
                        connectSemantics = semantics,
                        onIntent = viewModel::onIntent,
                        activity = requireActivity(),
                        launchLogin = launchLogin,
                        screenTitle = title?.toString(),
                    )
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Load is sent on every view creation. Unlike the contact card screen, no sign-in check
        // happens here; the sign-in waits for the screen to call launchLogin.
        viewModel.onIntent(ContactFormViewIntent.Load)
    }
}
