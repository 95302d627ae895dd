/*
 * Wires the Discover read path by hand, from local and remote data sources through a repository to
 * the use case, and runs it against an event server started fresh for each test. The "home" screen
 * is read three times: first to fill the cache, then after the server's copy changed, then after
 * its stored timestamp is reset. The event code on the shared AppInfoProvider must match the
 * server's event, and it is also part of the timestamp key.
 */
package com.pritelor.library.feature.discover

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.galnevel.cestech.standin.EventBackendServer
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.Product
import com.pritelor.core.util.get
import com.pritelor.library.feature.discover.config.DefaultDiscoverConfig
import com.pritelor.library.feature.discover.data.DefaultDiscoverRepository
import com.pritelor.library.feature.discover.data.local.DefaultDiscoverLocalDataSource
import com.pritelor.library.feature.discover.data.remote.DefaultDiscoverRemoteDataSource
import com.pritelor.library.feature.discover.domain.DefaultGetDiscoverUseCase
import com.pritelor.library.feature.discover.domain.transform.DiscoverTransformer
import com.pritelor.ui.theming.config.ThemingConfig
import com.selbero.azimov.model.Prefs
import com.selbero.azimov.model.userData.UserAccessDatabaseSource
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * A Discover sequence read from the Discover service (the event-server stand-in), kept in the user
 * database's Discover tables while the cache is fresh, and read again from the service once it expired.
 */
@RunWith(RobolectricTestRunner::class)
class DiscoverSequenceSyncTest {

    private lateinit var server: EventBackendServer

    @Before
    fun setUp() {
        // The server keeps its files in a "server" folder of the app's cache directory. The event
        // and the screen are added before start(), so the first fetch finds them.
        server = EventBackendServer(File(ApplicationProvider.getApplicationContext<Context>().cacheDir, "server"))
        server.addEvent("demo", "Conference", "2026-12-14T09:00:00Z", "2026-12-16T18:00:00Z", "UTC", false)
        server.library().putDiscoverScreen("home", screen("Welcome to the Conference"))
        // Every test starts the server on this same port, so tearDown shuts it down after each
        // one.
        server.start(8765)
    }

    @After
    fun tearDown() {
        server.shutdown()
    }

    /**
     * [welcome] is put into the JSON unescaped, so it must hold no double quote or backslash. The
     * sort_order values 1 and 2 fix the order the test checks.
     */
    private fun screen(welcome: String) = """
        {"id": "home", "name": "Home", "start_time": null, "containers": [
          {"id": "w1", "type": "welcome", "sort_order": 1, "title": "$welcome", "subtitle": "Day one",
           "action": {"title": "Agenda", "link": "/events"}},
          {"id": "q1", "type": "quick_links", "sort_order": 2, "title": "Shortcuts",
           "links": [{"link": "/events", "label": "Agenda", "image": {"url": "https://img.example/agenda.png"}}]}
        ]}""".trimIndent()

    @Test
    fun theSequenceIsCachedAndRefreshedOnceExpired() = runBlocking {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val config = DefaultDiscoverConfig(ThemingConfig(context))
        val appInfoProvider = Product.getInstance().get(AppInfoProvider::class)
        // the event the app runs for, as the start chooses it
        appInfoProvider.setEventCode("demo")
        val local = DefaultDiscoverLocalDataSource(config, UserAccessDatabaseSource(), appInfoProvider)
        val deadline = System.currentTimeMillis() + 10_000
        // Polls every 20 ms, for at most 10 s, while getCount() is below zero. Past the deadline
        // the test goes on anyway.
        while (local.getCount() < 0 && System.currentTimeMillis() < deadline) Thread.sleep(20)
        val discover = DefaultGetDiscoverUseCase(config,
            DefaultDiscoverRepository(local, DefaultDiscoverRemoteDataSource(config, appInfoProvider)), DiscoverTransformer())

        val first = discover.getDiscoverData("home")
        // Sorted by sortOrder, the titles are the welcome title (order 1) and then "Shortcuts"
        // (order 2).
        assertEquals(listOf("Welcome to the Conference", "Shortcuts"), first.containers.sortedBy { it.sortOrder }.map { it.title })

        server.library().putDiscoverScreen("home", screen("Welcome back"))
        // The server now holds "Welcome back", so getting the old title here shows the read came
        // from the local tables, not the service.
        assertEquals("Welcome to the Conference", discover.getDiscoverData("home").containers.minBy { it.sortOrder }.title)

        // A stored time of 0 makes the cache look expired. With event "demo" the key is
        // com.pritelor.discover.cache.timestamp.demo.home.
        Prefs.getInstance().put("com.pritelor.discover.cache.timestamp.${appInfoProvider.getAppInfo().eventCode}.home", 0L)
        assertEquals("Welcome back", discover.getDiscoverData("home").containers.minBy { it.sortOrder }.title)
    }
}
