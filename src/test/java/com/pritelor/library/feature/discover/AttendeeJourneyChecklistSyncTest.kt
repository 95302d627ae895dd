/*
 * Reads an attendee-journey checklist from the event server into the user database and checks that
 * a status set on the device reaches the server with the next read. The stack is built by hand as
 * in the details test: a local source, a remote source through the checklist Retrofit client, and
 * a repository with no request delay. After the first read, a1 is marked COMPLETED through the
 * update use case. Then the list's cache timestamp in Prefs is set to 0, so the next read fetches
 * the checklist again. That read must send the stored status to the server and keep it on a1.
 */
package com.pritelor.library.feature.discover

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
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
import com.pritelor.library.feature.discover.domain.model.attendeejourney.AttendeeJourneyActivityStatus
import com.pritelor.library.feature.discover.domain.model.attendeejourney.AttendeeJourneyChecklistResponse
import com.pritelor.library.feature.discover.domain.transform.AttendeeJourneyTransformer
import com.pritelor.library.feature.discover.domain.usecase.attendeejourney.DefaultFilterAttendeeJourneyActivities
import com.pritelor.library.feature.discover.domain.usecase.attendeejourney.DefaultGetAttendeeJourneyActivitiesUseCase
import com.pritelor.library.feature.discover.domain.usecase.attendeejourney.DefaultUpdateAttendeeJourneyActivityStatusUseCase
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
 * An attendee-journey checklist read from the checklist service (the event-server stand-in) into the
 * user database; a status the attendee gives is kept on the device and reaches the service with the
 * next sync.
 */
@RunWith(RobolectricTestRunner::class)
class AttendeeJourneyChecklistSyncTest {

    /**
     * Recreated before every test and shut down after it.
     */
    private lateinit var server: EventBackendServer

    @Before
    fun setUp() {
        // The server keeps its data under the app's cache directory in "server".
        server = EventBackendServer(File(ApplicationProvider.getApplicationContext<Context>().cacheDir, "server"))
        // Event "demo" matches the event code set on AppInfoProvider in the test.
        server.addEvent("demo", "Conference", "2026-12-14T09:00:00Z", "2026-12-16T18:00:00Z", "UTC", false)
        // a1 sorts before a2, so a1 is first in every list read below.
        server.attendeeJourney().putChecklist("onboarding", """[
            {"id": "a1", "title": "Visit the booth", "sort_order": 1},
            {"id": "a2", "title": "Rate a session", "sort_order": 2}]""")
        // Fixed port 8765, started once the event and checklist exist.
        server.start(8765)
    }

    @After
    fun tearDown() {
        server.shutdown()
    }

    @Test
    fun theChecklistIsReadAndAStatusReachesTheService() = runBlocking {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val cm = context.getSystemService(ConnectivityManager::class.java)!!
        // The active network reports internet capability before the sources are built.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork,
            NetworkCapabilities.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build())
        val product = Product.getInstance()
        val appInfoProvider = product.get(AppInfoProvider::class)
        // Sources built afterwards read and write event "demo".
        appInfoProvider.setEventCode("demo")
        val config = DefaultDiscoverConfig(ThemingConfig(context))
        val checklistConfig = DefaultAttendeeJourneyChecklistConfig(config)
        val local = DefaultAttendeeJourneyLocalSource(checklistConfig, UserAccessDatabaseSource(),
            AttendeeJourneyChecklistSQLBuilder(), appInfoProvider, Prefs.getInstance())
        val deadline = System.currentTimeMillis() + 10_000
        // Polls every 20 ms for up to 10 000 ms with a list id that has no rows, until the store
        // stops answering Response.NotFound. Unlike the details test's waitFor, it does not idle
        // the main looper.
        while (local.getAttendeeJourneyActivities(listId = "none") == Response.NotFound && System.currentTimeMillis() < deadline) Thread.sleep(20)
        val repository = DefaultAttendeeJourneyRepository(
            DefaultAttendeeJourneyRemoteSource(config, appInfoProvider,
                AttendeeJourneyChecklistRetrofitClient(product, checklistConfig).retrofitClient),
            local, requestDelayMs = 0)
        // A single filter instance is shared by the read and update use cases.
        val filter = DefaultFilterAttendeeJourneyActivities()
        val activities = DefaultGetAttendeeJourneyActivitiesUseCase(repository, AttendeeJourneyTransformer(), filter)

        // The cast throws if the first emission is any response other than an activity list.
        val first = activities(null, "onboarding").first() as AttendeeJourneyChecklistResponse.ActivityList
        // Titles come back in sort_order: a1 first, then a2.
        assertEquals(listOf("Visit the booth", "Rate a session"), first.activityList.map { it.title })

        // Marks a1 completed in "onboarding"; the result is the updated list.
        val updated = DefaultUpdateAttendeeJourneyActivityStatusUseCase(repository, AttendeeJourneyTransformer(), filter)
            .invoke(AttendeeJourneyActivityStatus("a1", ActivityStatus.COMPLETED), "onboarding").first()
        // first() is a1, the activity just updated.
        assertEquals(ActivityStatus.COMPLETED, (updated as AttendeeJourneyChecklistResponse.ActivityList).activityList.first().status)

        // the cache expires: the checklist is read again and the attendee's statuses are synced
        Prefs.getInstance().put("com.pritelor.discover.cache.timestamp.demo.onboarding", 0L)
        // The list is read again after the timestamp was reset.
        val synced = activities(null, "onboarding").first() as AttendeeJourneyChecklistResponse.ActivityList
        // The server holds a1 alone, with its status in lowercase. a2 was never changed, so it has
        // no entry.
        assertEquals(mapOf("a1" to "completed"), server.attendeeJourney().statuses("demo"))
        // a1 keeps COMPLETED after the re-read, and a2 is INCOMPLETE.
        assertEquals(listOf(ActivityStatus.COMPLETED, ActivityStatus.INCOMPLETE), synced.activityList.map { it.status })
    }
}
