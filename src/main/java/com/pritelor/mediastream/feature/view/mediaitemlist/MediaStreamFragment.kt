/*
 * Shows a Compose list of media stream items for one venue inside a fragment, with every
 * dependency resolved lazily from a component fetched through Product().get. onCreate reads the
 * venue id from the navigation uri. onCreateView launches a coroutine that loads theme resources
 * and then starts the service, and returns the ComposeView. The first onResume asks for
 * notification permission and sends a Load intent to a view model shared across the activity. The
 * service can also start from the permission callback and from the permission result.
 */
package com.pritelor.mediastream.feature.view.mediaitemlist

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
import com.pritelor.core.notifications.PushNotificationHelper
import com.pritelor.core.util.Product
import com.pritelor.core.util.get
import com.pritelor.mediastream.component.MediaStreamItemsScreenComponent
import com.pritelor.mediastream.feature.analytics.MediaStreamItemsScreenView
import com.pritelor.mediastream.feature.config.MediaStreamConfig
import com.pritelor.mediastream.feature.semantics.MediaStreamSemantics
import com.pritelor.mediastream.feature.service.MediaStreamServiceProvider
import com.pritelor.mediastream.feature.view.model.MediaStreamItemsViewIntent
import com.pritelor.mediastream.feature.view.model.MediaStreamItemsViewModel
import com.pritelor.mediastream.feature.view.theme.MediaStreamScreenTheme
import com.pritelor.mediastream.feature.view.theme.MediaStreamTheme
import com.selbero.azimov.fragments.AzimovFragmentImpl
import com.selbero.azimov.fragments.analytics.ScreenViewUtil
import kotlinx.coroutines.launch

/**
 * Open, and its dependencies are protected, so subclasses get the same lazily resolved objects.
 */
open class MediaStreamFragment : AzimovFragmentImpl() {

    companion object

    /**
     * Stays null when there is no navigation uri, and the Load intent then receives null.
     */
    var venueId: String? = null

    /**
     * Not saved to the bundle, so a recreated fragment instance repeats the first-resume work.
     */
    private var loaded = false

    /**
     * The first access to any lazy property below triggers this lookup.
     */
    protected val component by lazy { Product().get(MediaStreamItemsScreenComponent::class) }

    protected val theme by lazy { component.theme }

    protected val config: MediaStreamConfig by lazy { component.appComponent.config }

    protected val semantics: MediaStreamSemantics by lazy { component.appComponent.semantics }

    protected val serviceProvider: MediaStreamServiceProvider by lazy { component.appComponent.serviceProvider }

    private val pushNotificationHelper: PushNotificationHelper
            by lazy {
                PushNotificationHelper(
                    1300,
                    component.appComponent.semantics.notificationsPermissionRational()
                )
            }

    private val analyticsTrackUseCase by lazy { component.appComponent.analyticsTrackUseCase }

    // activity-scoped view model
    private val viewModel by lazy {
        // Owned by the activity, so the same instance outlives this fragment's view and fragment
        // recreation, which is why onResume must not reload it blindly.
        ViewModelProvider(
            requireActivity(),
            component.viewModelFactory
        ).get(MediaStreamItemsViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // capture nav item and process it
        getNav()?.toUri()?.let { uri ->
            // parse
            venueId = component.navParser.parseNavUri(uri)
        }
    }

    @Suppress("DEPRECATION")
    @Deprecated("Deprecated in Java")
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {

        // Removes items contributed by the activity or by other fragments, so this screen shows an
        // empty menu.
        menu.clear()
    }

    /**
     * The coroutine is bound to the view lifecycle, so it is cancelled when the view is destroyed.
     * startService runs only after loadResources returns.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // start service
        viewLifecycleOwner.lifecycleScope.launch {
            // load theme resources
            theme.loadResources(requireContext())

            // start service
            serviceProvider.startService()
        }

        // make compose view
        return ComposeView(requireContext()).apply {

            // set disposing composition strategy
            // for your fragment life cycle
            setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
            )

            // render page
            setContent {

                // show theme
                MediaStreamScreenTheme {

                    // makeTrackCall is passed as a function reference so the composables report
                    // events without holding the use case.
                    MediaStreamScreen(
                        config,
                        theme,
                        semantics,
                        serviceProvider,
                        viewModel,
                        ::makeTrackCall
                    )
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // only when this screen has loaded nothing yet: the activity-scoped view model may still
        // hold another venue's items
        if (!loaded) {
            // Set before the permission request, so the resume that follows the permission dialog
            // neither prompts again nor resends Load.
            loaded = true

            // ask permission
            if (!pushNotificationHelper.hasEnabledPermission()) {
                // enable push notifications
                pushNotificationHelper.enable(this) { success ->
                    if (success == true)
                        // Runs only when success is exactly true; false or null leaves the service
                        // as it is.
                        serviceProvider.startService()
                }
            }

            // load in case of uninitialized
            viewModel.onIntent(MediaStreamItemsViewIntent.Load(venueId))
        }

        // track screen
        trackScreenView()
    }

    @Deprecated("Deprecated in Java")
    @Suppress("DEPRECATION")
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The helper sees the result before the check below. That check ignores requestCode, so
        // any permission result with permission now enabled starts the service again.
        pushNotificationHelper.onRequestPermissionResult(requestCode, grantResults)

        // start service if just enabled
        if (pushNotificationHelper.hasEnabledPermission()) {
            serviceProvider.startService()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun getTitle(): CharSequence {
        return semantics.mediaItemsScreenTitle()
    }

    @Suppress("UNUSED_PARAMETER")
    fun makeTrackCall(trackEvent: TrackEvent) {
        // Forwards each event unchanged to the analytics use case.
        analyticsTrackUseCase.track(trackEvent)
    }

    override fun trackScreenView() {
        // Skipped when there is no nav. Otherwise it runs on every resume, with the title taken
        // from getTitle.
        getNav()?.let { nav ->
            val title = title
            ScreenViewUtil.trackScreenView(
                MediaStreamItemsScreenView(nav, title?.toString())
            )
        }
    }
}
