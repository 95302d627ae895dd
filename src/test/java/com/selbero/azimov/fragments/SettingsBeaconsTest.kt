package com.selbero.azimov.fragments

import android.Manifest
import android.content.pm.PackageManager
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.pritelor.beacon.BeaconComponent
import com.pritelor.config.SEMANTICS
import com.pritelor.core.model.Product
import com.pritelor.rest.RestStart
import com.selbero.azimov.R
import com.selbero.azimov.view.SettingsItemView
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** /settings, the Beacons row (a beacon service and the permissions at hand): a tap on its text and a tap on its switch each turn beacons on or off. */
@RunWith(RobolectricTestRunner::class)
class SettingsBeaconsTest {

    private val server = RestStart.server().apply {
        setSetting("demo", "CONFIG_settings_show_ibeacon", "1")
        setSetting("demo", "CONFIG_beacon_gimbal_all_enable", "1")
    }

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun rowAndSwitchTurnBeaconsOn() {
        shadowOf(RestStart.context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        shadowOf(RestStart.context.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        server.start(8765)
        RestStart.launch()
        val beacons = Product.getInstance().getAppComponent(BeaconComponent::class.java).beaconDelegateManager
        assertTrue(RestStart.waitFor { beacons.hasAvailableService() })
        val screen = RestStart.open("/settings").supportFragmentManager.findFragmentById(R.id.nav_activity_content)!!
        fun rows(v: View): List<SettingsItemView> =
            if (v is SettingsItemView) listOf(v) else if (v is ViewGroup) (0 until v.childCount).flatMap { rows(v.getChildAt(it)) } else emptyList()
        val row = rows(screen.requireView()).single { RestStart.visibleText(it).contains(SEMANTICS.settingsBeacons()) }

        row.performClick() // the row's text is no button of its own: the tap is the row's
        RestStart.idle()
        assertTrue(beacons.isUserEnabled && row.isChecked)
        row.performClick()
        RestStart.idle()
        assertFalse(beacons.isUserEnabled || row.isChecked)
        // a finger on the switch: pressed from down to past the click
        val (x, y) = row.mSwitch.width / 2f to row.mSwitch.height / 2f
        row.mSwitch.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0))
        row.mSwitch.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0))
        RestStart.idle()
        assertTrue(beacons.isUserEnabled && row.isChecked)
    }
}
