/*
 * Follows one pickup through its life against a local server that knows one pickup place,
 * "store-1". A request for an unknown place must fail with an error to the listener. A request for
 * store-1 is fetched by WorkManager work and becomes OPEN. Fixes dispatched straight into a bound
 * GimbalLocationService then move it to ARRIVED and back to ON_THE_WAY, and stopping it as
 * FULFILLED completes it. The test WorkManager and the service binding are set up before
 * AppInitializer.initialize. The final assertions check the listener's state sequence, the
 * server's pickup paths in order, and that one service connection was unbound.
 */
package com.ralrelix.sdk.pickup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.location.Location;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkQuery;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.TestDriver;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.google.android.gms.location.LocationResult;
import com.pritelor.gimbal.GimbalLocationService;
import com.ralrelix.android.Gimbal;
import com.ralrelix.android.OnTheWayService;
import com.ralrelix.android.Pickup;
import com.ralrelix.android.PickupManager;
import com.ralrelix.android.PickupRequest;
import com.ralrelix.sdk.lifecycle.AppInitializer;
import com.ralrelix.sdk.lifecycle.SdkComponents;
import com.ralrelix.server.ProximityServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Its own sandbox (another instrumentation set), so that the SDK's process-wide singleton starts afresh. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.ralrelix.sdk.pickup")
public class PickupTest {

    private ProximityServer server;

    @Before
    public void setUp() throws Exception {
        server = new ProximityServer("app-key");
        server.start(0);
        // A pickup place at 52.0, 4.0. The fixes below are measured against this point.
        server.addPickupPlace("store-1", "Store", 52.0, 4.0, 30);
    }

    @After
    public void tearDown() {
        server.shutdown();
    }

    /** Runs the queued work (the device is online) until none is left to run. */
    private static void runWork(Application app) throws Exception {
        // Each round marks every ENQUEUED work item's constraints as met, and the synchronous
        // executor then runs that work at once. Work enqueued by that work is picked up in the
        // next round. The loop stops at the first empty round, or after 10 rounds.
        TestDriver driver = WorkManagerTestInitHelper.getTestDriver(app);
        for (int i = 0; i < 10; i++) {
            List<WorkInfo> queued = WorkManager.getInstance(app)
                    .getWorkInfos(WorkQuery.fromStates(Collections.singletonList(WorkInfo.State.ENQUEUED))).get();
            if (queued.isEmpty()) {
                break;
            }
            for (WorkInfo info : queued) {
                driver.setAllConstraintsMet(info.getId());
            }
        }
        // Idling the main looper delivers callbacks that the work posted to the main thread, such
        // as listener updates.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Unlike a broadcast, this hands the LocationResult straight to the bound service's dispatch,
     * with accuracy 5, and then idles the main looper so the pickup state has changed before the
     * caller asserts.
     */
    private static void fix(GimbalLocationService service, double latitude, double longitude) {
        Location location = new Location("fused");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        service.dispatch(LocationResult.create(Collections.singletonList(location)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aPickupIsFetchedArrivesAndClosesWithTheServerTold() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.FOREGROUND_SERVICE);
        // The test WorkManager is installed before the SDK starts, so the SDK's work goes to it
        // and runWork can drive that work.
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        GimbalLocationService service = Robolectric.setupService(GimbalLocationService.class);
        // Binding to GimbalLocationService now returns this service's own binder, so the SDK talks
        // to the instance that fix() dispatches into.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GimbalLocationService.class),
                service.onBind(null));
        SdkComponents components = AppInitializer.initialize(app);
        components.appConfig.put("Server_Base_Url", server.baseUrl());
        Gimbal.setApiKey(app, "app-key");
        for (int i = 0; i < 3; i++) {
            components.executor.submit(() -> { }).get();
        }
        final List<Pickup.State> updates = new ArrayList<>();
        final List<String> errors = new ArrayList<>();
        OnTheWayService.addListener(new OnTheWayService.Listener() {
            @Override
            public void onPickupUpdated(Pickup pickup) {
                // Only changes of state are recorded. For example, updates of OPEN, OPEN,
                // ON_THE_WAY are recorded as OPEN, ON_THE_WAY, so repeated updates in the same
                // state do not break the expected sequence.
                if (updates.isEmpty() || updates.get(updates.size() - 1) != pickup.getState()) {
                    updates.add(pickup.getState());
                }
            }

            @Override
            public void onPickupError(Pickup pickup, String error) {
                errors.add(error);
            }
        });
        PickupManager pickups = PickupManager.getInstance();

        // a place the orders server does not know: the fetch fails for good and the app hears why
        pickups.createPickup(PickupRequest.builder().placeUuid("nowhere").build());
        runWork(app);
        // The failed request must leave no open pickup, and its message names the unknown UUID.
        assertEquals(Collections.singletonList("Pickup requested with invalid UUID: 'nowhere'"), errors);
        assertTrue(pickups.getOpenPickups().isEmpty());
        // Updates from the failed request are cleared, so that the sequence below covers only the
        // store-1 pickup.
        updates.clear();

        String uuid = pickups.createPickup(PickupRequest.builder().placeUuid("store-1").attribute("order", "42").build());
        runWork(app);
        assertEquals(Pickup.State.OPEN, pickups.getPickup(uuid).getState());

        pickups.startMonitoringPickup(uuid);
        shadowOf(Looper.getMainLooper()).idle();
        // 0.0001° of latitude is about 11 m from the place, which is close enough to count as
        // ARRIVED.
        fix(service, 52.0001, 4.0);
        assertEquals(Pickup.State.ARRIVED, pickups.getPickup(uuid).getState());
        // 0.01° is about 1.1 km away, which takes the pickup back to ON_THE_WAY before it is
        // stopped.
        fix(service, 52.01, 4.0);
        pickups.stopMonitoringPickupWithReason(uuid, PickupManager.PickupCompletionReason.FULFILLED);
        runWork(app);

        assertEquals(Arrays.asList(Pickup.State.OPEN, Pickup.State.ON_THE_WAY, Pickup.State.ARRIVED,
                Pickup.State.ON_THE_WAY, Pickup.State.COMPLETED), updates);
        List<String> paths = new ArrayList<>();
        // Each recorded call has the form "METHOD path ...", so the second space-separated field
        // is the path.
        for (String call : server.getPickupCalls()) {
            paths.add(call.split(" ")[1]);
        }
        assertEquals(Arrays.asList("/v1/pickups/" + uuid + "/onTheWay", "/v1/pickups/" + uuid + "/onTheWay",
                "/v1/pickups/" + uuid + "/arrived", "/v1/pickups/" + uuid + "/onTheWay",
                "/v1/pickups/" + uuid + "/close"), paths);
        assertEquals(0, pickups.getPickup(uuid).getTimeOfLastServerRequest());
        // After completion, exactly one service connection has been unbound.
        assertTrue(shadowOf(app).getUnboundServiceConnections().size() == 1);
        // The only error is still the one from the unknown place, so the store-1 pickup ran
        // without errors.
        assertEquals(1, errors.size());
    }
}
