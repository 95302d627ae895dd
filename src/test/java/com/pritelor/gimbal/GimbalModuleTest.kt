/*
 * Runs the beacon module end to end against a local ProximityServer that holds one place. It
 * writes a schedule database whose settings switch the module on and give its key, and opens it
 * through the app's startup use case. Then it initialises the SDK, points it at the local server
 * and enables beacons through the delegate manager. Two scan broadcasts for the place's beacon
 * must then yield an arrival and a departure. Robolectric runs neither the main looper nor the SDK
 * executor unprompted, so the test drains both by hand between steps.
 */
package com.pritelor.gimbal

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.database.sqlite.SQLiteDatabase
import android.os.Looper
import com.pritelor.beacon.BeaconComponent
import com.pritelor.beacon.TriggerType
import com.pritelor.core.model.Product
import com.pritelor.database.DatabaseComponent
import com.pritelor.database.schedule.ScheduleDatabaseStartupUseCase
import com.ralrelix.android.PlaceManager
import com.ralrelix.android.PlaceVisitTest
import com.ralrelix.proximity.core.bluetooth.PendingIntentBluetoothScanReceiver
import com.ralrelix.sdk.lifecycle.AppInitializer
import com.ralrelix.server.ProximityServer
import com.selbero.azimov.Controller
import com.selbero.azimov.Settings
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

/** Its own sandbox (another instrumentation set), so that the SDK's process-wide singleton starts afresh. */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.pritelor.gimbal"])
class GimbalModuleTest {

    /**
     * Created anew in setUp and shut down in tearDown, so no registered user or place carries over
     * between tests.
     */
    private lateinit var server: ProximityServer

    @Before
    fun setUp() {
        // The key matches the AUTH_gimbal_api_key value the schedule database supplies below.
        server = ProximityServer("gimbal-key")
        // The address is read back through baseUrl() rather than assumed, so the port chosen here
        // does not need to be known.
        server.start(0)
        // The name and the tag map come back on the visits: "Hall A" as the identifier and
        // "hall-a" as uaTag. BEACON_ID ties the place to the advertisement that
        // PlaceVisitTest.advertisement builds.
        server.addPlace("Hall A", 1, mapOf("ua_tag" to "hall-a"), PlaceVisitTest.BEACON_ID)
    }

    @After
    fun tearDown() {
        // Stops the server even when the test fails, so the next test can start its own.
        server.shutdown()
    }

    /**
     * Polls every 20 ms for at most 10 000 ms. It returns quietly on timeout, so a condition that
     * never holds shows up only when a later assertion fails.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) Thread.sleep(20)
    }

    @Test
    fun enablingBeaconsStartsTheProximitySdkAndABeaconBecomesAVisit() {
        // The application object owns the shadows below, and it is also the context the SDK is
        // initialised with.
        val app = Controller.getInstance()
        // Permissions and the Bluetooth LE feature are set on the shadows before any code starts
        // the beacon module.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        // The event's settings (its schedule database) turn the module on and give its key.
        val file = File(app.applicationInfo.dataDir, "schedule/conf1/1.sqlite")
        // The path has parent directories, so parentFile is non-null, and mkdirs creates
        // schedule/conf1 before SQLite opens the file.
        file.parentFile!!.mkdirs()
        // use closes the database before the app's startup use case opens the same file.
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            db.execSQL("CREATE TABLE settings (key TEXT, value TEXT, default_value TEXT)")
            // Three rows are written; default_value stays NULL for each of them.
            for ((key, value) in listOf("AUTH_gimbal_api_key" to "gimbal-key", "CONFIG_beacon_gimbal_all_enable" to "1",
                    "CONFIG_gimbal_tos_accepted" to "1")) {
                db.execSQL("INSERT INTO settings VALUES (?, ?, NULL)", arrayOf(key, value))
            }
        }
        // collect() drains the flow inside runBlocking, so the open has finished before the
        // settings are polled.
        runBlocking {
            Product.getInstance().getAppComponent(DatabaseComponent::class.java).getScheduleDatabaseStartupUseCase()
                .openDatabase(ScheduleDatabaseStartupUseCase.Request("conf1")).collect()
        }
        // Settings become readable asynchronously after the open. The SDK must not be initialised
        // before the key is visible.
        waitFor { Settings.getString("AUTH_gimbal_api_key") == "gimbal-key" }
        val sdk = AppInitializer.initialize(app)
        // Redirects the SDK's server calls to the local server chosen in setUp.
        sdk.appConfig.put("Server_Base_Url", server.baseUrl())

        val manager = Product.getInstance().getAppComponent(BeaconComponent::class.java).beaconDelegateManager
        // Delegates are registered asynchronously, so the test waits for at least one before
        // asking about service availability.
        waitFor { manager.delegates.isNotEmpty() }
        assertTrue(manager.hasAvailableService())
        // Only the enabled flag is given; the other two arguments are null.
        manager.setUserEnabled(null, true, null)
        // Runs the work the enable call posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle()
        // Each empty task and its get() block until the executor reaches that task, so earlier
        // queued work has been picked up. The second round also covers work queued by the first.
        sdk.executor.submit { }.get()
        sdk.executor.submit { }.get()

        // Exactly one user registration must have reached the server.
        assertEquals(1, server.userIds.size)
        assertTrue(PlaceManager.getInstance().isMonitoring)
        assertTrue(sdk.privacyProcessor.isPlacesAllowed)
        // single() throws unless exactly one delegate exists, which also checks the delegate
        // count.
        assertTrue(manager.delegates.single().isRunning())

        // The app's beacon-visit stream: a beacon of the place seen, then no longer seen.
        val visits = manager.delegates.single().enable().test()
        shadowOf(Looper.getMainLooper()).idle()
        sdk.executor.submit { }.get()
        // Two sightings at RSSI -60, about 400 ms apart, are delivered as the scan-result list
        // extra that PendingIntentBluetoothScanReceiver reads.
        repeat(2) {
            app.sendBroadcast(Intent(app, PendingIntentBluetoothScanReceiver::class.java)
                .putParcelableArrayListExtra("android.bluetooth.le.extra.LIST_SCAN_RESULT", arrayListOf(PlaceVisitTest.advertisement(-60))))
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(400)
        }
        // 1600 ms with no further sighting, so the beacon counts as no longer seen.
        Thread.sleep(1600)
        shadowOf(Looper.getMainLooper()).idle()
        // Dwell events are dropped, so only the arrival and the departure are compared.
        val moves = visits.values().filter { it.triggerType != TriggerType.DWELL }
        assertEquals(listOf(TriggerType.ARRIVAL, TriggerType.DEPARTURE), moves.map { it.triggerType })
        assertEquals(listOf("Hall A", "Hall A"), moves.map { it.identifier })
        assertEquals("hall-a", moves[0].uaTag)
        // the departure comes at the last sighting, and the dwell runs from the arrival to it
        assertTrue(moves[1].triggeredAt > moves[0].triggeredAt)
        // If the arrival is at t and the last sighting at t+400, the departure's duration is 400
        // in triggeredAt's units.
        assertEquals(moves[1].triggeredAt - moves[0].triggeredAt, moves[1].duration)
    }
}
