package com.ralrelix.sdk.jobs;

/**
 * A piece of background work as the JobScheduler sees it: when it is next due and how to run it once.
 */
public interface ScheduledJob {

    String getName();

    boolean isEnabled();

    boolean isNetworkRequired();

    /** Time (ms) the job is next due; Long.MAX_VALUE / 2 when not due at all. */
    long getNextScheduledTime();

    /** Runs the job once and records the run; returns normally even when the job failed. */
    void runOnce();
}
