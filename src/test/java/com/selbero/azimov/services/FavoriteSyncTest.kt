/*
 * Seeds one attendee and one favourite on the server, signs in, runs the favourites sync, and
 * waits for both its callback and an active event with serial 1. The callback must report true,
 * and serial 1 must be among EventFavorites' active events.
 */
package com.selbero.azimov.services

import com.pritelor.auth.AuthAppComponent
import com.pritelor.core.model.Product
import com.pritelor.rest.RestStart
import com.selbero.azimov.model.userData.EventFavorites
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A session the signed-in attendee marked on another device comes down with the favourites sync. */
@RunWith(RobolectricTestRunner::class)
class FavoriteSyncTest {

    private val server = RestStart.server().apply {
        addAttendee("demo", "ada", "secret", "Ada Lovelace")
        addFavorite("schedule_list", 1, 1, "2030-05-20T08:00:00Z")
    }

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun favouriteFromTheServerIsKept() {
        server.start(8765)
        RestStart.connectNetwork()
        RestStart.launch()
        var signedIn = false
        Product.getInstance().getAppComponent(AuthAppComponent::class.java).provider.get()
            .login("ada", "secret").subscribe({ signedIn = true }, { throw AssertionError(it) })
        // The sync runs only after the login callback, so it works as the signed-in attendee.
        RestStart.waitFor { signedIn }
        var result: Boolean? = null
        FavoriteSyncApi.getInstance().syncFavorites { result = it }
        // Polls for both conditions, so neither the callback alone nor the row alone ends the
        // wait.
        RestStart.waitFor { result != null && EventFavorites.getActiveEvents().any { it.serial() == 1L } }
        assertEquals(true, result)
        assertTrue(EventFavorites.getActiveEvents().map { it.serial() }.toString(), EventFavorites.getActiveEvents().any { it.serial() == 1L })
    }
}
