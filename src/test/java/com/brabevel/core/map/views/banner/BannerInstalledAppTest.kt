/*
 * Starts the SDK and writes three banner settings into the global banner configuration through a
 * reflective setter. It registers a package-manager activity that handles view intents for the
 * client scheme. It then attaches a BannerView linked to a map widget whose app banner is enabled.
 * After the main looper is idled, it checks three things: the banner is visible, its install text
 * is the open-tag string, and no activity was started.
 */
package com.brabevel.core.map.views.banner

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import com.brabevel.core.R
import com.brabevel.core.management.Pointr
import com.brabevel.core.management.models.PTRParams
import com.brabevel.core.map.helpers.extensions.ptrString
import com.brabevel.core.map.viewmodels.PTRMapWidgetConfiguration
import com.brabevel.core.map.views.PTRMapWidgetFragment
import com.brabevel.standin.CoreShadows
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.lang.ref.WeakReference

/**
 * The app banner of the map widget, shown while the client app is installed, says the app can be
 * opened and does not launch it before the user taps.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.brabevel"], shadows = [
    CoreShadows.ShadowPointr::class, CoreShadows.ShadowPlog::class, CoreShadows.ShadowKeyValueStore::class,
    CoreShadows.ShadowConfigurationManager::class, CoreShadows.ShadowConfigurationWrapper::class,
    CoreShadows.ShadowConfigurationSection::class, CoreShadows.ShadowLocationDataSupplier::class])
class BannerInstalledAppTest {

    @After
    fun stop() {
        // getPointr() may be null if the test failed before creating the instance, hence the safe
        // call.
        Pointr.getPointr()?.stop()
        Pointr.resetPointrInstance()
    }

    @Test
    fun bannerOffersToOpenTheInstalledAppWithoutLaunchingIt() {
        // Clears any prior instance before this test creates its own.
        Pointr.resetPointrInstance()
        val pointr = Pointr.with(ApplicationProvider.getApplicationContext(),
            PTRParams("demo-client", "unknown-licence-key", "https://venue.example/"))!!
        pointr.start()
        val banner = pointr.configurationManager.globalConfiguration.bannerConfiguration
        // getDeclaredMethod finds only methods declared by that exact class, so it is asked on the
        // superclass. isAccessible lifts the visibility check for invoke.
        val setString = banner.javaClass.superclass.getDeclaredMethod("setString", String::class.java, String::class.java)
            .apply { isAccessible = true }
        setString.invoke(banner, "androidAppId", "com.example.client")
        // "client:/" has the scheme client, the same data scheme registered below for the client
        // activity.
        setString.invoke(banner, "androidDeepLinkUrlScheme", "client:/")
        setString.invoke(banner, "androidButtonTitle", "Install")

        val controller = Robolectric.buildActivity(FragmentActivity::class.java)
        controller.get().setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar)
        val activity = controller.setup().get()
        // the client app is installed and handles its deep link scheme
        val client = ComponentName("com.example.client", "com.example.client.Main")
        // Robolectric's package manager then resolves an ACTION_VIEW intent with scheme client to
        // com.example.client.Main. The default category is the one implicit startActivity
        // resolution requires.
        shadowOf(activity.packageManager).apply {
            addActivityIfNotPresent(client)
            addIntentFilterForActivity(client, IntentFilter(Intent.ACTION_VIEW).apply {
                addCategory(Intent.CATEGORY_DEFAULT)
                addDataScheme("client")
            })
        }
        // The widget is built directly and never shown. The banner holds it only through a weak
        // reference, and this local variable keeps it reachable until the assertions.
        val widget = PTRMapWidgetFragment(PTRMapWidgetConfiguration().apply { isAppBannerEnabled = true })
        val bannerView = BannerView(activity)
        bannerView.mapWidget = WeakReference(widget)
        activity.setContentView(bannerView)
        // Runs the posted work before the banner's state is read.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(View.VISIBLE, bannerView.binding!!.banner.visibility)
        // The expected text comes from the same resource through ptrString, so the check follows
        // the current locale.
        assertEquals(activity.ptrString(R.string.poi_open_tag_text), bannerView.binding!!.bannerInstallText.text.toString())
        // Null means nothing was launched while the banner was set up and laid out.
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
