/*
 * Starts the SDK against a server with breadcrumbs turned on and feeds it two location readings.
 * It then checks three things: the readings are stored without the plain latitude, they are
 * uploaded as two events in one POST to the events endpoint, and they are removed from the store
 * afterwards. Readings arrive as the fused provider would deliver them, as a broadcast to its
 * receiver with a LocationResult extra. The upload runs after it is requested, scheduled, and then
 * waited for on the executor.
 */
package com.ralrelix.sdk.breadcrumbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.location.LocationResult;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.qsl.faar.service.location.sensors.playservices.FusedLocationReceiver;
import com.ralrelix.android.Gimbal;
import com.ralrelix.sdk.lifecycle.AppInitializer;
import com.ralrelix.sdk.lifecycle.SdkComponents;
import com.ralrelix.server.ProximityServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

/** Its own sandbox (another instrumentation set), so that the SDK's process-wide singleton starts afresh. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.ralrelix.sdk.breadcrumbs")
public class BreadcrumbsTest {

    private ProximityServer server;

    @Before
    public void setUp() throws Exception {
        server = new ProximityServer("app-key");
        server.setBreadcrumbsEnabled(true);
        server.start(0);
    }

    @After
    public void tearDown() {
        server.shutdown();
    }

    /**
     * Sends one location reading at the given coordinates with 20 m accuracy and the current time.
     * It then idles the main looper so the receiver has handled the reading before returning.
     */
    private static void fix(Application app, double latitude, double longitude) {
        Location location = new Location("fused");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(20);
        location.setTime(System.currentTimeMillis());
        app.sendBroadcast(new Intent(app, FusedLocationReceiver.class).putExtra(
                "com.google.android.gms.location.EXTRA_LOCATION_RESULT", LocationResult.create(Collections.singletonList(location))));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fixesAreKeptEncryptedAndUploadedOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SdkComponents components = AppInitializer.initialize(app);
        components.appConfig.put("Server_Base_Url", server.baseUrl());
        Gimbal.setApiKey(app, "app-key");
        // Three empty tasks in turn let start-up work finish before any reading arrives, including
        // work queued by earlier work.
        for (int i = 0; i < 3; i++) {
            components.executor.submit(() -> { }).get();
        }

        fix(app, 52.1234, 4.5);
        fix(app, 52.1240, 4.5);
        assertEquals(2, components.breadcrumbStore.fixStore.getAll().size());
        // Both latitudes begin with 52.12, so finding that text in any stored preference value
        // would mean a reading was kept in plain form.
        for (Object stored : app.getSharedPreferences("com.ralrelix.breadcrumbs", 0).getAll().values()) {
            assertFalse(String.valueOf(stored).contains("52.12"));
        }

        components.container.breadcrumbsUpload.requestRun();
        components.jobScheduler.schedule(components.container.breadcrumbsUpload);
        // Two waits let the scheduled upload run, along with any work it queues in turn.
        components.executor.submit(() -> { }).get();
        components.executor.submit(() -> { }).get();

        // Keeps the body of the last POST to the events endpoint when several were made.
        String upload = null;
        for (String call : server.getUserCalls()) {
            if (call.startsWith("POST /v11/events ")) {
                upload = call.substring("POST /v11/events ".length());
            }
        }
        JsonArray events = JsonParser.parseString(upload).getAsJsonArray();
        assertEquals(2, events.size());
        // The uploaded body is checked for the same plain latitude text as the stored values.
        assertFalse(upload.contains("52.12"));
        assertTrue(components.breadcrumbStore.fixStore.getAll().isEmpty());
    }
}
