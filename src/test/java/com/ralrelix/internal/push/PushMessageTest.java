/*
 * Receives an instant push through the messaging service and follows it to a posted notification
 * in two steps. First, the message should schedule job 1001, which is checked only after every
 * earlier job has been cancelled. Second, the work that job would carry is rebuilt by hand as an
 * instant-push communication filled from the message's data. It is passed straight to the handler
 * service, which should post exactly one notification titled with the TL value.
 */
package com.ralrelix.internal.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.ralrelix.android.Gimbal;
import com.ralrelix.internal.communication.InternalCommunication;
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

import java.util.List;

/** Its own sandbox (another instrumentation set), so that the SDK's process-wide singleton starts afresh. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.ralrelix.internal.push")
public class PushMessageTest {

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

    @Test
    public void anInstantPushIsQueuedAndShownAsANotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SdkComponents components = AppInitializer.initialize(app);
        components.appConfig.put("Server_Base_Url", server.baseUrl());
        Gimbal.setApiKey(app, "app-key");
        // Waits for the start-up work queued on the executor before push is enabled.
        components.executor.submit(() -> { }).get();
        components.pushRegistrar.setPushEnabled(true);
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Cancelling every job first means a pending job 1001 can only have come from the message
        // below.
        jobs.cancelAll();

        RemoteMessage message = new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("NT", "IC").addData("CID", "c-1").addData("TL", "Doors open").addData("DESC", "Hall B is open")
                .build();
        // buildService().create() runs the service's onCreate, so onMessageReceived is called on a
        // service that has been created.
        Robolectric.buildService(FcmListenerService.class).create().get().onMessageReceived(message);
        assertTrue(jobs.getPendingJob(1001) != null);

        // the queued work, as JobIntentService hands it to the service
        InternalCommunication communication = new InternalCommunication();
        communication.setType(InternalCommunication.CommunicationType.INSTANT_PUSH);
        // Fills the communication from the same data map the message carries, which is where its
        // title, the TL value, comes from.
        com.ralrelix.sdk.communication2.CommunicationConverter.fillFromMap(message.getData(), communication);
        Robolectric.buildService(PushHandlerService.class).create().get().onHandleWork(
                new Intent("com.ralrelix.internal.push.action.PROCESS_PUSH")
                        .putExtra("com.ralrelix.internal.push.extra.INTERNAL_COMMUNICATION", communication));
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Doors open", shadowOf(posted.get(0)).getContentTitle().toString());
    }
}
