package com.ralrelix.sdk.geofence;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.ralrelix.sdk.lifecycle.AppInitializer;
import com.ralrelix.sdk.lifecycle.SdkComponents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

/** Its own sandbox (another instrumentation set), so that the SDK's process-wide singleton starts afresh. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.ralrelix.sdk.geofence")
public class GeofenceClearTest {

    @Test
    public void geofencesAreClearedWithoutLocationPermission() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SdkComponents components = AppInitializer.initialize(app);
        // registered while the permission was still granted
        components.geofenceStore.setRegisteredIds(Collections.singleton("Plaza"));

        Task<Void> cleared = GeofenceManager.getInstance().clearGeofences();
        // Play Services answers on its own thread; the continuation then runs on the main looper.
        for (int i = 0; i < 100 && !cleared.isComplete(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(cleared.isSuccessful());
        assertTrue(components.geofenceStore.getRegisteredIds().isEmpty());
    }
}
