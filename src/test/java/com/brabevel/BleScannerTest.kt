/*
 * Starts the SDK from a reset singleton, reaches its BLE scanner by reflection, and feeds it three
 * scan results told apart by their RSSI. The listener holds the first delivery until the test has
 * fed the other two. Afterwards the recorded RSSIs must match the feed order, with none lost.
 * Three latches order the two sides: one marks a delivery under way, one releases it, and one
 * counts finished deliveries.
 */
package com.brabevel

import android.bluetooth.le.ScanResult
import androidx.test.core.app.ApplicationProvider
import com.brabevel.core.bluetooth.wrapper.BleScannerWrapper
import com.brabevel.core.management.Pointr
import com.brabevel.core.management.models.PTRParams
import com.brabevel.core.positioning.internal.LocationDataSupplierImpl
import com.brabevel.standin.CoreShadows
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Scan results that arrive while an earlier one is still being delivered all reach the listener,
 * on the SDK's shared scanner over the native-core stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.brabevel"], shadows = [
    CoreShadows.ShadowPointr::class, CoreShadows.ShadowPlog::class, CoreShadows.ShadowKeyValueStore::class,
    CoreShadows.ShadowConfigurationManager::class, CoreShadows.ShadowConfigurationWrapper::class,
    CoreShadows.ShadowConfigurationSection::class, CoreShadows.ShadowLocationDataSupplier::class])
class BleScannerTest {

    @After
    fun stop() {
        // A safe call, as getPointr() may return null when the test failed before an instance
        // existed. The reset then clears the singleton for the next test.
        Pointr.getPointr()?.stop()
        Pointr.resetPointrInstance()
    }

    @Test
    fun resultsArrivingDuringADeliveryAllReachTheListener() {
        Pointr.resetPointrInstance()
        val pointr = Pointr.with(ApplicationProvider.getApplicationContext(),
            PTRParams("demo-client", "unknown-licence-key", "https://venue.example/"))!!
        pointr.start()
        // Reads the private bleScanner field of the location data supplier, so the test drives the
        // same scanner instance the started SDK uses.
        val scanner = LocationDataSupplierImpl::class.java.getDeclaredField("bleScanner")
            .apply { isAccessible = true }.get(pointr.getPointrDebug()!!.locationDataSupplierImpl) as BleScanner
        val delivering = CountDownLatch(1)
        val release = CountDownLatch(1)
        val delivered = CountDownLatch(3)
        val rssis = Collections.synchronizedList(mutableListOf<Int>())
        scanner.startScanning(ScanSchedule(1000, 0, emptyList()), object : BleScannerWrapper.Listener {
            override fun onScanResult(result: ScanResult) {
                rssis.add(result.rssi)
                delivering.countDown()
                // Holds this delivery for up to five seconds, until the test has fed the later
                // results and counted down release.
                release.await(5, TimeUnit.SECONDS)
                delivered.countDown()
            }

            override fun onCycleEnd() {}
        })

        scanner.onLeScan(ScanResult(null, null, -50, 0))
        assertTrue(delivering.await(5, TimeUnit.SECONDS))
        scanner.onLeScan(ScanResult(null, null, -60, 0))
        scanner.onLeScan(ScanResult(null, null, -70, 0))
        release.countDown()

        // This await's result is not asserted; the list comparison below decides the outcome.
        delivered.await(5, TimeUnit.SECONDS)
        assertEquals(listOf(-50, -60, -70), rssis.toList())
    }
}
