/*
 * Passes each scanner sighting to every registered sink, then, if its payload names a known
 * transmitter, records it as that transmitter's latest sighting in the shared cache, copies any
 * temperature onto the transmitter and posts a handler notification through the scheduler.
 */
package com.ralrelix.sdk.events;

import android.content.Context;

import com.ralrelix.proximity.core.sighting.Sighting;
import com.ralrelix.proximity.impl.TransmitterInternal;
import com.ralrelix.sdk.providers.StorageProvider;
import com.ralrelix.sdk.runtime.Scheduler;
import com.ralrelix.sdk.sighting.SightingCache;
import com.ralrelix.sdk.sighting.SightingHandler;
import com.ralrelix.sdk.u.ScanResultSink;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Takes the scanner's sightings, keeps the sightings of known transmitters (the map, identifier to
 * transmitter) and hands them to the sighting handler on the scheduler; every sighting also goes to the
 * extra sinks (the upload).
 */
public final class EventDispatcher implements ScanResultSink {

    public final SightingHandler handler;
    public final Scheduler scheduler;
    public final Context context;
    public final Map<String, TransmitterInternal> transmitters;
    /**
     * Extra receivers, called first and for every sighting, including sightings of unknown
     * payloads.
     */
    public final List<ScanResultSink> sinks = new ArrayList<>();

    @SuppressWarnings("unchecked")
    public EventDispatcher(SightingHandler handler, Scheduler scheduler, Context context, Map transmitters) {
        this.handler = handler;
        this.scheduler = scheduler;
        this.context = context;
        this.transmitters = transmitters;
    }

    @Override
    public void onSighting(final Sighting sighting) {
        for (ScanResultSink sink : sinks) {
            sink.onSighting(sighting);
        }
        // Sightings whose payload is not a key of the map stop here, after the sinks have seen
        // them.
        final TransmitterInternal transmitter = transmitters.get(sighting.getPayload());
        if (transmitter == null) {
            return;
        }
        SightingCache cache = StorageProvider.getInstance().getSightingCache();
        // The cache is locked on its own monitor, and a later sighting of the same transmitter
        // replaces the earlier one.
        synchronized (cache) {
            cache.sightings.put(transmitter.getIdentifier(), sighting);
        }
        // A null temperature leaves the transmitter's last value in place.
        if (sighting.getTemperature() != null) {
            transmitter.setTemperature(sighting.getTemperature());
        }
        scheduler.post(new Runnable() {
            @Override
            public void run() {
                handler.notifySighting(sighting, transmitter);
            }
        });
    }
}
