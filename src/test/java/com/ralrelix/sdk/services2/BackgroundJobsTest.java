/*
 * Checks that setting the API key starts the background jobs: the application configuration and
 * the user's time zone are stored, and timezone and heartbeat calls reach the server. It also
 * checks that the alarm those jobs leave set reruns the time zone job, which then reports a new
 * zone. The default time zone is pinned to Europe/Berlin for the test and restored afterwards.
 * Tearing down the server in tearDown keeps each test's port and calls to itself.
 */
package com.ralrelix.sdk.services2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.ralrelix.android.Gimbal;
import com.ralrelix.protocol.ApplicationConfiguration;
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
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;
import java.util.TimeZone;

/** Its own sandbox (another instrumentation set), so that the SDK's process-wide singleton starts afresh. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.ralrelix.sdk.services2")
public class BackgroundJobsTest {

    private ProximityServer server;
    /**
     * Holds the JVM default time zone from before the test, so that tearDown can restore it for
     * the tests that follow.
     */
    private TimeZone timeZone;

    @Before
    public void setUp() throws Exception {
        timeZone = TimeZone.getDefault();
        // Pins the zone so that the expected "Europe/Berlin" does not depend on the machine that
        // runs the test.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        server = new ProximityServer("app-key");
        server.start(0);
    }

    @After
    public void tearDown() {
        server.shutdown();
        TimeZone.setDefault(timeZone);
    }

    /**
     * Waits for a no-op task on the SDK executor. When the executor runs tasks in submission
     * order, this means the work queued before it has run.
     */
    static void drain(SdkComponents components) throws Exception {
        components.executor.submit(() -> { }).get();
    }

    @Test
    public void registrationStartsTheJobsAndTheAlarmRunsThemAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SdkComponents components = AppInitializer.initialize(app);
        components.appConfig.put("Server_Base_Url", server.baseUrl());

        Gimbal.setApiKey(app, "app-key");
        drain(components);
        drain(components);

        assertNotNull(components.appConfig.get("Application_Configuration", ApplicationConfiguration.class));
        assertEquals("Europe/Berlin", components.appConfig.get("User_Time_Zone", String.class));
        List<String> calls = server.getUserCalls();
        // Calls are recorded as "METHOD path " with a trailing space, so only exact matches count.
        // The full list is the failure message.
        assertTrue(calls.toString(), calls.contains("PUT /rest/v4/user/{userId}/timezone "));
        assertTrue(calls.toString(), calls.contains("PUT /rest/v4/user/{userId}/heartbeat "));

        // An hour later the time zone job is due again: its alarm is set, and the device has moved.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The job run left an alarm set, and this is the next one due.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull(alarm);
        // Writes 0 as the job's stored time, so the job is due when the alarm fires without an
        // hour passing.
        components.jobManager.preferences.edit().putLong("TimeZoneChangeJob", 0L).apply();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        // Firing the alarm's PendingIntent, idling the looper and draining runs the time zone job
        // again under the new zone.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        drain(components);

        assertEquals("Asia/Tokyo", components.appConfig.get("User_Time_Zone", String.class));
        // Two timezone calls are expected: one from registration in Berlin and one from the alarm
        // run in Tokyo.
        assertEquals(2, countOf(server.getUserCalls(), "PUT /rest/v4/user/{userId}/timezone "));
    }

    private static int countOf(List<String> calls, String call) {
        int count = 0;
        for (String c : calls) {
            if (c.equals(call)) {
                count++;
            }
        }
        return count;
    }
}
