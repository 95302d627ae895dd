/*
 * Opens /html with a target URL set on the Nav and checks that the fragment's WebView was asked to
 * load exactly that URL. AndroidWebViewShadow stands in for the WebView's Robolectric shadow.
 */
package com.selbero.azimov.fragments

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

/** From the main screen, /html opens WebView_Fragment, which loads the page the path names. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AndroidWebViewShadow::class])
class HtmlScreenTest {

    private val server = RestStart.server()

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun htmlPathLoadsItsPage() {
        server.start(8765)
        RestStart.launch()
        val main = RestStart.open(Nav("/html").apply { targetUrl = "https://example.org/programme.html" })
        var webView: WebView? = null
        // The view is looked up again in each poll, because the WebView exists only once the
        // fragment's view is made. The wait ends when any URL has been loaded, and the next
        // assertion checks which one.
        assertTrue(RestStart.visibleText(main.window.decorView), RestStart.waitFor {
            webView = main.findViewById(R.id.webview)
            webView != null && shadowOf(webView).lastLoadedUrl != null
        })
        assertEquals("https://example.org/programme.html", shadowOf(webView).lastLoadedUrl)
    }
}
