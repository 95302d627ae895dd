package com.pritelor.library.feature.schedule

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.galnevel.cestech.standin.EventBackendServer
import com.pritelor.core.model.Product
import com.pritelor.core.util.get
import com.pritelor.database.DatabaseComponent
import com.pritelor.database.schedule.ScheduleDatabaseStartupUseCase
import com.pritelor.library.feature.schedule.view.model.ScheduleSessionViewModel
import com.pritelor.screen.search.results.intent.SearchListIntent
import com.pritelor.screen.search.results.model.MviSearchListViewModel
import com.selbero.azimov.model.Model
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowStatFs
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * The session search's view model, as the schedule screen component makes it, over the event's
 * schedule database: a query lists the matching sessions; an empty query lists none.
 */
@RunWith(RobolectricTestRunner::class)
class SessionSearchTest {

    private lateinit var server: EventBackendServer

    @Before
    fun setUp() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        ShadowStatFs.registerStats(File(Model.getAppFolder(context), "schedule"), 1_000_000, 1_000_000, 1_000_000)
        server = EventBackendServer(File(context.cacheDir, "server"))
        server.addEvent("demo", "Conference", "2026-12-14T09:00:00Z", "2026-12-16T18:00:00Z", "UTC", false)
        server.addSession("demo", 1, "Opening talk", "2026-12-14T09:00:00Z", "2026-12-14T10:00:00Z", false)
        server.addSession("demo", 2, "Keynote", "2026-12-14T10:00:00Z", "2026-12-14T11:00:00Z", false)
        server.addSession("demo", 3, "Closing talk", "2026-12-16T16:00:00Z", "2026-12-16T17:00:00Z", false)
        server.start(8765)
        val states = runBlocking {
            Product.getInstance().get(DatabaseComponent::class).getScheduleDatabaseStartupUseCase()
                .openDatabase(ScheduleDatabaseStartupUseCase.Request("demo")).toList()
        }
        assertEquals(states.toString(), ScheduleDatabaseStartupUseCase.State.Completed, states.last())
    }

    @After
    fun tearDown() {
        server.shutdown()
    }

    @Test
    fun aQueryListsTheMatchingSessions() {
        val viewModel = Product.getInstance().getScreenComponent(ScheduleScreenComponent::class.java)
            .viewModelFactory.create(MviSearchListViewModel::class.java)

        viewModel.onIntent(SearchListIntent.LoadSearchResults("talk", emptyList()))
        val found = viewModel.state.filter { !it.loading && it.items.isNotEmpty() }.timeout(20, TimeUnit.SECONDS).blockingFirst()
        assertEquals(setOf("Opening talk", "Closing talk"), found.items.filterIsInstance<ScheduleSessionViewModel>().map { it.title }.toSet())

        viewModel.onIntent(SearchListIntent.LoadSearchResults("", emptyList()))
        val none = viewModel.state.filter { !it.loading && it.items.isEmpty() }.timeout(20, TimeUnit.SECONDS).blockingFirst()
        assertEquals(null, none.error)
    }
}
