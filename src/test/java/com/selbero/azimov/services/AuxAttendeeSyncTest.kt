/*
 * Seeds two attendees, a header details display and extra company data for attendee 1001, and
 * turns on JSON data extensions. After signing in, the test opens attendee 1001's page and polls
 * until the header shows that attendee's name. It then polls the aux_attendee_data rows for that
 * serial in the user database. Exactly one key:title:value row is expected, and
 * Attendee(1001).company() must return the stored value.
 */
package com.selbero.azimov.services

import android.graphics.Bitmap
import android.graphics.Canvas
import com.pritelor.auth.AuthAppComponent
import com.pritelor.core.model.Product
import com.pritelor.rest.RestStart
import com.selbero.azimov.R
import com.selbero.azimov.model.Attendee
import com.selbero.azimov.model.userData.UserDataBase
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** An attendee's details page fetches the extra data the stand-in holds for them (get-data): kept, it is their data extension. */
@RunWith(RobolectricTestRunner::class)
class AuxAttendeeSyncTest {

    private val server = RestStart.server().apply {
        addAttendee("demo", "ada", "secret", "Ada Lovelace")
        addAttendee("demo", "grace", "cobol", "Grace Hopper")
        addDetailsDisplay("demo", "a", "header", "{}")
        setSetting("demo", "CONFIG_attendee_json_data_extensions", "1")
        setAttendeeData(1001, "company", JSONObject("""{"title": "Employer", "value": "US Navy"}"""))
    }

    @After
    fun tearDown() = server.shutdown()

    /**
     * Reads every row kept for serial 1001 as key:title:value. The sequence ends at the first
     * null, which moveToNext returning false produces.
     */
    private fun kept(): List<String> =
        UserDataBase.getDb().rawQuery("SELECT key, title, value FROM aux_attendee_data WHERE serial_ref = ?", arrayOf("1001")).use { c ->
            generateSequence { if (c.moveToNext()) "${c.getString(0)}:${c.getString(1)}:${c.getString(2)}" else null }.toList()
        }

    @Test
    fun attendeesPageLoadsTheirData() {
        server.start(8765)
        RestStart.connectNetwork()
        RestStart.launch()
        Product.getInstance().getAppComponent(AuthAppComponent::class.java).provider.get()
            .login("ada", "secret").subscribe({}, { throw AssertionError(it) })
        RestStart.waitFor { AttendeeApi.getInstance().isDBPresent }
        val root = RestStart.open("/attendee/1001").window.decorView
        val canvas = Canvas(Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888))
        // Draws before each check and searches only detail_header, so the name appearing elsewhere
        // on the page does not count.
        val page = RestStart.waitFor {
            root.draw(canvas)
            "Grace Hopper" in RestStart.visibleText(root.findViewById(R.id.detail_header))
        }
        assertTrue(RestStart.visibleText(root), page)
        // Waits for a row without asserting the wait, so a timeout is reported by the equality
        // check below.
        RestStart.waitFor { kept().isNotEmpty() }
        assertEquals(listOf("company:Employer:US Navy"), kept())
        assertEquals("US Navy", Attendee(1001).company())
    }
}
