/*
 * Hosts My Contacts in a ComposeView. When the view is created it either loads straight away for a
 * signed-in attendee or starts the AttendeeApi login. The login listener loads on success and
 * finishes the activity on failure or cancel. The composition follows the view model's uiState,
 * drawing nothing, the pre-configuration screen or the list screen. The components, theme and
 * semantics are resolved lazily and are open, so a subclass can swap them.
 */
package com.pritelor.feature.mycontacts.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.pritelor.core.util.Product
import com.pritelor.core.util.get
import com.pritelor.core.util.getScreenComponent
import com.pritelor.feature.common.ConnectSemantics
import com.pritelor.feature.magicbadge.MagicBadgeAppComponent
import com.pritelor.feature.mycontacts.MyContactsScreenComponent
import com.pritelor.feature.mycontacts.MyContactsViewModel
import com.pritelor.feature.theme.ConnectTheme
import com.pritelor.feature.theme.MagicBadgeTheme
import com.selbero.azimov.fragments.AzimovFragmentImpl
import com.selbero.azimov.pojo.Nav
import com.selbero.azimov.services.AttendeeApi
import kotlinx.coroutines.launch

/**
 * My Contacts (/my_contacts): the signed-in attendee's card and contacts; without a signed-in
 * attendee it starts the sign-in, and leaves when that fails or is cancelled.
 */
open class MyContactsFragment : AzimovFragmentImpl() {

    /**
     * A new Product() is used for the lookup, on first access only.
     */
    protected open val component: MyContactsScreenComponent by lazy { Product().getScreenComponent(MyContactsScreenComponent::class) }
    protected open val appComponent: MagicBadgeAppComponent by lazy { Product().get(MagicBadgeAppComponent::class) }
    /**
     * The theme comes from the screen component, so a component subclass that overrides getTheme
     * changes it here.
     */
    protected open val theme: ConnectTheme by lazy { component.getTheme() }
    protected open val semantics: ConnectSemantics by lazy { appComponent.semantics }

    /**
     * The view model is scoped to the activity, so it and its state outlive this fragment's view.
     * Other fragments of the same activity asking for it share the instance. Lazy, so
     * requireActivity runs only after attach.
     */
    private val viewModel: MyContactsViewModel by lazy {
        ViewModelProvider(requireActivity(), component.getViewModelFactory()).get(MyContactsViewModel::class.java)
    }

    private val attendeeActivatedListener = object : AttendeeApi.OnAttendeeActivatedListener {
        // A successful login loads the data whether or not isActivation is true.
        override fun onAttendeeActivated(isActivation: Boolean) = viewModel.load()
        // Failure and cancel both finish the whole activity, not just this fragment.
        override fun onFail() = requireActivity().finish()
        override fun onCancel() = requireActivity().finish()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Theme colours are loaded in a coroutine bound to the view's lifecycle, and until then
        // they are transparent.
        viewLifecycleOwner.lifecycleScope.launch { theme.loadResources(requireContext()) }
        return ComposeView(requireContext()).apply {
            // Disposes the composition when the view tree's lifecycle is destroyed, matching the
            // fragment's view lifetime.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                MagicBadgeTheme {
                    // The state holder supplies the themings, the semantics and the onNavigate
                    // handler used by both screens below.
                    val state = rememberMyContactsScreenState(theme, semantics)
                    // collectAsState recomposes on every new uiState value.
                    val uiState by viewModel.uiState.collectAsState()
                    when (val ui = uiState) {
                        // Nothing is drawn while loading; there is no spinner.
                        MyContactsUiState.Loading -> {}
                        // The pre-configuration button navigates through the same onNavigate
                        // handler as the list screen's buttons.
                        MyContactsUiState.ContactNotConfigured -> MyContactsPreConfigurationScreen(
                            commonTheming = state.commonTheming,
                            semantics = state.myContactsSemantics,
                            scrollState = rememberScrollState(),
                            onPreconfiguredClick = state::onNavigate
                        )
                        is MyContactsUiState.Success -> MyContactsListScreen(
                            myContact = ui.myContact,
                            contactRequests = ui.contactRequests,
                            contacts = ui.contacts,
                            pendingContacts = ui.pendingContacts,
                            commonTheming = state.commonTheming,
                            theming = state.myContactsTheming,
                            semantics = state.myContactsSemantics,
                            pageIndex = 0,
                            onDisplayBadgeClick = { state.onNavigate(Nav("/magicbadge")) },
                            onScanBadgeClick = { state.onNavigate(Nav("/scanner")) },
                        )
                    }
                }
            }
        }
    }

    /**
     * super runs first, then the login check.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs on every view creation, so a recreated view calls load again and launches another
        // collecting coroutine.
        if (AttendeeApi.getInstance().isLoggedIn) viewModel.load()
        else AttendeeApi.getInstance().login(activity, attendeeActivatedListener)
    }
}
