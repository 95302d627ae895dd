/*
 * Hosts the badge scanner as a Compose screen inside a fragment, wiring an activity-scoped
 * ScannerViewModel, theme, semantics, analytics and a login callback into ScannerScreen. When the
 * view is created, it sends Reset if the attendee is already logged in, otherwise
 * NOT_AUTHENTICATED. The login listener reports success back to the view model as AUTHENTICATED
 * and closes the host activity on cancel or failure. Components are resolved lazily from Product
 * on first use, and while the scanner is shown the host's drawer padding and action bar are
 * hidden.
 */
package com.pritelor.feature.scanner.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.pritelor.core.util.Product
import com.pritelor.core.util.get
import com.pritelor.core.util.getScreenComponent
import com.pritelor.feature.common.ConnectSemantics
import com.pritelor.feature.magicbadge.MagicBadgeAppComponent
import com.pritelor.feature.scanner.ScannerScreenComponent
import com.pritelor.feature.scanner.ScannerViewModel
import com.pritelor.feature.scanner.intent.ScannerViewIntent
import com.pritelor.feature.theme.ConnectTheme
import com.pritelor.feature.theme.MagicBadgeTheme
import com.pritelor.model.AuthState
import com.selbero.azimov.R
import com.selbero.azimov.fragments.AzimovFragmentImpl
import com.selbero.azimov.services.AttendeeApi
import kotlinx.coroutines.launch

internal open class ScannerFragment : AzimovFragmentImpl() {
    /**
     * Open so a subclass can supply its own component; the lazy delegate resolves it on first
     * access, not at construction.
     */
    protected open val component: ScannerScreenComponent by lazy { Product().getScreenComponent(ScannerScreenComponent::class) }
    protected open val appComponent: MagicBadgeAppComponent by lazy { Product().get(MagicBadgeAppComponent::class) }

    /**
     * Scoped to the host activity's ViewModelStore, so the view model outlives this fragment's
     * view; first access needs the fragment to be attached, because requireActivity throws
     * otherwise.
     */
    private val viewModel by lazy {
        ViewModelProvider(requireActivity(), component.viewModelFactory)
            .get(ScannerViewModel::class.java)
    }

    protected open val theme: ConnectTheme by lazy { component.theme }
    protected open val semantics: ConnectSemantics by lazy { appComponent.semantics }

    /**
     * Success moves the view model to AUTHENTICATED, while cancel and failure both end the whole
     * host activity instead of returning to the scanner.
     */
    private val attendeeActivatedListener = object : AttendeeApi.OnAttendeeActivatedListener {
        override fun onAttendeeActivated(profileJustCreated: Boolean) {
            onIntent(ScannerViewIntent.AuthChange(AuthState.AUTHENTICATED))
        }

        override fun onCancel() {
            requireActivity().finish()
        }

        override fun onFail() {
            requireActivity().finish()
        }
    }

    /**
     * Passes the nullable `activity` at call time, not when the lambda is created.
     */
    private val launchLogin: () -> Unit = { AttendeeApi.getInstance().login(activity, attendeeActivatedListener) }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Hide the drawer padding view and the action bar while the scanner is shown
        with(context as AppCompatActivity) {
            // The cast throws if the host is not an AppCompatActivity; the action bar is hidden
            // only when the padding view exists.
            val padding = findViewById<DrawerLayout>(R.id.drawer_layout)?.findViewById<View>(R.id.view_padding)
            if (padding != null) {
                padding.visibility = View.GONE
                supportActionBar?.hide()
            }
        }
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        // Chooses the starting intent from the current login state, so a logged-out user starts in
        // NOT_AUTHENTICATED.
        if (AttendeeApi.getInstance().isLoggedIn()) {
            viewModel.onIntent(ScannerViewIntent.Reset)
        } else {
            viewModel.onIntent(ScannerViewIntent.AuthChange(AuthState.NOT_AUTHENTICATED))
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Runs in the view lifecycle scope, so loading is cancelled if the view is destroyed
        // first.
        viewLifecycleOwner.lifecycleScope.launch {
            theme.loadResources(requireContext())
        }

        return ComposeView(requireContext()).apply {
            // Ties disposal of the composition to the fragment view's lifecycle rather than to
            // window detachment.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                MagicBadgeTheme {
                    ScannerScreen(
                        viewModel = viewModel,
                        connectConfig = appComponent.config,
                        connectTheme = theme,
                        connectSemantics = semantics,
                        onDismiss = { requireActivity().finish() },
                        launchLogin = launchLogin,
                        activity = requireActivity(),
                        onTrackEvent = { appComponent.analyticsTrackUseCase.track(it) },
                    )
                }
            }
        }
    }

    override fun onCreateOptionsMenu(
        menu: Menu,
        inflater: MenuInflater,
    ) {
        super.onCreateOptionsMenu(menu, inflater)
        // Clearing after super removes every item added before this point, so the scanner shows an
        // empty options menu.
        menu.clear()
    }

    /**
     * Lets the login listener feed results into the same view model that the screen observes.
     */
    private fun onIntent(intent: ScannerViewIntent) {
        viewModel.onIntent(intent)
    }
}
