/*
 * Reacts to each write of the persisted Registration_Properties entry. A registered state
 * schedules the background jobs held by the ServiceContainer, and any other state resets the
 * JobManager. The constructor subscribes the listener to the AppConfig for that key, so
 * constructing it is all the wiring needed.
 */
package com.ralrelix.sdk.services2;

import com.ralrelix.android.jobs.JobScheduler;
import com.ralrelix.internal.json.JsonMapper;
import com.ralrelix.internal.protocol.RegistrationProperties;
import com.ralrelix.sdk.jobs.ScheduledJob;
import com.ralrelix.sdk.logging.SdkLogger;
import com.ralrelix.sdk.prefs.JobManager;
import com.ralrelix.sdk.storage.AppConfig;
import com.ralrelix.sdk.storage.PersistListener;

/**
 * Listens for a successful registration and then schedules the background jobs.
 */
public final class RegistrationListener implements PersistListener {

  /**
   * The store changed - check if we have just registered.
   *
   * @param key the key that changed.
   * @param value the value for the key.
   */
  @Override
  public void onPersist(String key, Object value) {
    // Writes under other keys, and values of another type such as null, are ignored.
    if (!"Registration_Properties".equals(key) || !(value instanceof RegistrationProperties)) {
      return;
    }

    RegistrationProperties properties = (RegistrationProperties)value;
    JsonMapper.toString(properties, 4);
    log.getClass();
    if (properties.registered()) {
      this.scheduleJobs();
    } else {
      // An unregistered state resets the JobManager but leaves subscribed set, so a later
      // registration on this instance does not schedule the jobs again.
      prefs.reset();
    }
  }

  ////////////////////////////////////////////////////////////////////////////////////////////////

  public boolean subscribed;
  public ServiceContainer container;
  public JobScheduler jobs;
  public JobManager prefs;

  public RegistrationListener(ServiceContainer container, JobScheduler jobs, AppConfig cache, JobManager prefs) {
    this.container = container;
    this.jobs = jobs;
    this.prefs = prefs;
    cache.addListener(this, "Registration_Properties");
  }

  ///////////////////////////////////////////////////////////////

  public void scheduleJobs() {
    // The subscribed flag limits scheduling to once per listener, even when registered properties
    // are persisted repeatedly.
    if (!this.subscribed) {
      this.subscribed = true;
      log.getClass();
      // Each job is passed in its own one-element array, so the jobs are scheduled in six separate
      // calls in this order.
      jobs.schedule(new ScheduledJob[]{container.scanManager});
      jobs.schedule(new ScheduledJob[]{container.requester});
      jobs.schedule(new ScheduledJob[]{container.stateTracker});
      jobs.schedule(new ScheduledJob[]{container.locationStore});
      jobs.schedule(new ScheduledJob[]{container.heartbeat});
      jobs.schedule(new ScheduledJob[]{container.breadcrumbsUpload});
    }
  }

  ////////////////////////////////////////////////////////////////////////////////////////////////

  public static final SdkLogger log;

  static {
    log = new SdkLogger(RegistrationListener.class.getName());
  }
}
