/*
 * Wires registration-time components. The constructor fetches the battery monitor, session tracker
 * and config store from the shared components and builds the place-bubble job. start and stop
 * drive the monitors, and RegistrationPropertyListener enqueues the job once registration is
 * persisted.
 */
package com.ralrelix.sdk.registration;

import com.ralrelix.android.battery.BatteryMonitor;
import com.ralrelix.sdk.scheduling.SessionTracker;
import com.ralrelix.sdk.core.ConfigStore;
import com.ralrelix.sdk.prefs.JobManager;
import com.ralrelix.sdk.jobs2.PlaceBubbleJob;
import com.ralrelix.sdk.lifecycle.ComponentLifecycle;
import com.ralrelix.sdk.lifecycle.SdkComponents;
import com.ralrelix.sdk.services.CommunicationService;
import com.ralrelix.sdk.common.ConfigProvider;

public final class RegistrationLifecycle implements ComponentLifecycle {

    public final BatteryMonitor batteryMonitor;
    public final SessionTracker sessionManager;
    public final ConfigStore database;

    // Active jobs
    public PlaceBubbleJob dispatcher;

    /**
     * dispatcher must be assigned here, because RegistrationPropertyListener reads it when it
     * enqueues the job.
     */
    public RegistrationLifecycle(ConfigProvider configProvider, SdkComponents components) {
        batteryMonitor = components.getBatteryMonitor();
        sessionManager = components.getSessionTracker();
        JobManager jobManager = components.getJobManager();
        database = components.getConfigStore();

        // Create the background jobs
        dispatcher = new PlaceBubbleJob(jobManager, database, configProvider.getSource());

        new CommunicationService(jobManager, database, components.getCommunicationSource());
    }

    @Override
    public final void start() {
        // The session tracker starts before the battery monitor, and stop halts only the battery
        // monitor.
        sessionManager.start();
        batteryMonitor.start();
    }

    @Override
    public final void stop() {
        batteryMonitor.stop();
    }
}
