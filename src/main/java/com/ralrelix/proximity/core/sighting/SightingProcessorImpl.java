/*
 * Receives sightings from the scanner and uploads them in batches to the server's v1/sightings
 * endpoint. onSighting hands each sighting to the executor as a SightingTask. upload takes a
 * snapshot of the rolling buffer and posts it under the key "sightings". It then passes the
 * outcome, together with the caller's listener, to a ProcessorCallback built for that batch.
 */
package com.ralrelix.proximity.core.sighting;

import com.ralrelix.proximity.core.service.protocol.EmptyResponse;
import com.ralrelix.sdk.cache.RollingBuffer;
import com.ralrelix.sdk.callback.ResultListener;
import com.ralrelix.sdk.logging.SdkLogger;
import com.ralrelix.sdk.rest.PostCall;
import com.ralrelix.sdk.rest.RestClient;
import com.ralrelix.sdk.rest.RestException;
import com.ralrelix.sdk.rest.UrlBuilder;
import com.ralrelix.sdk.rest.UserNotFoundException;
import com.ralrelix.sdk.sighting.ProcessorCallback;
import com.ralrelix.sdk.sighting.SightingFilter;
import com.ralrelix.sdk.sighting.SightingTask;
import com.ralrelix.sdk.u.ScanResultSink;
import com.ralrelix.sdk.util.Clock;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Uploads sightings: each payload at most once per ten seconds (SightingTask), buffered until the server
 * acknowledges them (ProcessorCallback); uploads wait until the user is registered.
 */
public final class SightingProcessorImpl implements ScanResultSink {

    public static final SdkLogger log = new SdkLogger(SightingProcessorImpl.class.getName());

    public final SightingFilter filter = new SightingFilter();
    public final RollingBuffer<Sighting> buffer;
    public final UploadManager manager = new UploadManager();
    public final Executor executor;
    public final RestClient client;
    public final UrlBuilder urls;

    public SightingProcessorImpl(Clock clock, Executor executor, RestClient client, UrlBuilder urls) {
        this.buffer = new RollingBuffer<>(clock);
        this.executor = executor;
        this.client = client;
        this.urls = urls;
    }

    @Override
    public void onSighting(Sighting sighting) {
        // Moves the work off the caller's thread; this method returns before the task runs.
        executor.execute(new SightingTask(this, sighting));
    }

    /**
     * Sends what the buffer holds when a sighting was added.
     */
    public final class UploadManager {
        /**
         * Uploads with a listener that ignores both outcomes, so any handling of the result rests
         * with ProcessorCallback.
         */
        public void onSightingAdded() {
            upload(new ResultListener() {
                @Override
                public void onSuccess(Object result) {
                }

                @Override
                public void onFailure(int statusCode, String response) {
                }
            });
        }
    }

    public void upload(ResultListener listener) {
        // Only a snapshot is sent, so sightings added during the call wait for a later upload; an
        // empty buffer sends no request and never calls the listener.
        List<Sighting> batch = buffer.snapshot();
        if (batch.isEmpty()) {
            return;
        }
        // The callback gets the same batch list that was posted, so it knows which sightings the
        // outcome concerns.
        ProcessorCallback callback = new ProcessorCallback(this, batch, listener);
        try {
            Map<String, Object> request = new HashMap<>();
            request.put("sightings", batch);
            // Blocks the current thread until the server answers or the call throws.
            EmptyResponse response = new PostCall<EmptyResponse>(client)
                    .execute(urls.buildServerUrl("v1", "sightings"), null, request, EmptyResponse.class);
            // A null body is replaced with an empty response, so onSuccess never receives null.
            callback.onSuccess(response != null ? response : new EmptyResponse());
        } catch (UserNotFoundException e) {
            // An unknown user is reported as status 0 with the exception message.
            callback.onFailure(0, e.getMessage());
        } catch (RestException e) {
            // Any other REST failure passes its HTTP status and body; other runtime exceptions
            // propagate to the caller.
            callback.onFailure(e.statusCode, e.body);
        }
    }
}
