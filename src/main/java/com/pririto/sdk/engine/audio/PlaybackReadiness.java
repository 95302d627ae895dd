/*
 * Answers whether playback may start in two ways. canPlay with arguments validates event, venue
 * and stream, then connection, engine latency, microphone and output in that order, returning the
 * first failing PlayerError or null. canPlay without arguments checks only the component
 * conditions, as a boolean. Both read singletons captured in the constructor, so results reflect
 * their state at call time.
 */
package com.pririto.sdk.engine.audio;

import com.pririto.sdk.api.PlayerError;
import com.pririto.sdk.engine.connection.ConnectionManager;
import com.pririto.sdk.engine.connection.ConnectionManagerModule;
import com.pririto.sdk.engine.models.event.EventMediaInternal;
import com.pririto.sdk.engine.models.event.MixInternal;

import lombok.Getter;
import lombok.Setter;

/**
 * Determines whether the audio player has all the information
 * and components in place in order to properly start playback
 */
@Getter
public final class PlaybackReadiness {
    // Readiness components
    public final AudioOutputManager outputManager;
    public final LatencyManager latencyManager;
    public final ConnectionManager connectionManager;
    // Whether microphone permission is required for playback
    @Setter
    public boolean micPermissionRequired;
    public final DynamicLatencyManager dynamicLatencyManager;

    /**
     * The event AudioPlayer.play validates against, read through the Lombok getter.
     */
    public EventMediaInternal currentEvent;

    public PlaybackReadiness() {
        // Default behavior enable mic permission check
        micPermissionRequired = true;

        // Init
        outputManager = AudioOutputManager.getInstance();
        connectionManager = ConnectionManagerModule.getInstance();
        latencyManager = LatencyManager.getInstance();
        dynamicLatencyManager = DynamicLatencyManager.getInstance();
    }

    public PlayerError canPlay(EventMediaInternal eventMedia, String venueId, String stream) {
        if (eventMedia == null || venueId == null) {
            return PlayerError.INVALID_MEDIA_STATE;
        }

        // A stream passes only if it is found in the event and its mix exists and is active; a
        // known stream whose mix is inactive yields INVALID_STREAM.
        final MixInternal streamMix = eventMedia.findMixFromStreamId(stream);
        if (eventMedia.findStream(stream) == null || streamMix == null || !streamMix.isActive()) {
            return PlayerError.INVALID_STREAM;
        }

        if (!connectionManager.canPlay()) {
            return PlayerError.INVALID_CONNECTION_STATUS;
        } else if (!(latencyManager.getEngineLatency() >= 0)) {
            return PlayerError.INVALID_AUDIO_ENGINE_STATE;
        } else if (!(!this.micPermissionRequired || dynamicLatencyManager.canPlay())) {
            return PlayerError.MISSING_PERMISSION_MICROPHONE;
        } else if (!outputManager.canPlay()) {
            // The output manager supplies its own error, so the specific output problem reaches
            // the caller.
            return outputManager.getPlayerError();
        }

        return null;
    }

    /**
     * Checks the same component conditions but not event, venue or stream, which
     * AudioPlayer.canPlay checks itself; it reports no reason.
     */
    public boolean canPlay() {
        return (
                connectionManager.canPlay() &&
                        outputManager.canPlay() &&
                        (latencyManager.getEngineLatency() >= 0) &&
                        (!micPermissionRequired || dynamicLatencyManager.canPlay()));
    }

}
