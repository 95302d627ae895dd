package com.ralrelix.sdk.sighting;

import com.ralrelix.proximity.core.sighting.Sighting;
import com.ralrelix.sdk.logging.SdkLogger;

import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;

public final class SightingFilter {

	public static final SdkLogger log = new SdkLogger(SightingFilter.class.getName());

	public ConcurrentHashMap<String, Sighting> lastSightings;

	public SightingFilter() {
		lastSightings = new ConcurrentHashMap<>();
    }

	/**
	 * Returns true if the sighting to process is more than ten seconds newer than the last processed one.
	 * @param sightingToProcess
	 * @param lastProcessedSighting
	 * @return boolean
	 */
	public boolean isNewerThan(Sighting sightingToProcess, Sighting lastProcessedSighting) {
        
			Date lastProcessedDate = lastProcessedSighting.giveDate();	
			// Ten-second window: a sighting at t+10000 ms exactly is not newer; t+10001 is.
			Date lastProcessedDatePlusSightingDiff = new Date(lastProcessedDate.getTime() + 10000L);
			Date sightingDate = sightingToProcess.giveDate();			
			// A sighting without a date is never newer; a null date on the last processed one
			// throws.
			if ((sightingDate != null) && (sightingDate.after(lastProcessedDatePlusSightingDiff))) {
				return true;
			} 
			
        return false;
	}
}
