/*
 * Waits for registration to be persisted, then enqueues the owner's place-bubble job at most once
 * per instance. The constructor subscribes the listener to the "Registration_Properties" key. Each
 * persist of that key checks whether the config now reports the app as registered.
 */
package com.ralrelix.sdk.registration;

import com.ralrelix.android.jobs.JobQueue;
import com.ralrelix.sdk.scheduling.ScheduledJob;
import com.ralrelix.sdk.logging.SdkLogger;
import com.ralrelix.sdk.storage.AppConfig;
import com.ralrelix.sdk.storage.PersistListener;
import com.ralrelix.sdk.services2.RegistrationListener;

public final class RegistrationPropertyListener implements PersistListener {

    public static final SdkLogger log = new SdkLogger(RegistrationListener.class.getName());

    public JobQueue jobQueue;
    public RegistrationLifecycle owner;
    public AppConfig preferences;
    public boolean registered;

    public RegistrationPropertyListener(RegistrationLifecycle owner, JobQueue jobQueue, AppConfig preferences) {
        this.owner = owner;
        this.jobQueue = jobQueue;
        this.preferences = preferences;
        preferences.registerListener(this, "Registration_Properties");
    }

    @Override
    public final void onPersist(String key, Object value) {
        // Persists of any other key are ignored.
        if (!"Registration_Properties".equals(key)) {
            return;
        }

        if (preferences.isRegistered()) {
            log.d().log("Registered - start backgrounding jobs");

            enqueueRegistration();
        }
    }

    public final void enqueueRegistration() {
        // The flag stops repeated persists after registration from queuing the same job again; it
        // is held in memory only, so a new instance enqueues the job once more.
        if (registered) {
            return;
        }

        registered = true;
        log.d().log("Enqueuing registration");
        jobQueue.enqueue(new ScheduledJob[]{owner.dispatcher});
    }
}
