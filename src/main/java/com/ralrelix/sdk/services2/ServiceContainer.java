package com.ralrelix.sdk.services2;

import com.ralrelix.android.battery.BatteryMonitor;
import com.ralrelix.sdk.api.ApiClient;
import com.ralrelix.sdk.push.DeviceStateTracker;
import com.ralrelix.sdk.lifecycle.HeartbeatSender;
import com.ralrelix.sdk.lifecycle.Lifecycle2;
import com.ralrelix.sdk.lifecycle.SdkComponents;
import com.ralrelix.sdk.logupload.ClientLogUploadJob;
import com.ralrelix.sdk.logupload.LogUploadTarget;
import com.ralrelix.sdk.prefs.ConfigStore;
import com.ralrelix.sdk.prefs.JobManager;
import com.ralrelix.sdk.rest.TargetHolder;
import com.ralrelix.sdk.scan.ScanManager;
import com.ralrelix.sdk.sync.SyncWorker;
import com.ralrelix.sdk.sync.TaskQueue;
import com.ralrelix.sdk.jobs.TimeZoneChangeJob;

/**
 * Creates and holds Gimbal SDK services.
 */
public final class ServiceContainer implements Lifecycle2 {
    public ClientLogUploadJob requester;
    public HeartbeatSender heartbeat;
    public TimeZoneChangeJob locationStore;
    public ScanManager scanManager;
    public DeviceStateTracker stateTracker;
    public ApiClient apiClient;

    public BatteryMonitor batteryMonitor;
    public LogUploadTarget client;
    public ConfigStore cache;
    public JobManager prefs;
    public SyncWorker syncWorker;

    public TaskQueue taskQueue;

    ////////////////////////////////////////////////////////////////////////////////////////////////

    public ServiceContainer(SdkComponents components, TargetHolder targets, String appToken) {
        // The shared job manager and config store are fetched first because every job built below
        // takes them.
        client = components.getLogUploadTarget();
        batteryMonitor = components.getBatteryMonitor();
        prefs = components.getJobManager();
        cache = components.getConfigStore();

        // These jobs are only built here. RegistrationListener schedules all but syncWorker once
        // registration succeeds.
        scanManager = new ScanManager(prefs, cache, components.getScanSource(), components.getEnvironment());
        requester = new ClientLogUploadJob(prefs, cache, client);
        stateTracker = new DeviceStateTracker(prefs, cache, components.getDeviceStateSource(), components.getNetworkClient(), components.getDeviceStateStore());
        apiClient = new ApiClient(components.getNetworkClient(), components.getEnvironment(), components.getJobManager(), cache, appToken, components.getApiSettings(), targets, components.getApiHandler());
        locationStore = new TimeZoneChangeJob(prefs, cache, components.getTimeZoneSource());
        heartbeat = new HeartbeatSender(prefs, cache, components.getHeartbeatSource());
        syncWorker = new SyncWorker(prefs, cache, components.getSyncSource(), components.getSyncTarget(), components.getEnvironment(), components.getNetworkClient());
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void stop() {
        // Only the battery monitor is stopped. The jobs created in the constructor are left
        // untouched.
        batteryMonitor.stopMonitoring();
    }
}
