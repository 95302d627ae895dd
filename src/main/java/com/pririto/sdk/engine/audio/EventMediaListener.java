/*
 * Receives event media from the repository and applies it to the player. A non-empty list of
 * allowed output types is turned into the headphone and bluetooth rules on AudioOutputManager, and
 * the output state listener is sent a new snapshot. Every player listener is then told about the
 * event, and the event is stored for playback readiness and on the player. Repository errors
 * become player errors.
 */
package com.pririto.sdk.engine.audio;

import com.pririto.sdk.api.PriritoPlayer;
import com.pririto.sdk.api.PlayerError;
import com.pririto.sdk.api.models.AudioOutputDevice;
import com.pririto.sdk.engine.models.event.EventMediaInternal;
import com.pririto.sdk.engine.repos.EventMediaRepository;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import timber.log.Timber;

public final class EventMediaListener extends EventMediaRepository.RepositoryChangeListener {
    public final AudioPlayer player;

    public EventMediaListener(AudioPlayer player) {
        super("PriritoPlayer_EventMedia_listener");
        this.player = player;
    }

    @Override
    public final void onData(EventMediaInternal newEvent) {
        // The player's latencyController field holds the AudioComponents.
        AudioComponents audioComponents = player.latencyController;
        Timber.v("Got new EventMedia data: %s", newEvent);
        List<AudioOutputDevice> allowedOutputTypes = newEvent.getAllowedOutputTypes();
        // A null or empty list leaves the previous restrictions in place, so such an update never
        // lifts them.
        if (allowedOutputTypes != null && !allowedOutputTypes.isEmpty()) {
            Timber.v("Got allowed audio output update with restrictions: %s", allowedOutputTypes);
            // Example: allowed types BUILT_IN_SPEAKER and BLUETOOTH_A2DP give headphonesRequired
            // false and bluetoothDisabled true, because BLUETOOTH_HFP and BLUETOOTH_LE are
            // missing.
            AudioOutputManager outputManager = audioComponents.audioOutputManager;
            // Headphones are required unless the built-in speaker is allowed
            outputManager.headphonesRequired = !allowedOutputTypes.contains(AudioOutputDevice.BUILT_IN_SPEAKER);
            // Bluetooth is disabled unless all bluetooth output types are allowed
            outputManager.bluetoothDisabled = !new HashSet<>(allowedOutputTypes)
                    .containsAll(Arrays.asList(AudioOutputDevice.BLUETOOTH_A2DP,
                            AudioOutputDevice.BLUETOOTH_HFP, AudioOutputDevice.BLUETOOTH_LE));
            Timber.v("Updated audio output restrictions where:\n\t\tHeadphones required = " + outputManager.headphonesRequired
                    + "\n\t\tBluetooth allowed = " + outputManager.bluetoothDisabled);
            OutputDeviceStateListener stateListener = outputManager.stateListener;
            if (stateListener != null) {
                // The listener is notified directly, since a rule change comes with no device
                // event; the current device itself is unchanged.
                stateListener.onStateChanged(new AudioOutputManager.OutputDeviceState(outputManager.currentDevice,
                        outputManager.headphonesRequired, outputManager.bluetoothDisabled));
            }
        }
        if (!player.listeners.isEmpty()) {
            // Fire player event
            for (PriritoPlayer.Listener listener : player.listeners) {
                listener.onEventMediaUpdated(newEvent);
            }
        }
        // The event is stored only after the listeners have run, so during onEventMediaUpdated the
        // player's eventMedia still holds the previous event.
        player.playbackReadiness.currentEvent = newEvent;
        player.eventMedia = newEvent;
    }


    @Override
    public final void onError(String description, Throwable exception) {
        // The repository's description is passed on inside the FAILED_EVENT_MEDIA_FETCH error.
        player.notifyPlayerError(PlayerError.get(PlayerError.FAILED_EVENT_MEDIA_FETCH, description));
    }
}
