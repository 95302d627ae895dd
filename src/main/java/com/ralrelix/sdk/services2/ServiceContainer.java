/*
 * Builds the SDK's scheduled jobs from an SdkComponents bundle and exposes them as public fields.
 * RegistrationListener reads those fields when it schedules the jobs after registration. Every job
 * shares the JobManager and the Clock taken from the components. start does nothing and stop only
 * stops battery monitoring, so building the container runs no job.
 */
package com.ralrelix.sdk.services2;

import com.ralrelix.android.battery.BatteryMonitor;
import com.ralrelix.sdk.api.ApiClient;
import com.ralrelix.sdk.push.DeviceStateTracker;
import com.ralrelix.sdk.lifecycle.HeartbeatSender;
import com.ralrelix.sdk.lifecycle.ComponentLifecycle;
import com.ralrelix.sdk.lifecycle.SdkComponents;
import com.ralrelix.sdk.logupload.ClientLogUploadJob;
import com.ralrelix.sdk.logupload.LogUploadTarget;
import com.ralrelix.android.jobs.JobScheduler;
import com.ralrelix.sdk.configuration.JobState;
import com.ralrelix.sdk.configuration.ScanManager;
import com.ralrelix.sdk.jobs.TimeZoneChangeHandler;
import com.ralrelix.sdk.jobs.TimeZoneChangeLog;
import com.ralrelix.sdk.jobs2.PlaceBubbleJob;
import com.ralrelix.sdk.prefs.JobManager;
import com.ralrelix.sdk.rest.TargetHolder;
import com.ralrelix.sdk.jobs.TimeZoneChangeJob;
import com.ralrelix.sdk.util.Clock;

/**
 * Creates and holds Gimbal SDK services.
 */
public final class ServiceContainer implements ComponentLifecycle {
    public ClientLogUploadJob requester;
    public HeartbeatSender heartbeat;
    public TimeZoneChangeJob locationStore;
    public ScanManager scanManager;
    public DeviceStateTracker stateTracker;
    public ApiClient apiClient;

    public BatteryMonitor batteryMonitor;
    public LogUploadTarget client;
    public Clock cache;
    public JobManager prefs;
    public PlaceBubbleJob syncWorker;
    public com.ralrelix.sdk.breadcrumbs.BreadcrumbsUploadJob breadcrumbsUpload;

    public JobScheduler taskQueue;

    ////////////////////////////////////////////////////////////////////////////////////////////////

    public ServiceContainer(SdkComponents components, TargetHolder targets, String appToken) {
        // prefs and cache must be read before the jobs below are built, because each job
        // constructor receives them.
        client = components.getLogUploadTarget();
        batteryMonitor = components.getBatteryMonitor();
        prefs = components.getJobManager();
        cache = components.clock;

        // scanManager gets its own JobState built from the URL builder, the location config and
        // the REST client.
        scanManager = new ScanManager(prefs, cache, new JobState(components.urlBuilder, components.locationConfig, components.restClient), components.locationConfig);
        requester = new ClientLogUploadJob(prefs, cache, client);
        stateTracker = new DeviceStateTracker(prefs, cache, components.pushConfig, components.appConfig, components.pushModeResolver);
        apiClient = components.apiClient;
        // locationStore holds a TimeZoneChangeJob whose handler and whose log both use the shared
        // app config and clock.
        locationStore = new TimeZoneChangeJob(prefs, cache, new TimeZoneChangeHandler(components.restClient, components.urlBuilder, components.appConfig, cache, new TimeZoneChangeLog(components.appConfig, cache)));
        heartbeat = new HeartbeatSender(prefs, cache, components.restClient, components.urlBuilder);
        // syncWorker is created here but is not among the jobs that RegistrationListener
        // schedules.
        syncWorker = new PlaceBubbleJob(prefs, cache, components.placeSync);
        breadcrumbsUpload = new com.ralrelix.sdk.breadcrumbs.BreadcrumbsUploadJob(components.breadcrumbStore, components.locationConfig,
                components.appConfig, prefs, cache, components.urlBuilder, components.restClient);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void start() {
        // Nothing to start here: RegistrationListener schedules the jobs once registration succeeds.
    }

    @Override
    public void stop() {
        // Only the battery monitor is stopped; the jobs that RegistrationListener scheduled are
        // not cancelled here.
        batteryMonitor.stopMonitoring();
    }
}
