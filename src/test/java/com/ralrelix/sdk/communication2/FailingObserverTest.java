/*
 * Adds an observer that throws from every method to the SDK's place observers and checks that
 * notifications still go out. The setup reuses the beacon from the place visit test, with a place
 * for it and an arrive communication titled "Welcome to Hall A". One advertisement, delivered
 * after consent and monitoring, should post exactly one notification with that title. Delivering
 * the first stored communication directly should then post a second one. At the end the observer
 * is taken off the list so it does not stay registered.
 */
package com.ralrelix.sdk.communication2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.ralrelix.android.Gimbal;
import com.ralrelix.android.PlaceManager;
import com.ralrelix.android.PlaceVisitTest;
import com.ralrelix.android.PrivacyManager;
import com.ralrelix.internal.communication.InternalCommunication;
import com.ralrelix.proximity.core.bluetooth.PendingIntentBluetoothScanReceiver;
import com.ralrelix.sdk.device.CompletableResult;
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

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Its own sandbox (another instrumentation set), so that the SDK's process-wide singleton starts afresh. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.ralrelix.sdk.communication2.failing")
public class FailingObserverTest {

    private ProximityServer server;

    @Before
    public void setUp() throws Exception {
        server = new ProximityServer("app-key");
        server.start(0);
        server.addPlace("Hall A", 60, Collections.<String, String>emptyMap(), PlaceVisitTest.BEACON_ID);
        server.addCommunication("Hall A", "ARRIVE_EVENT", "Welcome to Hall A", "The keynote starts at 10", null);
    }

    @After
    public void tearDown() {
        server.shutdown();
    }

    private static void drain(SdkComponents components) throws Exception {
        // Waits for an empty task on the executor with a 30 s limit, so stuck work fails the test
        // with a timeout instead of hanging it.
        components.executor.submit(() -> { }).get(30, TimeUnit.SECONDS);
    }

    /** An observer that fails on every call. */
    private static final class FailingNotifier implements CommunicationNotifier {
        /**
         * Each method throws before doing anything with its arguments or its result.
         */
        public void showNotification(InternalCommunication c, int id, CompletableResult<Notification.Builder> r) {
            throw new IllegalStateException();
        }
        public void showPlaceNotification(InternalCommunication c, CommunicationBatch b, int id, CompletableResult<Notification.Builder> r) {
            throw new IllegalStateException();
        }
        public void loadCommunications(CommunicationBatch b, CompletableResult<Collection<InternalCommunication>> r) {
            throw new IllegalStateException();
        }
        public void filterCommunications(Collection<InternalCommunication> l, CompletableResult<Collection<InternalCommunication>> r) {
            throw new IllegalStateException();
        }
        public void updateCommunications(List<InternalCommunication> l) {
            throw new IllegalStateException();
        }
        public void deliverCommunications(List<InternalCommunication> l, CompletableResult<Collection<InternalCommunication>> r) {
            throw new IllegalStateException();
        }
        public void loadScheduledCommunications(CommunicationBatch b, CompletableResult<Collection<InternalCommunication>> r) {
            throw new IllegalStateException();
        }
    }

    @Test
    public void aFailingObserverDoesNotStopThePlaceNotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN);
        SdkComponents components = AppInitializer.initialize(app);
        components.appConfig.put("Server_Base_Url", server.baseUrl());
        Gimbal.setApiKey(app, "app-key");
        // Two drains let start-up work, and what that work queues, finish before consent is set.
        drain(components);
        drain(components);
        PrivacyManager.getInstance().setUserConsent(PrivacyManager.ConsentType.PLACES_CONSENT,
                PrivacyManager.ConsentState.CONSENT_GRANTED);
        FailingNotifier observer = new FailingNotifier();
        // The observer is added before monitoring starts, so it is already registered when the
        // visit begins.
        components.placeEventHandler.placeObservers.add(observer);
        PlaceManager.getInstance().startMonitoring();

        ArrayList<ScanResult> results = new ArrayList<>();
        results.add(PlaceVisitTest.advertisement(-60));
        // This is the same explicit scan-result broadcast as in the place visit test, carrying the
        // shared beacon advertisement.
        app.sendBroadcast(new Intent(app, PendingIntentBluetoothScanReceiver.class)
                .putParcelableArrayListExtra("android.bluetooth.le.extra.LIST_SCAN_RESULT", results));
        shadowOf(Looper.getMainLooper()).idle();
        // The main-looper idle delivers the scan, and the two drains let the executor work it
        // queued run up to posting the notification.
        drain(components);
        drain(components);

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        // Exactly one notification is expected, so the throwing observer must have neither blocked
        // the notification nor caused a duplicate.
        assertEquals(1, posted.size());
        assertEquals("Welcome to Hall A", shadowOf(posted.get(0)).getContentTitle().toString());

        // a communication delivered directly (push or time) passes the same failing observer
        components.placeEventHandler.deliverCommunication(components.communicationStore.iterate().next());
        assertEquals(2, shadowOf(notifications).getAllNotifications().size());
        components.placeEventHandler.placeObservers.remove(observer);
    }
}
