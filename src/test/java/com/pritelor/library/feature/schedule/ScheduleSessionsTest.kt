package com.pritelor.library.feature.schedule

import android.content.ContentValues
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.galnevel.cestech.standin.EventBackendServer
import com.pritelor.core.model.Product
import com.pritelor.core.util.get
import com.pritelor.database.DatabaseComponent
import com.pritelor.database.schedule.ScheduleDatabaseStartupUseCase
import com.pritelor.library.feature.schedule.api.data.model.SessionsFilter
import com.pritelor.library.feature.schedule.api.data.model.SortOrder
import com.pritelor.library.feature.schedule.api.domain.model.TemporalScheduleItem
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
import java.time.LocalDate
import java.time.ZonedDateTime
import java.util.concurrent.TimeUnit

/**
 * The schedule over the event's schedule database, as the server makes it and the app downloads it.
 */
@RunWith(RobolectricTestRunner::class)
class ScheduleSessionsTest {

    private lateinit var server: EventBackendServer
    private lateinit var component: ScheduleAppComponent

    @Before
    fun setUp() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // Registers 1,000,000 total, free and available blocks for the schedule folder, for StatFs
        // queries on it.
        ShadowStatFs.registerStats(File(Model.getAppFolder(context), "schedule"), 1_000_000, 1_000_000, 1_000_000)
        server = EventBackendServer(File(context.cacheDir, "server"))
        server.addEvent("demo", "Conference", "2026-12-14T09:00:00Z", "2026-12-16T18:00:00Z", "UTC", false)
        // Opening and Keynote are on the 14th and Closing is on the 16th, so the 15th has no
        // session.
        server.addSession("demo", 1, "Opening", "2026-12-14T09:00:00Z", "2026-12-14T10:00:00Z", false)
        server.addSession("demo", 2, "Keynote", "2026-12-14T10:00:00Z", "2026-12-14T11:00:00Z", false)
        server.addSession("demo", 3, "Closing", "2026-12-16T16:00:00Z", "2026-12-16T17:00:00Z", false)
        // Category 11 ("Mobile") sits under 10 ("Tracks"); the Keynote is in 11.
        category(11L, "Mobile", 10L)
        // A null parent goes through putNull, which makes Tracks a top-level category.
        category(10L, "Tracks", null)
        // Links session 2 (Keynote) to category 11.
        row("event_event_category_links", "CREATE TABLE event_event_category_links (event INTEGER, event_category INTEGER)",
            "event" to 2L, "event_category" to 11L)
        // Each category is paired with itself, plus 10 over 11. Through the pair 10 to 11, a
        // filter on 10 reaches Keynote.
        for ((parent, child) in listOf(10L to 10L, 11L to 11L, 10L to 11L)) {
            row("event_category_closure", "CREATE TABLE event_category_closure (parent_ref INTEGER, child_ref INTEGER)",
                "parent_ref" to parent, "child_ref" to child)
        }
        // Started before the startup use case runs, because that use case downloads the database
        // from this server.
        server.start(8765)
        val product = Product.getInstance()
        // Collects every state the flow emits; the assertion shows all of them if the last one is
        // not Completed.
        val states = runBlocking {
            product.get(DatabaseComponent::class).getScheduleDatabaseStartupUseCase()
                .openDatabase(ScheduleDatabaseStartupUseCase.Request("demo")).toList()
        }
        assertEquals(states.toString(), ScheduleDatabaseStartupUseCase.State.Completed, states.last())
        // Fetched only once the database is open, because the tests read from it.
        component = product.get(ScheduleAppComponent::class)
    }

    /**
     * Copies the pairs into ContentValues and hands them to the server as one row. Only Long,
     * String and null values are put; values of any other type are left out.
     */
    private fun row(table: String, createSql: String, vararg values: Pair<String, Any?>) {
        val row = ContentValues()
        for ((key, value) in values) {
            when (value) {
                is Long -> row.put(key, value)
                is String -> row.put(key, value)
                null -> row.putNull(key)
            }
        }
        server.addScheduleRow("demo", table, createSql, row)
    }

    /**
     * Sets only serial, name and parent_ref; the other columns are not given.
     */
    private fun category(serial: Long, name: String, parent: Long?) = row(
        "event_category",
        "CREATE TABLE event_category (serial INTEGER PRIMARY KEY, name TEXT, priority INTEGER, picture_url TEXT,"
            + " top_filter_ref INTEGER, parent_ref INTEGER)",
        "serial" to serial, "name" to name, "parent_ref" to parent
    )

    @After
    fun tearDown() {
        server.shutdown()
    }

    /**
     * Skips empty emissions. Each try times out after 2 seconds and is retried up to 5 times, so
     * there are at most six tries.
     */
    private fun allItems(): List<TemporalScheduleItem> =
        component.allTemporalItemsUseCase.allItems.filter { it.isNotEmpty() }.timeout(2, TimeUnit.SECONDS).retry(5).blockingFirst()

    /**
     * Midnight of the given December 2026 day, in the zone the component's config reports.
     */
    private fun day(dayOfMonth: Int): ZonedDateTime =
        LocalDate.of(2026, 12, dayOfMonth).atStartOfDay(component.config.zoneId())

    @Test
    fun eventDaysRunFromTheFirstSessionToTheLastAndMarkTheEmptyOnes() {
        // Wraps the items in an Observable so that allDaysUseCase can be applied to them as a
        // transformer.
        val days = io.reactivex.rxjava3.core.Observable.just(allItems())
            .compose(component.allDaysUseCase).blockingFirst()
        assertEquals(
            listOf(day(14).toInstant() to true, day(15).toInstant() to false, day(16).toInstant() to true),
            days.map { it.day.toInstant() to it.hasSessions }
        )
    }

    @Test
    fun filteredSessionsKeepTheTimeWindowInNameOrder() {
        // The window runs from the start of the 14th to the start of the 15th, so Closing drops
        // out; ALPHA order puts Keynote before Opening.
        val filter = SessionsFilter(day(14), day(15), null, null, SortOrder.ALPHA)
        val sessions = component.filteredSessionsUseCase.getFilteredSessions(filter)
            .filter { it.isNotEmpty() }.timeout(2, TimeUnit.SECONDS).retry(5).blockingFirst()
        assertEquals(listOf("Keynote", "Opening"), sessions.map { it.name })
    }

    @Test
    fun aCategoryFilterKeepsTheSessionsOfItsSubCategories() {
        // The category id is given as a string; only Keynote matches, through its sub-category 11.
        val filter = SessionsFilter(null, null, listOf("10"), null, SortOrder.TIME)
        val sessions = component.filteredSessionsUseCase.getFilteredSessions(filter)
            .filter { it.isNotEmpty() }.timeout(2, TimeUnit.SECONDS).retry(5).blockingFirst()
        assertEquals(listOf("Keynote"), sessions.map { it.name })
    }
}
