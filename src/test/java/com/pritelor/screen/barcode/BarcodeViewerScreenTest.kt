/*
 * Opens the barcode viewer route with a lower-case format name and checks three outcomes: the
 * activity keeps running, it hosts exactly one viewer fragment, and that fragment's root ImageView
 * has no drawable.
 */
package com.pritelor.screen.barcode

import android.net.Uri
import android.widget.ImageView
import com.galnevel.cestech.standin.EventBackendServer
import com.pritelor.rest.RestStart
import com.selbero.azimov.pojo.Nav
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** /barcode_viewer with a format name in lower case opens its screen, which shows no barcode. */
@RunWith(RobolectricTestRunner::class)
class BarcodeViewerScreenTest {

    private val server: EventBackendServer = RestStart.server()

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun aLowerCaseFormatOpensTheViewerWithoutABarcode() {
        server.start(8765)
        RestStart.launch()
        val viewer = RestStart.open(Nav(Uri.parse("/barcode_viewer?barcode_format=code_128&serial=A-1")))
        assertFalse(viewer.isFinishing)
        // singleOrNull returns null both for no fragment and for more than one, so the next
        // assertion also fails if the fragment is duplicated.
        val screen = viewer.supportFragmentManager.fragments.filterIsInstance<BarcodeViewerFragment>().singleOrNull()
        assertNotNull("the viewer's screen", screen)
        assertNull((screen!!.view as ImageView).drawable)
    }
}
