package com.pritelor.feature.exchangesuccess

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
import com.pritelor.auth.AuthAppComponent
import com.pritelor.core.model.Product
import com.pritelor.feature.contact.view.ContactFragment
import com.pritelor.feature.exchangesuccess.view.ExchangeSuccessFragment
import com.pritelor.feature.magicbadge.MagicBadgeAppComponent
import com.pritelor.rest.RestStart
import com.selbero.azimov.pojo.Nav
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * From the program's start, a signed-in attendee whose exchange with another attendee the Connect service
 * holds opens /exchange_success for that contact: the message names the new contact, with the ways on; then
 * the contact's card (/contact) shows their name and position.
 */
@RunWith(RobolectricTestRunner::class)
class ExchangeSuccessScreenTest {

    private val server: EventBackendServer = RestStart.server()

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun exchangeWithTheNewContactIsShown() {
        server.addAttendee("demo", "ada", "secret", "Ada Lovelace")
        server.addAttendee("demo", "grace", "secret", "Grace Hopper")
        server.start(8765)
        server.setSetting("demo", "CONFIG_attendee_connect_enabled", "true")
        server.setSetting("demo", "CONFIG_connect_service_base_url", server.url())
        server.setSetting("demo", "SEMANTICS_connect_exchange_success_message", "You and {:user.name:} are connected")
        // attendee ids are handed out from 1000 in the order added: ada 1000, grace 1001
        server.connect().addProfile("1000", "Ada", "Lovelace", "Analyst", "Engines")
        server.connect().addProfile("1001", "grace", "hopper", "Rear Admiral", "Navy")
        server.connect().addConnection("1001", "1000", "approved")
        RestStart.connectNetwork()
        RestStart.launch()

        var signedIn = false
        Product.getInstance().getAppComponent(AuthAppComponent::class.java).provider.get()
            .login("ada", "secret").subscribe({ signedIn = true }, { throw AssertionError(it) })
        RestStart.waitFor { signedIn }
        // the contacts as the app syncs them from the Connect service
        val connect = Product.getInstance().getAppComponent(MagicBadgeAppComponent::class.java)
        runBlocking { connect.connectionsRepository.getConnections(shouldSync = true).toList() }

        var main = RestStart.open(Nav(Uri.parse("/exchange_success?serial=1001")))
        val canvas = Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888))
        var shown = emptyList<String>()
        RestStart.waitFor {
            // Compose lays out the views it hosts when it draws; Robolectric draws only when asked (a
            // vector's cache bitmap of a frame not yet laid out comes back null there)
            runCatching { main.window.decorView.draw(canvas) }
            val fragment = main.supportFragmentManager.fragments.filterIsInstance<ExchangeSuccessFragment>().firstOrNull()
            shown = texts(fragment?.view)
            "You and Grace Hopper are connected" in shown
        }
        assertTrue(shown.toString(), shown.containsAll(listOf("You and Grace Hopper are connected", "Contact details", "All contacts", "Scan badge")))

        // the new contact's card, as its "Contact details" link opens it
        main = RestStart.open(Nav(Uri.parse("/contact?serial=1001")))
        RestStart.waitFor {
            runCatching { main.window.decorView.draw(canvas) }
            val fragment = main.supportFragmentManager.fragments.filterIsInstance<ContactFragment>().firstOrNull()
            shown = texts(fragment?.view)
            "Grace Hopper" in shown
        }
        assertTrue(shown.toString(), shown.containsAll(listOf("Grace Hopper", "Rear Admiral, Navy")))
    }

    /** The texts the Compose screen under [view] shows, in order. */
    private fun texts(view: View?): List<String> {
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
}
