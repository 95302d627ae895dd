package com.pritelor.entitylist

import android.content.ContentValues
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import android.net.Uri
import com.galnevel.cestech.standin.EventBackendServer
import com.pritelor.core.util.Product
import com.pritelor.core.util.get
import com.pritelor.entitylist.data.model.EntityParentCategoryFilterDTO
import com.pritelor.entitylist.feature.entitylist.components.app.EntityListAppComponent
import com.pritelor.entitylist.feature.entitylist.view.EntityListFragment
import com.pritelor.entitylist.feature.entitylist.viewstate.EntityListUiState
import com.pritelor.rest.RestStart
import com.selbero.azimov.pojo.Nav
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * From the program's start, the exhibitors list reads the entities of the schedule database the stand-in
 * serves: in their sort order, each with its categories, and its screen shows them.
 */
@RunWith(RobolectricTestRunner::class)
class EntityListTest {

    private val server: EventBackendServer = RestStart.server()

    @After
    fun tearDown() = server.shutdown()

    /** /entity_list?type=exhibitor, opened as the app's links open it, shows the exhibitors' rows with their categories. */
    @Test
    fun entityListScreenShowsTheEntitiesOfItsType() {
        addExhibitors(server)
        server.start(8765)
        RestStart.launch()

        val main = RestStart.open(Nav(Uri.parse("/entity_list?type=exhibitor")))
        val canvas = Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888))
        var shown = emptyList<String>()
        RestStart.waitFor {
            // Compose lays out the views it hosts when it draws; Robolectric draws only when asked (a
            // vector's cache bitmap of a frame not yet laid out comes back null there)
            runCatching { main.window.decorView.draw(canvas) }
            val fragment = main.supportFragmentManager.fragments.filterIsInstance<EntityListFragment>().firstOrNull()
            shown = texts(fragment?.view)
            "Acme" in shown
        }
        assertEquals(listOf("Zeta Labs", "Booth 10", "Acme", "Booth 11", "Hardware"), shown)

        // the filters read a category's id through the entity's category map
        val list = Product().get<EntityListAppComponent>().getEntityListViewModel("exhibitor")
        RestStart.waitFor { list.state.value is EntityListUiState.Success }
        val acme = (list.state.value as EntityListUiState.Success).entityList.entities[1]
        assertEquals(setOf("5"), acme.categoryIds())
        assertEquals("Hardware", (acme.categoryMap.keys.single() as EntityParentCategoryFilterDTO).name)
    }
}

/** The exhibitors Zeta Labs and Acme (Acme filed under the category Hardware) and a speaker. */
internal fun addExhibitors(server: EventBackendServer) {
    val eventType = "CREATE TABLE event_type (serial INTEGER PRIMARY KEY, original_serial TEXT, name TEXT," +
        " subtitle TEXT, picture_url TEXT, details_display_type TEXT, sort_order INTEGER, name_index TEXT, name_last TEXT)"
    fun entity(serial: Long, name: String, type: String, sort: Int) = ContentValues().apply {
        put("serial", serial); put("name", name); put("subtitle", "Booth $serial")
        put("details_display_type", type); put("sort_order", sort)
    }
    server.addScheduleRow("demo", "event_type", eventType, entity(10, "Zeta Labs", "exhibitor", 1))
    server.addScheduleRow("demo", "event_type", eventType, entity(11, "Acme", "exhibitor", 2))
    server.addScheduleRow("demo", "event_type", eventType, entity(12, "Jane Doe", "speaker", 1))
    val category = "CREATE TABLE event_type_category (serial INTEGER PRIMARY KEY, name TEXT, parent_ref INTEGER, show_in_filters INTEGER)"
    server.addScheduleRow("demo", "event_type_category", category,
        ContentValues().apply { put("serial", 5); put("name", "Hardware"); put("parent_ref", 0) })
    val links = "CREATE TABLE event_type_event_type_category_links (event_type INTEGER, event_type_category INTEGER)"
    server.addScheduleRow("demo", "event_type_event_type_category_links", links,
        ContentValues().apply { put("event_type", 11); put("event_type_category", 5) })
}

/** The texts the Compose screen under [view] shows, in order. */
internal fun texts(view: View?): List<String> {
    val out = mutableListOf<String>()
    fun walk(node: SemanticsNode) {
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { out += it.text }
        node.children.forEach { walk(it) }
    }
    fun collect(v: View?) {
        if (v is ViewRootForTest) walk(v.semanticsOwner.unmergedRootSemanticsNode)
        if (v is ViewGroup) (0 until v.childCount).forEach { collect(v.getChildAt(it)) }
    }
    collect(view)
    return out
}
