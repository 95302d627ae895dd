package com.pritelor.entitylist

import android.content.ContentValues
import com.galnevel.cestech.standin.EventBackendServer
import com.pritelor.core.util.Product
import com.pritelor.core.util.get
import com.pritelor.entitylist.data.model.EntityParentCategoryFilterDTO
import com.pritelor.entitylist.feature.entitylist.components.app.EntityListAppComponent
import com.pritelor.entitylist.feature.entitylist.viewstate.EntityListUiState
import com.pritelor.rest.RestStart
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * From the program's start, the exhibitors list reads the entities of the schedule database the stand-in
 * serves: in their sort order, each with its categories.
 */
@RunWith(RobolectricTestRunner::class)
class EntityListTest {

    private val server: EventBackendServer = RestStart.server()

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun exhibitorListComesFromTheScheduleDatabase() {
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
        server.start(8765)
        RestStart.launch()

        val list = Product().get<EntityListAppComponent>().getEntityListViewModel("exhibitor")
        RestStart.waitFor { list.state.value is EntityListUiState.Success }
        val entities = (list.state.value as EntityListUiState.Success).entityList.entities
        assertEquals(listOf("Zeta Labs", "Acme"), entities.map { it.title })
        assertEquals(listOf("Hardware"), entities[1].categories.map { it.name })
        assertEquals(setOf("5"), entities[1].categoryIds())
        assertEquals("Hardware", (entities[1].categoryMap.keys.single() as EntityParentCategoryFilterDTO).name)
    }
}
