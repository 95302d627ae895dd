/*
 * Drives a geofence place visit with fused-location broadcasts. The local server gains a circular
 * place only after registration, so it reaches the SDK through the places update that
 * startMonitoring runs. A fix 0.0005° of latitude north of the centre (about 56 m) must start the
 * visit. A second fix inside adds no event. A fix 0.01° north (about 1.1 km) must end the visit,
 * and the place event cache must keep the place's last event as LEFT on disk.
 */
package com.ralrelix.sdk.location2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.location.LocationResult;
import com.qsl.faar.protocol.OrganizationPlaceEvent;
import com.qsl.faar.service.location.sensors.playservices.FusedLocationReceiver;
import com.ralrelix.android.Gimbal;
import com.ralrelix.android.PlaceEventListener;
import com.ralrelix.android.PlaceManager;
import com.ralrelix.android.PrivacyManager;
import com.ralrelix.android.Visit;
import com.ralrelix.sdk.lifecycle.AppInitializer;
import com.ralrelix.sdk.lifecycle.SdkComponents;
import com.ralrelix.sdk.placeevent.PlaceEventCache;
import com.ralrelix.server.ProximityServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Its own sandbox (another instrumentation set), so that the SDK's process-wide singleton starts afresh. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.ralrelix.sdk.location2")
public class GeofencePlaceTest {

    private ProximityServer server;

    @Before
    public void setUp() throws Exception {
        server = new ProximityServer("app-key");
        server.start(0);
    }

    @After
    public void tearDown() {
        server.shutdown();
    }

    /**
     * Builds one fix with accuracy 20 and the current time, and broadcasts it to
     * FusedLocationReceiver as a LocationResult extra. The main looper is then idled, so the visit
     * logic has run before the caller asserts.
     */
    private static void fix(Application app, double latitude, double longitude) {
        Location location = new Location("fused");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(20);
        location.setTime(System.currentTimeMillis());
        app.sendBroadcast(new Intent(app, FusedLocationReceiver.class).putExtra(
                "com.google.android.gms.location.EXTRA_LOCATION_RESULT", LocationResult.create(Arrays.asList(location))));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void locationUpdatesEnterAndLeaveAGeofencedPlace() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SdkComponents components = AppInitializer.initialize(app);
        components.appConfig.put("Server_Base_Url", server.baseUrl());
        Gimbal.setApiKey(app, "app-key");
        // Three drains of the executor, so that work queued by the registration work has also run
        // before consent and monitoring begin.
        for (int i = 0; i < 3; i++) {
            components.executor.submit(() -> { }).get();
        }
        PrivacyManager.getInstance().setUserConsent(PrivacyManager.ConsentType.PLACES_CONSENT,
                PrivacyManager.ConsentState.CONSENT_GRANTED);
        // The listener records events as "start <name>" or "end <name>", which lets a single list
        // assert both the order and the place.
        final List<String> events = new ArrayList<>();
        PlaceManager.getInstance().addListener(new PlaceEventListener() {
            @Override
            public void onVisitStart(Visit visit) {
                events.add("start " + visit.getPlace().getName());
            }

            @Override
            public void onVisitEnd(Visit visit) {
                events.add("end " + visit.getPlace().getName());
            }
        });
        // added after registration: the places update that startMonitoring runs (PlaceUpdateCallback) brings it
        server.addGeofencePlace("Plaza", 52.0, 4.0, 200);
        PlaceManager.getInstance().startMonitoring();
        // The drain waits for the places update that startMonitoring queued, so that the place is
        // known before any fix arrives.
        components.executor.submit(() -> { }).get();
        assertEquals(1, components.placeService.getPlaces().size());

        fix(app, 52.0005, 4.0);
        assertEquals(Collections.singletonList("start Plaza"), events);
        // This fix is still inside the place (about 67 m north), so it must add nothing. The
        // assertion below sees only the first start and then an end.
        fix(app, 52.0006, 4.0);
        fix(app, 52.01, 4.0);
        assertEquals(Arrays.asList("start Plaza", "end Plaza"), events);
        // the place's last event is kept on disk by the place event cache
        OrganizationPlaceEvent kept = new PlaceEventCache(app).getStorage().entries.values().iterator().next();
        // LEFT is the type recorded for the exit that ended the visit.
        assertEquals("LEFT", kept.getType());
    }
}
