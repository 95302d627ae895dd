/*
 * Wraps a ResultListener for a sighting upload. On success it drops the acknowledged entries from
 * the processor's rolling buffer and then reports success with a null result. On failure it logs
 * the status and passes both arguments on unchanged.
 */
package com.ralrelix.sdk.sighting;

import com.ralrelix.proximity.core.service.protocol.EmptyResponse;
import com.ralrelix.proximity.core.sighting.SightingProcessorImpl;
import com.ralrelix.sdk.cache.RollingBuffer;
import com.ralrelix.sdk.callback.ResultListener;

import java.util.List;

public final class ProcessorCallback implements ResultListener {

	public final SightingProcessorImpl processor;
	public final ResultListener callback;

	public ProcessorCallback(SightingProcessorImpl processor, List sightings, ResultListener callback) {
		this.processor = processor;
		this.callback = callback;
	}

	@Override
	public void onSuccess(Object object) {
		EmptyResponse response = (EmptyResponse) object;

		// Clear the entries of the acknowledged request and reset the flush time.
		RollingBuffer buffer = processor.buffer;
		// Holding the buffer's own lock makes the item removal, archive clear and reset one step
		// for any other code synchronizing on it.
		synchronized (buffer) {
			buffer.items.removeAll(buffer.archive);
			buffer.archive.clear();
			buffer.earliestFlushed = 4611686018427387903L;
		}

		SightingProcessorImpl.log.debug("SightingRequest successfully processed");
		callback.onSuccess(null);
	}

	@Override
	public void onFailure(int statusCode, String response) {
		SightingProcessorImpl.log.warning("SightingRequest " + statusCode + " : " + response);
		callback.onFailure(statusCode, response);
	}
}
