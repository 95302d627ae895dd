package com.ralrelix.sdk.jobs;

import com.ralrelix.sdk.logging.SdkLogger;
import com.ralrelix.sdk.prefs.JobManager;
import com.ralrelix.sdk.util.Clock;

/**
 * Base of the SDK's background jobs. The JobManager keeps, per job name, when the job is next due: at first
 * scheduling after the initial delay, after a run again after getFetchInterval() when the job is recurring,
 * and at once on requestRun(). A run that fails is tried again after a minute.
 */
public abstract class AbstractJob implements ScheduledJob {

    public static final SdkLogger log = new SdkLogger(AbstractJob.class.getName());

    /** Period of a recurring job that does not give its own. */
    public static final long DEFAULT_INTERVAL = 60 * 60 * 1000L;

    public static final long NEVER = Long.MAX_VALUE / 2;

    public static final long RETRY_DELAY = 60 * 1000L;

    public final JobManager jobManager;
    public final Clock clock;
    public final String name;
    public final long initialDelay;
    private volatile long retryDelay;

    protected AbstractJob(JobManager jobManager, Clock clock, String name) {
        this(jobManager, clock, name, 0L);
    }

    protected AbstractJob(JobManager jobManager, Clock clock, String name, long initialDelay) {
        this.jobManager = jobManager;
        this.clock = clock;
        this.name = name;
        this.initialDelay = initialDelay;
    }

    public abstract void execute() throws Exception;

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    public boolean isRecurring() {
        return false;
    }

    @Override
    public boolean isNetworkRequired() {
        return false;
    }

    /** Delay after a run before a recurring job is due again. */
    public long getFetchInterval() {
        return DEFAULT_INTERVAL;
    }

    @Override
    public long getNextScheduledTime() {
        long next = jobManager.getNextRunTime(getName());
        if (next < 0) {
            next = clock.now() + initialDelay;
            jobManager.setNextRunTime(getName(), next);
        }
        return next;
    }

    /** The delay before the job is tried again after a failed run, 0 when its last run succeeded. */
    public long getDelay() {
        return retryDelay;
    }

    /** Sets the next run getFetchInterval() from now. */
    public void reschedule() {
        jobManager.setNextRunTime(getName(), clock.now() + getFetchInterval());
    }

    /** Makes the job due at once. */
    public void requestRun() {
        jobManager.setNextRunTime(getName(), clock.now());
    }

    @Override
    public void runOnce() {
        try {
            log.debug("Running job {}", getName());
            execute();
            retryDelay = 0;
        } catch (Exception e) {
            log.warn("Job {} failed: {}", getName(), e.toString());
            retryDelay = RETRY_DELAY;
            jobManager.setNextRunTime(getName(), clock.now() + RETRY_DELAY);
            return;
        }
        jobManager.setNextRunTime(getName(), isRecurring() ? clock.now() + getFetchInterval() : NEVER);
    }
}
