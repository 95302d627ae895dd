/*
 * Checks how the web page screen answers permission requests. Camera and fine location are granted
 * to the app, /html is opened on a page URL, and the test waits until the webview exists and has
 * loaded a URL. It then calls the page's WebChromeClient directly. A camera request from the
 * page's own origin must get exactly the video capture resource, and one from another origin an
 * empty grant. A location prompt from another origin must be answered false.
 */
package com.selbero.azimov.fragments

import android.Manifest
import android.net.Uri
import android.webkit.GeolocationPermissions
import android.webkit.PermissionRequest
import android.webkit.WebView
import com.pritelor.rest.RestStart
import com.selbero.azimov.R
import com.selbero.azimov.pojo.Nav
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A web page opened from /html gets the camera the user allowed the app; a site a link leads on to gets neither camera nor location. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AndroidWebViewShadow::class])
class WebPageCaptureTest {

    private val server = RestStart.server()

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun onlyThePageOpenedGetsTheCamera() {
        server.start(8765)
        RestStart.launch()
        shadowOf(RestStart.context).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION)
        val main = RestStart.open(Nav("/html").apply { targetUrl = "https://example.org/programme.html" })
        var webView: WebView? = null
        // The webview is looked up again on each poll, because it may not exist yet when the
        // screen first opens.
        assertTrue(RestStart.waitFor {
            webView = main.findViewById(R.id.webview)
            webView != null && shadowOf(webView).lastLoadedUrl != null
        })
        val page = shadowOf(webView).webChromeClient!!

        val ownSite = CameraRequest("https://example.org/").also { page.onPermissionRequest(it) }
        val otherSite = CameraRequest("https://elsewhere.example/").also { page.onPermissionRequest(it) }
        var located: Boolean? = null
        page.onGeolocationPermissionsShowPrompt("https://elsewhere.example/", GeolocationPermissions.Callback { _, allow, _ -> located = allow })

        assertEquals(listOf(PermissionRequest.RESOURCE_VIDEO_CAPTURE), ownSite.granted)
        assertEquals(emptyList<String>(), otherSite.granted)
        assertEquals(false, located)
    }

    /**
     * Records the client's answer: grant stores the resources given, deny stores an empty list,
     * and null means neither was called.
     */
    private class CameraRequest(private val site: String) : PermissionRequest() {
        var granted: List<String>? = null
        override fun getOrigin(): Uri = Uri.parse(site)
        override fun getResources() = arrayOf(RESOURCE_VIDEO_CAPTURE)
        override fun grant(resources: Array<String>) { granted = resources.toList() }
        override fun deny() { granted = emptyList() }
    }
}
