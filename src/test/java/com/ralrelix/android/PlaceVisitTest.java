/*
 * Runs the SDK end to end against a local proximity server. The server holds a place named Hall A
 * tied to BEACON_ID. The test starts the app with the key, grants places consent, adds a listener,
 * starts monitoring, and delivers one synthetic beacon advertisement to the scan receiver. The
 * listener should then see one visit start carrying the place's ua_tag attribute, and after 1.6 s
 * with no further advertisement a visit end. The server should also have recorded a sighting whose
 * payload is BEACON_ID. The advertisement helper and the constants are static so another test can
 * send the same beacon.
 */
package com.ralrelix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Looper;

import com.ralrelix.proximity.core.bluetooth.PendingIntentBluetoothScanReceiver;
import com.ralrelix.sdk.lifecycle.AppInitializer;
import com.ralrelix.sdk.lifecycle.SdkComponents;
import com.ralrelix.server.ProximityServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaceVisitTest {

    /** The fixed proximity service UUID 960c4f80-244c-11e2-b299-00a0c60077ad, least significant byte first. */
    static final byte[] SERVICE_ID = {(byte) 0xad, 0x77, 0x00, (byte) 0xc6, (byte) 0xa0, 0x00, (byte) 0x99, (byte) 0xb2,
            (byte) 0xe2, 0x11, 0x4c, 0x24, (byte) 0x80, 0x4f, 0x0c, (byte) 0x96};
    static final byte[] MANUFACTURER = {(byte) 0x8c, 0x01, 0x10, 0x20, 0x30, 0x40, 0x50, 0x60, 0x70, (byte) 0x80, (byte) 0x90};
    public static final String BEACON_ID = "8C01102030405060708090";

    private ProximityServer server;

    @Before
    public void setUp() throws Exception {
        server = new ProximityServer("app-key");
        // Port 0 is passed and the test reads the address back through baseUrl, so no fixed port
        // is assumed.
        server.start(0);
        server.addPlace("Hall A", 1, Collections.singletonMap("ua_tag", "hall-a"), BEACON_ID);
    }

    @After
    public void tearDown() {
        server.shutdown();
    }

    /**
     * Builds a 31-byte advertisement made of two AD structures. Each structure is a length byte
     * that counts its type byte and data, then the type, then the data. The first has type 0x07,
     * the complete list of 128-bit service UUIDs, and carries SERVICE_ID with length 17. The
     * second has type 0xff, manufacturer-specific data, and carries MANUFACTURER with length 12.
     * That gives 2 + 16 + 2 + 11 = 31 bytes, the size of a legacy advertisement payload.
     */
    public static ScanResult advertisement(int rssi) {
        byte[] bytes = new byte[2 + SERVICE_ID.length + 2 + MANUFACTURER.length];
        bytes[0] = (byte) (SERVICE_ID.length + 1);
        bytes[1] = 0x07;
        System.arraycopy(SERVICE_ID, 0, bytes, 2, SERVICE_ID.length);
        bytes[2 + SERVICE_ID.length] = (byte) (MANUFACTURER.length + 1);
        bytes[3 + SERVICE_ID.length] = (byte) 0xff;
        System.arraycopy(MANUFACTURER, 0, bytes, 4 + SERVICE_ID.length, MANUFACTURER.length);
        return new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:AA:BB"),
                ScanRecord.parseFromBytes(bytes), rssi, System.nanoTime());
    }

    /**
     * Submits an empty task and waits for it. If the executor runs tasks in submission order,
     * everything queued before that task has run by the time get returns.
     */
    static void drain(SdkComponents components) throws Exception {
        components.executor.submit(() -> { }).get();
    }

    @Test
    public void beaconAdvertisementStartsAndEndsAVisit() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Location and scan permissions are granted before the SDK is initialised, so start-up
        // sees them.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN);
        SdkComponents components = AppInitializer.initialize(app);
        components.appConfig.put("Server_Base_Url", server.baseUrl());

        Gimbal.setApiKey(app, "app-key");
        // Two drains are used because work finished by the first may itself queue more on the
        // executor.
        drain(components);
        drain(components);
        PrivacyManager.getInstance().setUserConsent(PrivacyManager.ConsentType.PLACES_CONSENT,
                PrivacyManager.ConsentState.CONSENT_GRANTED);
        final List<String> events = new ArrayList<>();
        PlaceManager.getInstance().addListener(new PlaceEventListener() {
            @Override
            public void onVisitStart(Visit visit) {
                events.add("start " + visit.getPlace().getName() + " " + visit.getPlace().getAttributes().getValue("ua_tag"));
            }

            @Override
            public void onVisitEnd(Visit visit) {
                events.add("end " + visit.getPlace().getName());
            }
        });
        PlaceManager.getInstance().startMonitoring();
        assertTrue(PlaceManager.getInstance().isMonitoring());

        ArrayList<ScanResult> results = new ArrayList<>();
        results.add(advertisement(-60));
        // Delivers the scan results as a PendingIntent-based scan does: an explicit broadcast to
        // the receiver carrying the platform's scan-result list extra.
        app.sendBroadcast(new Intent(app, PendingIntentBluetoothScanReceiver.class)
                .putParcelableArrayListExtra("android.bluetooth.le.extra.LIST_SCAN_RESULT", results));
        // Running the broadcast on the main looper means the receiver and the listener have been
        // called before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("start Hall A hall-a"), events);

        // Real time passes with no new advertisement. The following idle then runs whatever the
        // main looper has due, which the test expects to include the end of the visit.
        Thread.sleep(1600);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("end Hall A", events.get(events.size() - 1));
        // The drain lets executor work, such as sending the sighting to the server, finish before
        // the server's records are read.
        drain(components);
        assertEquals(BEACON_ID, server.getSightings().get(0).get("payload").getAsString());
    }
}
