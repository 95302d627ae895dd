package com.pritelor.library.feature.filters

import android.content.ContentValues
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.galnevel.cestech.standin.EventBackendServer
import com.pritelor.core.model.Product
import com.pritelor.core.util.get
import com.pritelor.library.feature.filters.view.DefaultFilterViewFactory
import com.pritelor.library.feature.filters.view.FilterFragment
import com.pritelor.library.feature.filters.view.MviFilterViewModel
import com.pritelor.library.feature.schedule.R
import com.pritelor.rest.RestStart
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/**
 * From the program's start, with a filter view factory that makes no view for the first filter (session
 * categories): Pottery chosen in the schedule's bottom sheet of the easy filter Hands-on, and the venue category
 * Hall chosen on the filter screen, each set their own filter, not the one before it.
 */
@RunWith(RobolectricTestRunner::class)
class FilterMissingViewTest {

    private val server: EventBackendServer = RestStart.server()

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun eachChipSetsItsOwnFilterWhenAnEarlierFilterHasNoView() {
        server.setSetting("demo", "CONFIG_schedule_easy_filters", """[{"id":"95","name":"Hands-on"}]""")
        server.addMenuItem("demo", 1, 1, "Agenda", "/events", 1)
        row("top_filter", "serial" to 95L, "name" to "Hands-on", "priority" to 1L)
        for (serial in listOf(31L, 32L)) {
            row("event_category", "serial" to serial, "name" to if (serial == 31L) "Pottery" else "Weaving", "top_filter_ref" to 95L)
            row("event_category_closure", "parent_ref" to serial, "child_ref" to serial)
        }
        row("venue_category", "serial" to 40L, "name" to "Hall")
        server.start(8765)
        RestStart.connectNetwork()
        val main = RestStart.launch()
        // the factory of the schedule's filters (session categories, venue categories, easy filters): no view for
        // the first of each three it makes
        var made = 0
        Product.getInstance().get<FiltersAppComponent>().registry.registerFactory("SessionFilters") { type, context ->
            if (made++ % 3 == 0) null else DefaultFilterViewFactory.create(type, context)
        }

        val root = main.window.decorView
        assertTrue(waitLong { "Hands-on" in text(root) })
        find(root, "Hands-on").performClick()
        assertTrue(waitLong { ShadowDialog.getLatestDialog()?.let { "Pottery" in text(it.window?.decorView) } == true })
        find(ShadowDialog.getLatestDialog().window!!.decorView, "Pottery").performClick()
        settle()
        val schedule = ViewModelProvider(main)[MviFilterViewModel::class.java]
        assertEquals(listOf(emptyList(), emptyList(), listOf("31")), values(schedule))

        main.findViewById<View>(R.id.filter_button)!!.performClick()
        val filters = RestStart.next()
        var fragment: FilterFragment? = null
        assertTrue(waitLong {
            fragment = filters.supportFragmentManager.fragments.filterIsInstance<FilterFragment>().firstOrNull()
            "Hall" in RestStart.visibleText(fragment?.view)
        })
        // the sessions come again with their actions just after the screen opens, and each time its filters are
        // taken again, none chosen: let that pass first
        settle()
        find(fragment!!.view!!, "Hall").performClick()
        settle()
        assertEquals(listOf("40"), values(fragment!!.viewModel)[1])
    }

    private fun values(viewModel: MviFilterViewModel) =
        viewModel.filterViewState.blockingFirst().data!!.filters.map { it.currentValue }

    private fun row(table: String, vararg values: Pair<String, Any?>) = server.addScheduleRow("demo", table, null,
        ContentValues().apply { for ((key, value) in values) if (value is String) put(key, value) else put(key, value as Long?) })

    /** The view a tap on the shown text reaches. */
    private fun find(root: View, label: String): View {
        val found = ArrayList<View>().also { root.findViewsWithText(it, label, View.FIND_VIEWS_WITH_TEXT) }
        return generateSequence(found.first { it.isShown }) { it.parent as? View }.first { it.isClickable }
    }

    /** The text the window shows, drawn first: Compose lays out the views it hosts when it draws. */
    private fun text(view: View?): String {
        val root = view?.rootView ?: return ""
        runCatching { root.draw(Canvas(Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888))) }
        return RestStart.visibleText(root)
    }

    /** Lets the filter views' debounced updates reach the view model. */
    private fun settle() {
        val end = System.currentTimeMillis() + 2_000
        while (System.currentTimeMillis() < end) RestStart.idle()
    }

    private fun waitLong(condition: () -> Boolean): Boolean {
        val deadline = System.currentTimeMillis() + 90_000
        while (!condition() && System.currentTimeMillis() < deadline) RestStart.idle()
        return condition()
    }
}
