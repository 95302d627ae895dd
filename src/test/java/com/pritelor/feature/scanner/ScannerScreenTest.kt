package com.pritelor.feature.scanner

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Canvas
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.lifecycle.ViewModelProvider
import com.galnevel.cestech.standin.EventBackendServer
import com.pritelor.auth.AuthAppComponent
import com.pritelor.core.model.Product
import com.pritelor.feature.scanner.intent.ScannerViewIntent
import com.pritelor.feature.scanner.view.ScannerFragment
import com.pritelor.feature.scanner.view.ScannerStatus
import com.pritelor.feature.scanner.view.ScannerUiState
import com.pritelor.rest.RestStart
import com.selbero.azimov.pojo.Nav
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics

/**
 * From the program's start, a signed-in attendee with a contact card opens /scanner: the scanner
 * shows over the camera's preview (Robolectric's camera gives no frames); the code read off another
 * attendee's badge, handed to the screen's view model as the analyser does, asks the Connect
 * service for the exchange, which then waits for approval, and the screen says the request went; a
 * badge of an attendee one is already connected with reads as already approved.
 */
@RunWith(RobolectricTestRunner::class)
class ScannerScreenTest {

    private val server: EventBackendServer = RestStart.server()

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun scannedBadgeRequestsTheExchange() {
        server.addAttendee("demo", "ada", "secret", "Ada Lovelace")
        server.addAttendee("demo", "grace", "secret", "Grace Hopper")
        server.addAttendee("demo", "alan", "secret", "Alan Turing")
        server.start(8765)
        server.setSetting("demo", "CONFIG_attendee_connect_enabled", "true")
        server.setSetting("demo", "CONFIG_connect_service_base_url", server.url())
        // attendee ids are handed out from 1000 in the order added: ada 1000, grace 1001, alan 1002
        server.connect().addProfile("1000", "Ada", "Lovelace", "Analyst", "Engines")
        server.connect().addProfile("1001", "Grace", "Hopper", "Rear Admiral", "Navy")
        val gracesBadge = server.connect().badgeOf("1001")
        server.connect().addConnection("1000", "1002", "approved")
        val alansBadge = server.connect().badgeOf("1002")
        shadowOf(RestStart.context).grantPermissions(Manifest.permission.CAMERA)
        // the phone's back camera, as Robolectric's camera service stands in for it
        val camera = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(camera).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK)
        shadowOf(RestStart.context.getSystemService(CameraManager::class.java)).addCamera("0", camera)
        RestStart.connectNetwork()
        RestStart.launch()

        var signedIn = false
        Product.getInstance().getAppComponent(AuthAppComponent::class.java).provider.get()
            .login("ada", "secret").subscribe({ signedIn = true }, { throw AssertionError(it) })
        RestStart.waitFor { signedIn }

        val main = RestStart.open(Nav("/scanner"))
        val canvas = Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888))
        var shown = emptyList<String>()
        val screen = {
            runCatching { main.window.decorView.draw(canvas) }
            shown = texts(main.supportFragmentManager.fragments.filterIsInstance<ScannerFragment>().firstOrNull()?.view)
            shown
        }
        RestStart.waitFor { "Scan a Badge" in screen() }
        assertTrue(shown.toString(), shown.containsAll(listOf("Scan a Badge", "Display My Badge")))

        val code = "serial=1001&badge_data=$gracesBadge&otp=123456&t=${System.currentTimeMillis() / 1000}"
        val viewModel = ViewModelProvider(main)[ScannerViewModel::class.java]
        viewModel.onIntent(ScannerViewIntent.ScanQRCode(code))
        RestStart.waitFor { "Contact request sent" in screen() }
        assertTrue(shown.toString(), "Contact request sent" in shown)
        assertEquals("pending", server.connect().connectionStatus("1000", "1001"))

        // a badge of someone one is already connected with: the service's 409 reads as already approved,
        // with the contact's serial for "View Details"
        viewModel.onIntent(ScannerViewIntent.ScanQRCode("serial=1002&badge_data=$alansBadge&otp=654321"))
        val alreadyApproved = ScannerUiState.BadgeScanned(ScannerStatus.ALREADY_APPROVED, "1002")
        RestStart.waitFor { viewModel.scannerUiState.value == alreadyApproved }
        assertEquals(alreadyApproved, viewModel.scannerUiState.value)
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
