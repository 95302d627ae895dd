package com.selbero.azimov.services

import com.pritelor.rest.RestStart
import com.selbero.azimov.model.userData.UserDataBase
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** An attendee's extra data the stand-in holds (get-data) is kept in the user database for the details screen. */
@RunWith(RobolectricTestRunner::class)
class AuxAttendeeSyncTest {

    private val server = RestStart.server().apply {
        setAttendeeData(1001, "company", JSONObject("""{"title": "Employer", "value": "US Navy"}"""))
    }

    @After
    fun tearDown() = server.shutdown()

    private fun kept(): List<String> =
        UserDataBase.getDb().rawQuery("SELECT key, title, value FROM aux_attendee_data WHERE serial_ref = ?", arrayOf("1001")).use { c ->
            generateSequence { if (c.moveToNext()) "${c.getString(0)}:${c.getString(1)}:${c.getString(2)}" else null }.toList()
        }

    @Test
    fun attendeeDataIsKept() {
        server.start(8765)
        RestStart.connectNetwork()
        RestStart.launch()
        AuxAttendeeSyncApi("1001").loadAttendee()
        RestStart.waitFor { kept().isNotEmpty() }
        assertEquals(listOf("company:Employer:US Navy"), kept())
    }
}
