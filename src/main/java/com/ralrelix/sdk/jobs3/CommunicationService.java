/*
 * Declares a job that holds a data source and reports its name as "GetUserApplicationsJob". The
 * name passed to the base class is null, so getJobName supplies it, and execute always throws a
 * RuntimeException.
 */
package com.ralrelix.sdk.jobs3;

import com.ralrelix.sdk.util.Clock;
import com.ralrelix.sdk.prefs.JobManager;
import com.ralrelix.sdk.data.DataSource;
import com.ralrelix.sdk.jobs.AbstractJob;
import com.ralrelix.sdk.logging.SdkLogger;

public final class CommunicationService extends AbstractJob {
	public static final SdkLogger logger = new SdkLogger(CommunicationService.class.getName());

	public final DataSource dataSource;

	public CommunicationService(JobManager jobManager, Clock clock, DataSource dataSource) {
		super(jobManager, clock, null);
		this.dataSource = dataSource;
	}

	@Override
	public final void execute() {
		throw new RuntimeException("This method has to be thought through for v2");
	}

	@Override
	public final String getJobName() {
		return "GetUserApplicationsJob";
	}
}
