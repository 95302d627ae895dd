package com.galnevel.cestech

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.MediaStore
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import com.pritelor.rest.RestStart
import com.selbero.azimov.R
import com.selbero.azimov.fragments.AndroidWebViewShadow
import com.selbero.azimov.pojo.Nav
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * From the main screen, /html opens this app's CustomWebViewFragment, which exchanges its link with the event backend and loads the URL it gets;
 * its page's file input, the camera picked and its permission refused, is answered with no file; the permission granted, the camera app is asked for a photo.
 */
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

        // the page's file input, the camera picked before its permission is granted: refused, the page's request is answered with no file
        var answers = 0
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle(): CharSequence? = null
            override fun getFilenameHint(): String? = null
            override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT)
        }
        shadowOf(webView).webChromeClient.onShowFileChooser(webView, { assertNull(it); answers++ }, params)
        RestStart.idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
        RestStart.idle()
        val request = shadowOf(main).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
        answerCameraPermission(main, PackageManager.PERMISSION_DENIED)
        assertEquals(1, answers)

        // the camera picked again and its permission granted: the camera app is asked for a photo, written to a file the app shares
        shadowOf(webView).webChromeClient.onShowFileChooser(webView, { answers++ }, params)
        RestStart.idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
        RestStart.idle()
        answerCameraPermission(main, PackageManager.PERMISSION_GRANTED)
        val capture = shadowOf(main).nextStartedActivity
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture?.action)
        assertEquals("content", capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)?.scheme)
        assertEquals(1, answers)
    }

    /** The system's answer to the activity's camera permission request, as it reaches the activity. */
    private fun answerCameraPermission(main: Activity, result: Int) {
        val request = shadowOf(main).nextStartedActivity
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, Intent()
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", arrayOf(Manifest.permission.CAMERA))
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", intArrayOf(result)))
        RestStart.idle()
    }
}
