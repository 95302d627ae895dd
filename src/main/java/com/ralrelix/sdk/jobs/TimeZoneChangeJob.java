/*
 * Recurring job that logs at debug level and then runs the time zone check each time it fires; all
 * change detection and throttling happen in TimeZoneChangeHandler.
 */
package com.ralrelix.sdk.jobs;

import com.ralrelix.sdk.util.Clock;
import com.ralrelix.sdk.prefs.JobManager;
import com.ralrelix.sdk.logging.SdkLogger;

public final class TimeZoneChangeJob extends AbstractJob {

    public static final SdkLogger log = new SdkLogger(TimeZoneChangeJob.class.getName());

    public TimeZoneChangeHandler handler;

    public TimeZoneChangeJob(JobManager jobManager, Clock clock, TimeZoneChangeHandler timeZoneChangeHandler) {
        super(jobManager, clock, null);
        handler = timeZoneChangeHandler;
    }

    @Override
    public final String getName() {
        return "TimeZoneChangeJob";
    }

    @Override
    public final void execute() {
        log.d().log("Checking user time zone");
        handler.checkTimeZone();
    }

    @Override
    public final boolean isRecurring() {
        return true;
    }

}
