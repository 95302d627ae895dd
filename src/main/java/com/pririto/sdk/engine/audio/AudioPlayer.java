/*
 * Drives playback for one player instance: play() checks readiness through PlaybackReadiness, asks
 * the focus manager for audio focus, and only starts or switches the engine stream inside the
 * focus callback. The engine reports status back through onPlaybackStatusChanged, which moves
 * PlayerStateMachine and starts or stops dynamic latency. State changes made through
 * setPlayerState, errors and transcripts all fan out to the registered listeners. Focus events
 * pause playback and, after a transient loss, replay streamId once focus returns. initialize
 * registers a listener and, given a venue id, starts an async token request; destroy tears down
 * the shared components and empties the listener list.
 */
package com.pririto.sdk.engine.audio;

import com.pririto.sdk.api.PriritoPlayer;
import com.pririto.sdk.api.PlayerError;
import com.pririto.sdk.api.models.PriritoPlayerState;
import com.pririto.sdk.engine.PriritoAudioEngine;
import com.pririto.sdk.engine.connection.ConnectionManager;
import com.pririto.sdk.engine.connection.ConnectionManagerModule;
import com.pririto.sdk.engine.models.event.EventMediaInternal;
import com.pririto.sdk.engine.models.event.StreamInternal;
import com.pririto.sdk.engine.repos.EventMediaRepository;
import com.pririto.sdk.engine.token.TokenManager;
import com.pririto.sdk.engine.token.TokenManagerModule;
import com.pririto.sdk.engine.transcript.TranscriptionCallback;
import com.pririto.sdk.engine.transcript.TranscriptionManager;
import com.pririto.sdk.engine.transcript.TranscriptionManagerModule;

import java.util.ArrayList;
import java.util.Iterator;

import timber.log.Timber;

/**
 * Pririto audio player handles and manages audio playback,
 * audio focus and transcription callbacks
 */
public final class AudioPlayer implements PriritoPlayer {

    /* Player listener events */
    public final ArrayList<Listener> listeners = new ArrayList<>();
    // The latency controller
    public final AudioComponents latencyController;
    /* System components */
    public final AudioFocusManager audioFocusManager;
    /**
     * Consulted by canPlay and play; it holds its own references to the output, connection and
     * latency singletons.
     */
    public final PlaybackReadiness playbackReadiness;
    /**
     * Shared instance from TokenManagerModule; initialize hands it tokenCallback only when a
     * usable venue id is given.
     */
    public final TokenManager tokenManager;
    public final ConnectionManager connectionManager;
    /**
     * Holds the player state; isPlaying reads it and setPlayerState writes it.
     */
    public final PlayerStateMachine playerStateMachine;
    /**
     * Shared engine instance; the constructor attaches the status listener and destroy removes it.
     */
    public final PriritoAudioEngine audioEngine;
    // Transcription manager, set to null once the player is destroyed
    public TranscriptionManager transcriptionManager;
    /* Callbacks */
    public final PlayerTokenCallback tokenCallback = new PlayerTokenCallback(this);
    /**
     * Detached from mediaRepository in destroy.
     */
    public final EventMediaListener mediaListener = new EventMediaListener(this);
    public final PlayerConnectionCallback playerEventHandler = new PlayerConnectionCallback(this);
    /* State data */
    public boolean initialized = false;
    /**
     * May be null; destroy stops it and detaches mediaListener only when it is set.
     */
    public EventMediaRepository mediaRepository;
    /**
     * Both readiness checks require this to be non-null; initialize assigns it only from a
     * non-blank argument.
     */
    public String venueId = null;
    /**
     * The last stream handed to the engine, written only after focus is granted; pause and focus
     * regain both rely on it.
     */
    public String streamId = null;
    /**
     * Set on a transient focus loss while playing, and cleared when focus returns and playback is
     * retried.
     */
    public boolean resumeAfterFocus = false;
    // Current media
    public EventMediaInternal eventMedia = null;

    // Forwards transcripts to all registered listeners
    public final TranscriptionCallback transcriptionCallback = transcript -> {
        for (Listener l : listeners) {
            l.onTranscript(transcript);
        }
    };

    /**
     * Order matters: the engine must exist before bindPlaybackStatus dereferences it, and
     * audioFocusManager must exist before registerFocusListener uses it. latencyController and
     * playbackReadiness are built last because only later calls use them.
     */
    public AudioPlayer() {
        Timber.d("Initializing Player object");

        // Retrieve references to the components or initialize them if necessary
        tokenManager = TokenManagerModule.getInstance();
        connectionManager = ConnectionManagerModule.getInstance();
        playerStateMachine = new PlayerStateMachine();
        audioEngine = PriritoAudioEngine.getInstance();
        bindPlaybackStatus();

        transcriptionManager = TranscriptionManagerModule.getInstance();

        // Initialize AudioFocusManager
        audioFocusManager = AudioFocusManager.getInstance();
        registerFocusListener();

        // initialize the latency controller
        latencyController = new AudioComponents();

        // Components checked before playback starts
        playbackReadiness = new PlaybackReadiness();
    }

    /**
     * Routes engine status changes into onPlaybackStatusChanged through a method reference;
     * destroy unhooks it again.
     */
    public void bindPlaybackStatus() {
        audioEngine.setPlaybackStatusListener(this::onPlaybackStatusChanged);
    }

    /**
     * Determines whether the audio player has received all of the necessary
     * data and prerequisites to begin playback
     *
     * @return boolean - True if ready for playback
     */
    @Override
    public boolean canPlay() {
        // Event media and a venue id must both be present before component readiness is checked;
        // if either is null, the result is false.
        EventMediaInternal eventInternal = eventMedia;

        // Pre-requisites for playback
        if (eventInternal == null || venueId == null) {
            return false;
        }

        // Component readiness
        return playbackReadiness.canPlay();
    }

    /**
     * Synchronized like setPlayerState, so teardown does not interleave with a state notification.
     * Listeners are cleared early, so any state change raised later in teardown reaches no one.
     * initialized returns to false at the end.
     */
    @Override
    public synchronized void destroy() {
        Timber.v("Tearing down player");

        if (mediaRepository != null) {
            mediaRepository.stop();
            mediaRepository.removePropertyChangeListener(mediaListener);
        }

        // Removes each listener through the iterator, leaving the list empty.
        Iterator<Listener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next();
            iterator.remove();
        }

        // Tear down components
        latencyController.destroy();
        // The field is cleared here, so a second destroy skips the module teardown.
        if (transcriptionManager != null) {
            Timber.v("Destroying transcript manager");
            TranscriptionManagerModule.destroyInstance();
            transcriptionManager = null;
        }
        // Gives up focus and stops focus callbacks, so no later focus gain can call play on this
        // torn-down player.
        audioFocusManager.abandonAudioFocus();
        audioFocusManager.unregisterAudioFocusManagerListener();

        // Unhooked before destroy, so any status raised while the engine shuts down no longer
        // reaches onPlaybackStatusChanged.
        audioEngine.unregisterPlaybackStatusListener();
        audioEngine.destroy();

        // Reset component states
        initialized = false;
    }

    /**
     * Indicates whether Dynamic Latency is enabled or not
     *
     * @return boolean - <code>true</code> if Dynamic Latency is enabled
     */
    @Override
    public boolean hasDynamicLatency() {
        // Reports whether the feature is enabled, not whether it is running;
        // onPlaybackStatusChanged uses isDynamicLatencyOn for that.
        return latencyController.getDynamicLatencyManager().isDynamicLatencyEnabled();
    }

    @Override
    public void initialize(Listener listener) {
        // Reuses the stored venueId, so with none set this initializes without a token request.
        initialize(listener, venueId);
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public boolean isPlaying() {
        // Within this class, PLAYING is entered only from the engine's PLAYING status, so
        // isPlaying stays false between play() and the engine actually starting.
        return playerStateMachine.getCurrentState() == PriritoPlayerState.PLAYING;
    }

    @Override
    public void pause() {
        Timber.d("Got a pause request for the current streamId=%s", streamId);

        // Does nothing until media and a stream are known; otherwise it stops transcripts for a
        // transcribed stream before stopping the engine. The player state is not changed here; it
        // changes when the engine reports a status.
        if (eventMedia != null && streamId != null) {
            // Stop transcription
            StreamInternal stream = eventMedia.findStream(streamId);
            if (stream != null && stream.hasTranscription() && transcriptionManager != null) {
                transcriptionManager.unregisterTranscriptionCallback();
            }

            // Stop the engine
            audioEngine.stop();
        }
    }

    @Override
    public void play(String stream) {
        Timber.v("Got a play request with streamId=%s", stream);

        // Checks against the event held by playbackReadiness, not this.eventMedia. On any error
        // the player is forced to STOPPED, listeners get onPlayerError, and no focus request is
        // made.
        final PlayerError playError = playbackReadiness.canPlay(playbackReadiness.getCurrentEvent(), venueId, stream);
        if (playError != null) {
            Timber.d("Unable to start playback due to: %s", playError.name());
            setPlayerState(PriritoPlayerState.STOPPED);
            notifyPlayerError(playError);
            return;
        }

        // Request audio focus
        Timber.v("Requesting audio focus for playback");
        // Playback is deferred to the focus callback, which passes whether focus was granted to
        // startPlaybackWithFocus.
        audioFocusManager.requestAudioFocus(hasFocus -> startPlaybackWithFocus(stream, hasFocus));
    }

    /**
     * Registers a listener. If the listener is already registered, it is not added again.
     */
    @Override
    public void registerListener(Listener listener) {
        // contains uses equals, so an equal listener counts as already registered.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void setMicrophonePermissionRequirement(boolean required) {
        // With false, the microphone-dependent dynamic latency check no longer blocks playback.
        playbackReadiness.setMicPermissionRequired(required);
    }

    /**
     * Removes the given listener. If it is not registered, a warning is logged.
     */
    @Override
    public void unregisterListener(Listener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        } else {
            Timber.w("Unable to unregister listener: %s", listener);
        }
    }

    public void onPlaybackStatusChanged(PriritoAudioEngine.PlaybackStatus playbackStatus) {
        Timber.v("Got playback status changed: %s", playbackStatus.toString());

        // PLAYING starts dynamic latency only if it is enabled and not already on. STOPPED and
        // INITIALIZED both map to player STOPPED and stop it only if it is on, so repeated
        // statuses never start or stop it twice. Any other status leaves the state unchanged.
        switch (playbackStatus) {
            case PLAYING:
                setPlayerState(PriritoPlayerState.PLAYING);
                if (hasDynamicLatency() && !latencyController.getDynamicLatencyManager().isDynamicLatencyOn()) {
                    latencyController.getDynamicLatencyManager().startDynamicLatency();
                }
                break;

            case STOPPED:
            case INITIALIZED:
                setPlayerState(PriritoPlayerState.STOPPED);
                if (latencyController.getDynamicLatencyManager().isDynamicLatencyOn()) {
                    latencyController.getDynamicLatencyManager().stopDynamicLatency();
                }
                break;
        }
    }

    @Override
    public void initialize(Listener listener, String venueId) {
        // Update the VenueId
        if (venueId != null && !venueId.isBlank()) {
            Timber.d("Initializing PriritoPlayer with venueId=%s", venueId);
            this.venueId = venueId;

            // Retrieve the token
            tokenManager.getTokenAsync(tokenCallback);
        } else {
            Timber.d("Initializing PriritoPlayer without a venueId");
        }

        // Set the player as initialized and notify listeners
        registerListener(listener);
        initialized = true;
        listener.onInitialized();

        // Provide the current event media to the listener if it exists
        EventMediaInternal existingMedia = eventMedia;
        if (existingMedia != null) {
            listener.onEventMediaUpdated(existingMedia);
        }
    }

    public void registerFocusListener() {
        audioFocusManager.registerAudioFocusManagerListener(focusStatus -> {
            Timber.v("Got audio focus changed: %s", focusStatus.toString());

            switch (focusStatus) {
                case FOCUS_GAINED:
                    // We now have focus, re-start playback if needed
                    if (resumeAfterFocus) {
                        // Cleared before play, so a FOCUS_GAINED raised by play's own focus
                        // request cannot replay a second time.
                        resumeAfterFocus = false;
                        // Goes through the full readiness check again, so a resume can still end
                        // in a player error.
                        play(streamId);
                    }
                    break;

                case FOCUS_LOST:
                    // We have lost focus need to stop playback
                    if (isPlaying()) {
                        pause();
                    }
                    break;

                case FOCUS_LOST_TRANSIENT:
                    // Temporary loss: pause and resume once focus is gained again
                    if (isPlaying()) {
                        resumeAfterFocus = true;
                        pause();
                    }
                    break;
            }
        });
    }

    /**
     * With focus, resolves the stream in eventMedia and applies its latency. It then either starts
     * the engine (not playing) or switches streams (playing a different id); an identical id only
     * logs. A blank id returns before streamId or transcription are touched; otherwise both are
     * updated in either branch.
     */
    public void startPlaybackWithFocus(String stream, boolean hasFocus) {
        if (hasFocus) {
            // Ensure the stream is available
            StreamInternal streamInternal = eventMedia.findStream(stream);
            if (streamInternal == null) {
                Timber.w("Unable to start playback due to unknown stream provided");
                return;
            }

            // Update the latency settings for this stream
            Timber.v("Updating stream latency from player");
            latencyController.onStreamAvailable(streamInternal);

            Timber.v("Attempting to start playback");
            if (!isPlaying()) {
                Timber.d("Playing Stream: %s", stream);
                if (stream.isBlank()) {
                    Timber.d("Empty stream set");
                    return;
                }
                // The engine latency is read after onStreamAvailable has processed this stream.
                audioEngine.initAndPlay(latencyController.getLatencyManager().getEngineLatency(), streamInternal);
            } else {
                String currentPlaying = audioEngine.getStream().getStreamId();
                // compareTo is zero only for equal strings: with A playing and B requested, the
                // result is nonzero and the engine switches to B.
                if (currentPlaying.compareTo(stream) != 0) {
                    // Switch the engine to the requested stream
                    Timber.d("Attempting to switch streams: %s", stream);
                    audioEngine.changeActiveAudioListeningStream(streamInternal);
                } else {
                    Timber.d("Attempting to switch to the stream that is already playing. Current: " + streamId + ". New Stream: " + stream);
                }
            }
            // Remember what stream we're playing back
            streamId = stream;

            // Registers for each successful play of a transcribed stream, paired with the
            // unregister in pause.
            if (streamInternal.hasTranscription() && transcriptionManager != null) {
                transcriptionManager.registerTranscriptionCallback(transcriptionCallback);
            }
        } else {
            Timber.w("Unable to play because we couldn't get audio focus");
        }
    }

    /**
     * Listeners receive the requested state exactly as passed; the isEmpty guard only skips an
     * empty loop.
     */
    public synchronized void setPlayerState(PriritoPlayerState state) {
        Timber.v("Attempting to set player state: %s", state);
        playerStateMachine.setState(state);
        if (!listeners.isEmpty()) {
            for (Listener l : listeners) {
                l.onPlayerStateChanged(state);
            }
        }
    }

    /**
     * Only listeners are told; any state change is left to the caller, as play sets STOPPED before
     * calling this.
     */
    public void notifyPlayerError(PlayerError error) {
        Timber.d("Found player error: %s", error);
        for (Listener l : listeners) {
            l.onPlayerError(error);
        }
    }
}
