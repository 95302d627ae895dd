package com.pririto.sdk.api;

import androidx.annotation.NonNull;

import com.pririto.sdk.api.models.EventMedia;
import com.pririto.sdk.api.models.PriritoPlayerState;

/**
 * The Pririto Player interface wraps around the basic functionality required to play streams from
 * the Pririto network.
 * <p>
 * A list of methods available:
 * <ul>
 *     <li> Check if the Player is initialized {@link #isInitialized()}
 *     <li> Check if the Player is playing {@link #isPlaying()}
 *     <li> Check if the Player can play {@link #canPlay()}
 *     <li> Initialize the Player {@link #initialize(Listener)}
 *     <li> Register another listener for the Player {@link #registerListener(Listener)}
 *     <li> Play audio from Pririto {@link #play(String)}
 *     <li> Pause audio from Pririto {@link #pause()}
 *     <li> Check the player's permissions for microphone {@link #setMicrophonePermissionRequirement(boolean)}
 *     <li> Unregister a player listener {@link #unregisterListener(Listener)}
 *     <li> Teardown the player and all it's related services {@link #destroy()}
 * </ul>
 * See list of Listener callbacks below:
 *  <ul>
 *        <li> {@link Listener#onInitialized()}
 *        <li> {@link Listener#onPlayerStateChanged(PriritoPlayerState)}
 *        <li> {@link Listener#onEventMediaUpdated(EventMedia)}
 *        <li> {@link Listener#onPlayerError(PlayerError)}
 *        <li> {@link Listener#onTranscript(String)}
 *  </ul>
 *
 * See {@link Pririto} for API methods related to SDK initialization, Pririto service connection and venue querying.
 */
public interface PriritoPlayer {

    /**
     * Call this method to get information about whether the player is initialized or not.
     * There are two ways to initialize the player:
     *
     * <ul>
     * <li> Call {@link #initialize(Listener)}. This will initialize the player with the details
     * fetched from the SDK's {@link EventMedia} information after connection.
     * <p><b> or </b></p>
     * <li> Call {@link #initialize(Listener, String)}. This will use the venue id you
     * provided in the method parameter to fetch the same details from the network instead of from
     * the SDK's current information. This is useful in case you want to start initializing the player before connecting.
     * </ul>
     *
     * @return true if the audio engine is initialized
     */
    boolean isInitialized();

    /**
     * @return - true if the player is playing, otherwise false.
     */
    boolean isPlaying();

    /**
     * @return teh flag representing if Pririto can still play or not.
     */
    boolean canPlay();

    /**
     * If true then the microphone permission is necessary to operate else if false then permission
     * is not needed to operate.
     * <ul>
     * <li>If you want the player to automatically check for the
     *      microphone permission set it to true - UX ONLY!
     * <li>If you want to check for microphone permission on your own set it to false - DEFAULT DESIRED STATE!
     * </ul>
     *
     * @param required the flag translating to whether media playback is dependent on having the system mic permission
     *                 allowed in addition to other media requirements.
     */
    void setMicrophonePermissionRequirement(boolean required);

    /**
     * Initialize the Pririto player. The player requires that the Pririto api key and secret have been already registered via
     * {@link Pririto#init(boolean, String, String)} or {@link Pririto#init(String, String)}.
     *
     * @param listener the listener responsible for the player initialization.
     */
    void initialize(@NonNull PriritoPlayer.Listener listener);

    /**
     * Initialize the Pririto player. The player requires that the Pririto api key and secret have been already registered via
     * {@link Pririto#init(boolean, String, String)} or {@link Pririto#init(String, String)}.
     *
     * @param listener the listener responsible for the player initialization.
     * @param venueId  the venue identifier.
     */
    void initialize(@NonNull PriritoPlayer.Listener listener,
                    @NonNull String venueId);

    /**
     * Starts playback at a provided stream in Pririto. To get the correct streamId, you can
     * get an array of streams from the {@link EventMedia} method provided in the {@link PriritoPlayer.Listener}.
     * Once you have identified the correct streamId you can play from Pririto by calling
     * {@link #play(String)} with the provided streamId.
     *
     * @param streamId this is the id of the stream you want to receive audio from.
     */
    void play(@NonNull String streamId);

    /**
     * Pauses the audio coming from a Pririto stream.
     */
    void pause();

    /**
     * Registers a listener to the player.
     *
     * @param listener the listener to be added.
     */
    void registerListener(@NonNull PriritoPlayer.Listener listener);

    /**
     * Unregisters a listener from the player.
     *
     * @param listener the listener to be removed.
     */
    void unregisterListener(@NonNull PriritoPlayer.Listener listener);

    /**
     * Destroys any running threads and releases resources.
     */
    void destroy();

    /**
     * @return whether media playback is dependent on having dynamic latency
     */
    boolean hasDynamicLatency();

    /**
     * The listener interface defines the methods that provide the callbacks to various events of
     * the Pririto player instance.
     */
    interface Listener {

        /**
         * Called when the player has been initialized.
         */
        void onInitialized();

        /**
         * Called when the event media is updated by the player.
         *
         * @param eventMedia the updated event media object.
         */
        void onEventMediaUpdated(@NonNull EventMedia eventMedia);

        /**
         * The player listener callback that is called when the state of the player changes.
         *
         * @param newState    - The new state of the {@link PriritoPlayerState} object.
         */
        void onPlayerStateChanged(@NonNull PriritoPlayerState newState);

        /**
         * The player listener callback that is called when an error is caught during the media
         * playback. The associated Pririto SDK error is provided in the callback parameters.
         *
         * @param playerError the {@link PlayerError} object.
         */
        void onPlayerError(@NonNull PlayerError playerError);


        /**
         * The player listener callback that is called whenever any transcript is available
         * for the stream that is playing.
         *
         * @param transcript The transcript text.
         */
        void onTranscript(String transcript);
    }
}
