/*
 * Touching the application context starts Controller. The test then polls every 20 ms, for up to
 * 10 s, until the push component's tag service holds both device and timezone tags, which the
 * start writes from another thread. A favourite change for session 42 with external id A7 must
 * then add exactly two interest tags, and the same change flagged false must remove them.
 */
package com.pritelor.push

import androidx.test.core.app.ApplicationProvider
import com.pritelor.core.model.Product
import com.pritelor.core.util.get
import com.pritelor.push.messages.tags.PushTagManager
import com.selbero.azimov.Controller
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class PushTagsTest {

    @Test
    fun startSendsTheDeviceTagsAndFavoritesBecomeInterestTags() {
        // Asking for the context makes Robolectric create the Controller application, whose start
        // sends the tags this test waits for.
        ApplicationProvider.getApplicationContext<Controller>()
        val push = Product.getInstance().get(PushAppComponent::class)
        val tags = push.tagService
        val deadline = System.currentTimeMillis() + 10_000
        // the start sets the device tags and then the time zone tag, from another thread
        while ((tags.getTags("device").isEmpty() || tags.getTags("timezone").isEmpty()) && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
        }
        // Checked even when the deadline ran out, so a timeout shows up as a set mismatch rather
        // than a hang.
        assertEquals(setOf("device/android"), tags.getTags("device"))
        assertEquals(setOf("timezone/" + TimeZone.getDefault().id), tags.getTags("timezone"))

        val manager = push.tagManager as PushTagManager
        manager.setFavTags(setOf(PushTagManager.FavChange(42, "A7", "session", true)))
        // One change gives two tags under interest/session: "internal" with the numeric id 42 and
        // "external" with the string A7.
        assertEquals(setOf("interest/session/internal/42", "interest/session/external/A7"), tags.getTags("interest"))
        manager.setFavTags(setOf(PushTagManager.FavChange(42, "A7", "session", false)))
        // Removing leaves the whole interest group empty, not just without these two entries.
        assertEquals(emptySet<String>(), tags.getTags("interest"))
    }
}
