package com.galnevel.cestech

import android.webkit.WebView
import com.pritelor.rest.RestStart
import com.selbero.azimov.R
import com.selbero.azimov.fragments.AndroidWebViewShadow
import com.selbero.azimov.pojo.Nav
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** From the main screen, /html opens this app's CustomWebViewFragment, which exchanges its link with the event backend and loads the URL it gets. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AndroidWebViewShadow::class])
class CustomWebViewScreenTest {

    private val server = RestStart.server()

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun htmlPathLoadsTheExchangedUrl() {
        server.addLinkExchange("demo", "https://example.org/programme.html",
            "https://pages.example/programme?ticket=7", "X-Attendee-Ticket", "7")
        server.start(8765)
        RestStart.launch()
        val main = RestStart.open(Nav("/html").apply { targetUrl = "https://example.org/programme.html" })
        var webView: WebView? = null
        assertTrue(RestStart.visibleText(main.window.decorView), RestStart.waitFor {
            webView = main.findViewById(R.id.webview)
            webView != null && shadowOf(webView).lastLoadedUrl != null
        })
        assertTrue(main.supportFragmentManager.fragments.any { it is CustomWebViewFragment })
        assertEquals("https://pages.example/programme?ticket=7", shadowOf(webView).lastLoadedUrl)
        assertEquals(mapOf("X-Attendee-Ticket" to "7"), shadowOf(webView).lastAdditionalHttpHeaders)
        assertEquals(1, server.linkExchangeUuids().size)
    }
}
