/*
 * Hosts the badge screen, built in Compose, inside a fragment that shares an activity-scoped view
 * model and sends it intents. When the navigation URI parses, it posts an Attendee and finishes
 * the activity without showing the screen. Otherwise a ComposeView renders BadgeScreen, which
 * starts login when unauthenticated, and a successful login sends AuthChange back to the view
 * model. Window brightness is forced to full while the view exists. Once the activity is created,
 * the drawer padding view and the action bar are hidden.
 */
package com.pritelor.feature.magicbadge.view

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import com.pritelor.analytics2.domain.TrackEvent
import com.pritelor.core.util.Product
import com.pritelor.core.util.get
import com.pritelor.core.util.getScreenComponent
import com.pritelor.feature.magicbadge.MagicBadgeAppComponent
import com.pritelor.feature.common.ConnectSemantics
import com.pritelor.feature.magicbadge.InsetsUtil
import com.pritelor.feature.magicbadge.MagicBadgeScreenComponent
import com.pritelor.feature.magicbadge.MagicBadgeViewModel
import com.pritelor.feature.magicbadge.intent.MagicBadgeViewIntent
import com.pritelor.feature.theme.ConnectTheme
import com.pritelor.feature.theme.MagicBadgeTheme
import com.pritelor.model.AuthState
import com.selbero.azimov.R
import com.selbero.azimov.fragments.AzimovFragmentImpl
import com.selbero.azimov.model.Attendee
import com.selbero.azimov.services.AttendeeApi
import com.selbero.azimov.util.ReplaceInfoUtil

import kotlinx.coroutines.launch

open class MagicBadgeFragment : AzimovFragmentImpl() {

    /**
     * Resolved lazily, so the Product lookup runs on first use rather than at construction. It is
     * open so subclasses can supply their own component.
     */
    protected open val component: MagicBadgeScreenComponent by lazy {
        Product().getScreenComponent(MagicBadgeScreenComponent::class)
    }
    protected open val appComponent: MagicBadgeAppComponent by lazy {
        Product().get(MagicBadgeAppComponent::class)
    }
    protected open val theme: ConnectTheme by lazy { component.getTheme() }
    protected open val semantics: ConnectSemantics by lazy { appComponent.semantics }

    /**
     * Scoped to the activity, so this instance is shared with other users of the same activity and
     * factory. First access needs an attached fragment, because requireActivity throws otherwise.
     */
    private val viewModel: MagicBadgeViewModel by lazy {
        ViewModelProvider(
            requireActivity(),
            component.getViewModelFactory()
        ).get(MagicBadgeViewModel::class.java)
    }

    /**
     * Activation moves the view model to AUTHENTICATED. A failed or cancelled login closes the
     * whole activity instead of leaving the unauthenticated screen up.
     */
    private val attendeeActivatedListener =
        object : AttendeeApi.OnAttendeeActivatedListener {
            override fun onAttendeeActivated(profileJustCreated: Boolean) {
                onIntent(MagicBadgeViewIntent.AuthChange(AuthState.AUTHENTICATED))
            }

            override fun onFail() = requireActivity().finish()
            override fun onCancel() = requireActivity().finish()
        }
    /**
     * Given to BadgeScreen as onUnauthenticated. It reads the nullable activity property, so it
     * passes whatever activity is attached at call time.
     */
    private val launchLogin = {
        AttendeeApi.getInstance().login(activity, attendeeActivatedListener)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // This cast requires an AppCompatActivity host, and any other host throws
        // ClassCastException here.
        val appCompatActivity = context as AppCompatActivity
        // Both lookups are null-safe, so a host without the drawer or padding view skips this. The
        // action bar is hidden only when the padding view is found.
        appCompatActivity
            .findViewById<DrawerLayout>(R.id.drawer_layout)
            ?.findViewById<View>(R.id.view_padding)
            ?.apply {
                visibility = View.GONE
                appCompatActivity.supportActionBar?.hide()
            }

        InsetsUtil.insetsForCustomTopBar(appCompatActivity)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A navigation URI that yields data skips the badge entirely: the value is posted as an
        // Attendee id and the activity finishes.
        nav?.toUri()?.let { uri ->
            component.getNavParser().parseNavUri(uri)?.let { data ->
                ReplaceInfoUtil.post(Attendee(data.toLong()))
                requireActivity().finish()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The coroutine is tied to the view lifecycle and is cancelled on view destruction.
        // Composition starts without waiting for the resources.
        viewLifecycleOwner.lifecycleScope.launch { theme.loadResources(requireContext()) }

        return ComposeView(requireContext()).apply {
            // Disposes the composition when the fragment's view lifecycle is destroyed, not when
            // the view leaves the window.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                MagicBadgeTheme {
                    val sharingTitle = title?.toString()
                    // Keyed on the fragment, so one lambda instance survives recompositions and
                    // BadgeScreen gets a stable onTrackEvent.
                    val onTrack = remember(this@MagicBadgeFragment) {
                        { event: TrackEvent ->
                            appComponent.analyticsTrackUseCase.track(event)
                        }
                    }
                    BadgeScreen(
                        viewModel = viewModel,
                        connectConfig = appComponent.config,
                        connectTheme = theme,
                        connectSemantics = semantics,
                        title = sharingTitle,
                        activity = requireActivity(),
                        onUnauthenticated = launchLogin,
                        onTrackEvent = onTrack,
                    )
                }
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Removes any items added by the superclass or the activity, so this screen shows an empty
        // options menu.
        menu.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Load is sent on every view creation, including a return from the back stack, because the
        // view model outlives the view.
        viewModel.onIntent(MagicBadgeViewIntent.Load)
        setBrightness(requireContext(), true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // BRIGHTNESS_OVERRIDE_NONE hands brightness back to the system setting.
        setBrightness(requireContext(), false)
    }

    private fun onIntent(intent: MagicBadgeViewIntent) = viewModel.onIntent(intent)

    /**
     * Does nothing when the context is not an Activity. Assigning window.attributes back is what
     * makes the window apply the changed brightness.
     */
    private fun setBrightness(context: Context, fullBrightness: Boolean) {
        (context as? Activity)?.run {
            val params = window.attributes.apply {
                screenBrightness =
                    if (fullBrightness) WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL
                    else WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
            }
            window.attributes = params
        }
    }
}
