/*
 * Drives the activity-details view model over a hand-built attendee-journey stack: a local source
 * on the user database, a remote source through the checklist Retrofit client, and a repository
 * with no request delay. It first reads the "onboarding" checklist once to fill the local store.
 * It then sends the model a Load intent and two status changes, the second flagged as undo,
 * checking the shown title, status and snackbar after each. Results come back through work posted
 * to the main looper, so waitFor idles that looper while it polls.
 */
package com.pritelor.library.feature.discover

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.galnevel.cestech.standin.EventBackendServer
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.Product
import com.pritelor.core.util.get
import com.pritelor.library.feature.discover.config.DefaultAttendeeJourneyChecklistConfig
import com.pritelor.library.feature.discover.config.DefaultDiscoverConfig
import com.pritelor.library.feature.discover.data.Response
import com.pritelor.library.feature.discover.data.local.attendeejourney.DefaultAttendeeJourneyLocalSource
import com.pritelor.library.feature.discover.data.local.sql.attendeejourney.AttendeeJourneyChecklistSQLBuilder
import com.pritelor.library.feature.discover.data.remote.attendeejourney.AttendeeJourneyChecklistRetrofitClient
import com.pritelor.library.feature.discover.data.remote.attendeejourney.DefaultAttendeeJourneyRemoteSource
import com.pritelor.library.feature.discover.data.repository.attendeejourney.DefaultAttendeeJourneyRepository
import com.pritelor.library.feature.discover.domain.model.attendeejourney.ActivityStatus
import com.pritelor.library.feature.discover.domain.transform.AttendeeJourneyTransformer
import com.pritelor.library.feature.discover.domain.usecase.attendeejourney.DefaultFilterAttendeeJourneyActivities
import com.pritelor.library.feature.discover.domain.usecase.attendeejourney.DefaultGetAttendeeJourneyActivitiesUseCase
import com.pritelor.library.feature.discover.domain.usecase.attendeejourney.DefaultGetAttendeeJourneyActivityUseCase
import com.pritelor.library.feature.discover.domain.usecase.attendeejourney.DefaultUpdateAttendeeJourneyActivityStatusUseCase
import com.pritelor.library.feature.discover.view.attendeejourney.AttendeeJourneyActivityDetailsIntent
import com.pritelor.library.feature.discover.view.model.attendeejourney.ActivityDetailsViewState
import com.pritelor.library.feature.discover.view.model.attendeejourney.AttendeeJourneyActivityDetailsViewModel
import com.pritelor.ui.theming.config.ThemingConfig
import com.selbero.azimov.model.Prefs
import com.selbero.azimov.model.userData.UserAccessDatabaseSource
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * The activity details view model over the checklist the stand-in serves: it shows the activity
 * named, a status change is stored and shown with its undo snackbar, and the undo returns it.
 */
@RunWith(RobolectricTestRunner::class)
class AttendeeJourneyActivityDetailsTest {

    /**
     * Recreated before every test and shut down after it.
     */
    private lateinit var server: EventBackendServer

    @Before
    fun setUp() {
        // The server keeps its data under the app's cache directory in "server".
        server = EventBackendServer(File(ApplicationProvider.getApplicationContext<Context>().cacheDir, "server"))
        // Event "demo" matches the event code given to AppInfoProvider in the test.
        server.addEvent("demo", "Conference", "2026-12-14T09:00:00Z", "2026-12-16T18:00:00Z", "UTC", false)
        // Two activities, ordered by sort_order; a2 is the one the view model loads.
        server.attendeeJourney().putChecklist("onboarding", """[
            {"id": "a1", "title": "Visit the booth", "sort_order": 1},
            {"id": "a2", "title": "Rate a session", "sort_order": 2}]""")
        // Fixed port 8765, started after the event and checklist exist.
        server.start(8765)
    }

    @After
    fun tearDown() {
        server.shutdown()
    }

    /**
     * Each pass idles the main looper and then sleeps 20 ms. Posted view-model work therefore runs
     * while the test thread waits. It stops after 10 000 ms without failing, leaving that to the
     * assertions.
     */
    private inline fun waitFor(check: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!check() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun anActivityOfTheChecklistIsShownAndItsStatusChangedAndUndone() = runBlocking {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // The shadow's active network gets NET_CAPABILITY_INTERNET before any source is built, so
        // code that reads the network's capabilities sees it online.
        val cm = context.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork,
            NetworkCapabilities.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build())
        val product = Product.getInstance()
        val appInfoProvider = product.get(AppInfoProvider::class)
        // Sources built afterwards work against event "demo", which setUp created on the server.
        appInfoProvider.setEventCode("demo")
        val config = DefaultDiscoverConfig(ThemingConfig(context))
        val checklistConfig = DefaultAttendeeJourneyChecklistConfig(config)
        val local = DefaultAttendeeJourneyLocalSource(checklistConfig, UserAccessDatabaseSource(),
            AttendeeJourneyChecklistSQLBuilder(), appInfoProvider, Prefs.getInstance())
        // Asks the local store for a list id that has no rows and waits until the answer is no
        // longer Response.NotFound. Only then is the repository built over the store.
        waitFor { local.getAttendeeJourneyActivities(listId = "none") != Response.NotFound }
        // requestDelayMs = 0 keeps the repository from pausing before its server requests.
        val repository = DefaultAttendeeJourneyRepository(
            DefaultAttendeeJourneyRemoteSource(config, appInfoProvider,
                AttendeeJourneyChecklistRetrofitClient(product, checklistConfig).retrofitClient),
            local, requestDelayMs = 0)
        // One read of "onboarding" stores the checklist locally before the view model is built, so
        // its use cases can find a2.
        DefaultGetAttendeeJourneyActivitiesUseCase(repository, AttendeeJourneyTransformer(), DefaultFilterAttendeeJourneyActivities())(null, "onboarding").first()

        val viewModel = AttendeeJourneyActivityDetailsViewModel(
            DefaultGetAttendeeJourneyActivityUseCase(repository, AttendeeJourneyTransformer()),
            DefaultUpdateAttendeeJourneyActivityStatusUseCase(repository, AttendeeJourneyTransformer(), DefaultFilterAttendeeJourneyActivities()))
        // Load names the activity and its list; until an answer arrives the details state is
        // Loading.
        viewModel.onIntent(AttendeeJourneyActivityDetailsIntent.Load("a2", "onboarding"))
        // Any state other than Loading ends the wait, including an error; the title assertion
        // tells them apart.
        waitFor { viewModel.state.value.detailViewState != ActivityDetailsViewState.Loading }
        assertEquals("Rate a session", viewModel.state.value.attendeeJourneyActivity?.title)

        // The arguments are the activity, its new status, its previous status, the current state
        // and a source label. The previous status, INCOMPLETE, is what the snackbar later offers
        // as undo.
        viewModel.onIntent(AttendeeJourneyActivityDetailsIntent.ChangeActivityStatus(
            "a2", ActivityStatus.COMPLETED, ActivityStatus.INCOMPLETE, viewModel.state.value, "test"))
        // The snackbar appears only after the change has been applied, so the status assertion
        // runs after that point.
        waitFor { viewModel.snackBarData.value != null }
        assertEquals(ActivityStatus.COMPLETED, viewModel.state.value.attendeeJourneyActivity?.status)
        assertEquals(ActivityStatus.INCOMPLETE, viewModel.snackBarData.value?.undoActivityStatus)

        // The undo is sent as a change in reverse, COMPLETED back to INCOMPLETE, with undo = true.
        viewModel.onIntent(AttendeeJourneyActivityDetailsIntent.ChangeActivityStatus(
            "a2", ActivityStatus.INCOMPLETE, ActivityStatus.COMPLETED, viewModel.state.value, "test", undo = true))
        // The undo flag on the snackbar data, not a null snackbar, marks the undo as handled.
        waitFor { viewModel.snackBarData.value?.undo == true }
        assertEquals(ActivityStatus.INCOMPLETE, viewModel.state.value.attendeeJourneyActivity?.status)
    }
}
