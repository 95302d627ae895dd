/*
 * A job that is always enabled and, when run, asks its place source to fetch organization places.
 * The source must be a PlaceSyncManager, since execute casts it to one.
 */
package com.ralrelix.sdk.jobs2;

import com.ralrelix.sdk.services2.BlockingResult;
import com.ralrelix.sdk.util.Clock;
import com.ralrelix.sdk.prefs.JobManager;
import com.ralrelix.sdk.jobs.AbstractJob;
import com.ralrelix.sdk.placesync.PlaceSource;
import com.ralrelix.sdk.placesync.PlaceSyncManager;
import com.qsl.faar.protocol.OrganizationPlace;

import java.util.List;

public final class PlaceBubbleJob extends AbstractJob{
	public final PlaceSource source;
	
	public PlaceBubbleJob(JobManager jobMgr, Clock clock, PlaceSource source) {
		super(jobMgr, clock, null);
		this.source = source;
	}
	
	@Override
	public final boolean isEnabled() { return true; }
	
	@Override
	public final void execute() throws Exception {
		// The calling thread blocks in await until the fetch completes the result; the fetched
		// list is not read here.
		BlockingResult<List<OrganizationPlace>> tsaResult = new BlockingResult<List<OrganizationPlace>>();
		((PlaceSyncManager) this.source).fetchPlaces(tsaResult);
		tsaResult.await();
	}
	
	@Override
	public final String getName() {
		return "PlaceBubbleJob";
	}
}
