/*
 * Imports the attendee's photo from a local LinkedInServer and uploads it to the event server. The
 * test seeds an attendee, signs a member in on the linkedIn server with a picture, and stores that
 * server's address as the event's linkedin_service_base_url. It then launches the app, logs in,
 * opens the user's profile and feeds MyProfile_Fragment a photo-chooser result of type "linkedin".
 * Robolectric's WebView loads no pages, so the test fetches the dialog's first URL itself and
 * takes the 302 redirect from it. It hands that redirect to the WebViewClient, then waits for the
 * exact bytes on the event server and the success toast.
 */
package com.pritelor.integration.linkedin

import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.galnevel.cestech.standin.LinkedInServer
import com.pritelor.auth.AuthAppComponent
import com.pritelor.core.model.Product
import com.pritelor.okta.OAuthWebLoginDialog
import com.pritelor.rest.RestStart
import com.selbero.azimov.R
import com.selbero.azimov.fragments.DetailsView_Fragment
import com.selbero.azimov.fragments.MyProfile_Fragment
import com.selbero.azimov.pojo.Nav
import com.selbero.azimov.services.AttendeeApi
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URL

/**
 * From the program's start, signed in, on the user's own profile: importing the photo from
 * LinkedIn signs in at the LinkedIn stand-in, reads the member's picture and uploads it as the
 * attendee's photo to the event stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class LinkedInPhotoImportTest {

    /**
     * Built with the instance and given its attendee before start(), so the app's login can find
     * "ada"/"secret".
     */
    private val server = RestStart.server().apply { addAttendee("demo", "ada", "secret", "Ada Lovelace") }
    private val linkedIn = LinkedInServer("demo", "demo")

    @After
    fun tearDown() {
        // Both servers are shut down after every test, including failed ones.
        server.shutdown()
        linkedIn.shutdown()
    }

    @Test
    fun linkedInPictureBecomesTheAttendeesPhoto() {
        // A short fixed byte array whose content is not interpreted. It is only compared byte for
        // byte with what the event server receives.
        val picture = byteArrayOf(0xFF.toByte(), 0xD8.toByte(), 0xFF.toByte(), 0xE0.toByte(), 1, 2, 3, 4, 0xFF.toByte(), 0xD9.toByte())
        // The linkedIn server's address is taken from url(), so no port is assumed.
        linkedIn.start(0)
        linkedIn.signIn("li-ada", "Ada", "Lovelace", picture)
        // Set before the event server starts and the app launches, so the app reads this address
        // and not the default one.
        server.setSetting("demo", "linkedin_service_base_url", linkedIn.url())
        // Unlike the linkedIn server, the event server runs on a fixed port.
        server.start(8765)
        RestStart.connectNetwork()
        RestStart.launch()
        // A login error is rethrown as an AssertionError in the error callback instead of being
        // swallowed.
        Product.getInstance().getAppComponent(AuthAppComponent::class.java).provider.get()
            .login("ada", "secret").subscribe({}, { throw AssertionError(it) })
        // The attendee database must exist before the profile screen is opened.
        assertTrue(RestStart.waitFor { AttendeeApi.getInstance().isDBPresent })
        // Opens the user's profile screen, whose fragment is searched for next.
        val main = RestStart.open(Nav.PATH_MY_PROFILE)
        var profile: MyProfile_Fragment? = null
        // find() stays null until the fragment is attached; also keeps the first match in profile.
        assertTrue(RestStart.waitFor { find(main.supportFragmentManager)?.also { profile = it } != null })

        // the photo chooser's answer: import from LinkedIn
        @Suppress("DEPRECATION")
        profile!!.onActivityResult(DetailsView_Fragment.REQUEST_PROFILE_PICTURE, 9453, Intent().setType("linkedin"))
        var dialog: OAuthWebLoginDialog? = null
        // Takes the most recently shown OAuth dialog; earlier dialogs, if any, are ignored.
        assertTrue(RestStart.waitFor { ShadowDialog.getShownDialogs().filterIsInstance<OAuthWebLoginDialog>().lastOrNull()?.also { dialog = it } != null })
        val webView = dialog!!.webView
        // LinkedIn's page, its member signed in, approves and redirects to the app's callback
        val callback = follow(shadowOf(webView).lastLoadedUrl)
        // The URL is the failure message, so a wrong redirect shows where it went.
        assertTrue(callback, callback.startsWith("https://app.example/success?code="))
        @Suppress("DEPRECATION")
        assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, callback))

        // The upload happens asynchronously after the callback is handled.
        assertTrue(RestStart.waitFor { server.attendeeImage("demo", "ada") != null })
        assertArrayEquals(picture, server.attendeeImage("demo", "ada"))
        // the profile says so, its loading dialog closed
        assertTrue(RestStart.waitFor { ShadowToast.getTextOfLatestToast() == main.getString(R.string.change_photo_import_success) })
    }

    /**
     * Depth-first search through the fragments and their child managers. Only added fragments are
     * descended into, because getChildFragmentManager throws on a fragment with no host.
     */
    private fun find(manager: FragmentManager): MyProfile_Fragment? = manager.fragments.firstNotNullOfOrNull { fragment: Fragment ->
        fragment as? MyProfile_Fragment ?: if (fragment.isAdded) find(fragment.childFragmentManager) else null
    }

    /**
     * Makes one request and asserts a 302 response. The returned Location header is the redirect
     * target, not a page.
     */
    private fun follow(url: String): String {
        val connection = URL(url).openConnection() as HttpURLConnection
        // Redirects are not followed, so the target is returned instead of being requested.
        connection.instanceFollowRedirects = false
        assertEquals(302, connection.responseCode)
        return connection.getHeaderField("Location")
    }
}
