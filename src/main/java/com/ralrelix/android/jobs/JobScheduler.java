/*
 * Keeps a list of jobs and, on each update, hands every enabled job whose scheduled time has
 * passed to the executor. It then arms one wake-up alarm for the earliest future time. Updates
 * come from schedule, onAlarm and the job manager's change listener. update lets only one planning
 * pass run at a time; a call that arrives during a pass makes the running loop plan once more
 * instead of running alongside it. The lock on jobs guards the list and alarmTime, and the lock on
 * this guards the planning flags.
 */
package com.ralrelix.android.jobs;

import android.app.AlarmManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ralrelix.sdk.alarms.AlarmActions;
import com.ralrelix.sdk.jobs.AbstractJob;
import com.ralrelix.sdk.jobs.ScheduledJob;
import com.ralrelix.sdk.logging.SdkLogger;
import com.ralrelix.sdk.prefs.JobManager;
import com.ralrelix.sdk.scheduling.IntentFactory;
import com.ralrelix.sdk.util.Clock;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * Runs the scheduled jobs when they are due, one at a time on the SDK's executor. An alarm (IntentFactory's
 * RUN_JOBS broadcast) is set for the earliest due job; jobs needing the network wait a minute while there is none.
 */
public final class JobScheduler {

    public static final SdkLogger log = new SdkLogger(JobScheduler.class.getName());

    /**
     * 60 000 ms: how soon a due job that needs the network is checked again while no network is
     * connected.
     */
    public static final long NETWORK_RETRY = 60 * 1000L;

    public final Context context;
    public final JobManager jobManager;
    public final Clock clock;
    public final ExecutorService executor;
    public final IntentFactory intentFactory;
    public final List<ScheduledJob> jobs = new ArrayList<>();
    /**
     * The time the alarm is currently armed for, or NEVER when none is armed. setAlarm compares
     * against it to skip arming the same time twice.
     */
    public long alarmTime = AbstractJob.NEVER;
    private boolean planning;
    private boolean replan;

    public JobScheduler(Context context, JobManager jobManager, Clock clock, ExecutorService executor, IntentFactory intentFactory) {
        this.context = context;
        this.jobManager = jobManager;
        this.clock = clock;
        this.executor = executor;
        this.intentFactory = intentFactory;
        // Any change the job manager reports starts a new plan, so new job times take effect
        // without a call to schedule.
        jobManager.changeListener = new Runnable() {
            @Override
            public void run() {
                update();
            }
        };
    }

    public void schedule(ScheduledJob... added) {
        synchronized (jobs) {
            for (ScheduledJob job : added) {
                // Jobs already in the list, compared by equals, are skipped, so scheduling a job
                // twice keeps one entry.
                if (!jobs.contains(job)) {
                    jobs.add(job);
                }
            }
        }
        update();
    }

    /** Called by the alarm: runs what is due. */
    public void onAlarm() {
        synchronized (jobs) {
            // Cleared first so that setAlarm does not return early when the next time equals the
            // alarm that has just fired; without this no new alarm would be set.
            alarmTime = AbstractJob.NEVER;
        }
        update();
    }

    /** Runs the due jobs now, or sets the alarm for the earliest one; a call made while planning plans again. */
    public void update() {
        synchronized (this) {
            // A call made from another thread, or from inside plan, only raises replan; the loop
            // that is already running sees the flag and plans again.
            if (planning) {
                replan = true;
                return;
            }
            planning = true;
        }
        boolean again;
        do {
            synchronized (this) {
                replan = false;
            }
            plan();
            synchronized (this) {
                again = replan;
                // planning is cleared under the same lock that reads replan. A call that comes
                // after this point therefore starts its own loop, and one that came before is
                // picked up by this loop.
                planning = again;
            }
        } while (again);
    }

    private void plan() {
        long next = AbstractJob.NEVER;
        List<ScheduledJob> snapshot;
        synchronized (jobs) {
            // Works on a copy, so checking and starting jobs happens outside the jobs lock while
            // schedule can still add to the list.
            snapshot = new ArrayList<>(jobs);
        }
        long now = clock.now();
        for (final ScheduledJob job : snapshot) {
            if (!job.isEnabled()) {
                continue;
            }
            long due = job.getNextScheduledTime();
            if (due <= now) {
                if (job.isNetworkRequired() && !isNetworkConnected()) {
                    // With now = 1 000 000 and no earlier due time, the alarm is set for 1 060
                    // 000. The job is checked again then, and it is not started while the network
                    // is down.
                    next = Math.min(next, now + NETWORK_RETRY);
                    continue;
                }
                // Marks the job as running so that a re-plan before it ends does not start it twice.
                jobManager.preferences.edit().putLong(job.getName(), AbstractJob.NEVER).apply();
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        job.runOnce();
                    }
                });
            } else {
                next = Math.min(next, due);
            }
        }
        // Also called when next stays NEVER, which cancels any pending alarm.
        setAlarm(next);
    }

    private void setAlarm(long time) {
        synchronized (jobs) {
            if (time == alarmTime) {
                return;
            }
            alarmTime = time;
        }
        AlarmManager alarmManager = intentFactory.alarmManager;
        // NEVER, or any later value, means no alarm is wanted, so the pending RUN_JOBS intent is
        // cancelled rather than set.
        if (time >= AbstractJob.NEVER) {
            alarmManager.cancel(intentFactory.createPendingIntent(context, AlarmActions.RUN_JOBS));
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, time, intentFactory.createPendingIntent(context, AlarmActions.RUN_JOBS));
            log.debug("Next job alarm in {} ms", time - clock.now());
        }
    }

    private boolean isNetworkConnected() {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity == null ? null : connectivity.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
