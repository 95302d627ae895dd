/*
 * As a Runnable, it reads and updates the processor's SightingFilter map keyed by payload. A
 * sighting passes when its payload is new or its date is more than ten seconds past the last
 * accepted one. Accepted sightings go into the processor's buffer and the manager is notified.
 */
package com.ralrelix.sdk.sighting;

import com.ralrelix.proximity.core.sighting.Sighting;
import com.ralrelix.proximity.core.sighting.SightingProcessorImpl;

/**
 * Filters a sighting against the last one seen for its payload and queues it
 * for processing when it is accepted.
 */
public final class SightingTask implements Runnable {
	public final SightingProcessorImpl processor;
	public final Sighting sighting;

	public SightingTask(SightingProcessorImpl processor, Sighting sighting) {
		this.processor = processor;
		this.sighting = sighting;
	}

	@Override
	public void run() {
		Sighting accepted = null;

		SightingFilter filter = processor.filter;
		String payload = sighting.getPayload();
		// ConcurrentHashMap rejects null keys, so the payload must not be null.
		Sighting lastProcessed = filter.lastSightings.get(payload);
		if (lastProcessed != null) {
			if (filter.isNewerThan(sighting, lastProcessed)) {
				// Only accepted sightings update the map, so the window counts from the last
				// accepted one: accepted at 0 s, skipped at 8 s, accepted at 12 s.
				filter.lastSightings.put(sighting.getPayload(), sighting);
				accepted = sighting;
			}
		} else {
			filter.lastSightings.put(payload, sighting);
			accepted = sighting;
		}

		if (accepted != null) {
			processor.buffer.add(sighting);

			SightingProcessorImpl.log.debug("Count of sightings in each Queue : " + processor.buffer.count());
			processor.manager.onSightingAdded();
			SightingProcessorImpl.log.debug("SIGHTING_ADDED: Added sighting=" + sighting.getPayload() + ", time=" + sighting.giveDate());
		} else {
			SightingProcessorImpl.log.debug("SIGHTING skipped payload=" + sighting.getPayload() + ", time="+sighting.giveDate());
		}
	}
}
