package com.selbero.azimov

import com.pritelor.rest.RestStart
import com.selbero.azimov.pojo.Nav
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * From the program's start, every path Nav registers (Nav.initialize and the screen components) opens its registered
 * screen class in the main screen. Left out: the event picker's paths (no screen class here) and the paths whose
 * screens have tests of their own.
 */
@RunWith(RobolectricTestRunner::class)
class RegisteredScreensTest {

    private val server = RestStart.server()

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun eachRegisteredPathOpensItsScreen() {
        server.start(8765)
        RestStart.connectNetwork()
        RestStart.launch()
        @Suppress("UNCHECKED_CAST")
        val registered = Nav::class.java.getDeclaredField("BY_PATH").apply { isAccessible = true }.get(null) as Map<String, Nav>
        val paths = registered.filterValues { it.className != null }.keys
            .filter { it !in OWN_TESTS && !it.startsWith("/mediastream") }.sorted()
        val failures = paths.mapNotNull { path ->
            val type = Class.forName(registered.getValue(path).className)
            try {
                val screen = RestStart.open(Nav(path)).supportFragmentManager
                val opened = RestStart.waitFor { type.isInstance(screen.findFragmentById(R.id.nav_activity_content)) }
                if (opened) null else "$path: ${screen.findFragmentById(R.id.nav_activity_content)}"
            } catch (e: Throwable) {
                "$path: $e"
            }
        }
        assertTrue("opened ${paths.size - failures.size} of ${paths.size}; failed:\n" + failures.joinToString("\n"), failures.isEmpty())
    }

    private companion object {
        val OWN_TESTS = setOf(
            "/event_guide", "/data_sets", "/intro",
            "/attendees", "/auth_debug", "/game", "/map", "/venues", "/scanner", "/pointer_map", "/pointer_map_full",
            "/magicbadge", "/today", "/activity", "/contact_request", "/contact", "/my_contacts", "/exchange_success",
            "/recommendations", "/sessions", "/events", "/surveys", "/entity_list", "/html", "/event"
        )
    }
}
