package com.pririto.sdk.api;

import android.content.Context;

import androidx.annotation.NonNull;

import com.pririto.sdk.engine.PriritoInternal;
import com.pririto.sdk.exceptions.PriritoPlayerException;

/**
 * The Pririto API provides developer-specific methods used for connecting into a venue hosted
 * on the Pririto network. The methods available can be seen below:
 * <ul>
 *     <li> Retrieving Pririto singleton instance {@link #getInstance()}
 *     <li> Binding a context to the SDK {@link #bindContext(Context)}
 *     <li> Initializing the SDK {@link #init(String, String)}
 *     <li> Connecting to a Pririto venue {@link #connect(ConnectionRequest, ConnectionCallback)}
 *     <li> Disconnecting from a Pririto venue {@link #disconnect()}
 *     <li> Fetching a list of available venues {@link #getVenueList(VenueListRequest, VenueListCallback)}
 *     <li> Retrieving available player instances {@link #getPlayer()}
 * </ul>
 *
 * See {@link PriritoPlayer} for API methods used in audio playback from a venue.
 */
public interface Pririto {

    /**
     * Gives you a singleton instance of Pririto interface.
     * <p>
     * Use {@link Class#cast(Object)} to cast this interface into its implemented class.
     *
     * @return the instance of Pririto interface.
     */
    @NonNull
    static Pririto getInstance() {
        // Every call returns the same object; the instance is created lazily on first call.
        return Instance.getInstance();
    }

    /**
     * Pass your application {@link Context} for the Pririto SDK to work properly.
     */
    void bindContext(Context context);

    /**
     * For private mixes, allow the user to listen and send audio from their microphone to Pririto.
     *
     * @param allowAudioRecording the flag
     */
    void setAllowAudioRecording(boolean allowAudioRecording);

    /**
     * This reintializes the internal PriritoSDK.
     *
     * @param apiKey    Pririto api key.
     * @param apiSecret Pririto api secret.
     */
    void init(String apiKey, String apiSecret);

    /**
     * This will init the SDK with the information you have passed in the arguments.
     *
     * @param debug     to enable debugging logs or not.
     * @param apiKey    Pririto api key.
     * @param apiSecret Pririto api secret.
     */
    void init(boolean debug, String apiKey, String apiSecret);

    /**
     * This will init the SDK with the information you have passed in the arguments.
     *
     * @param apiKey    Pririto api key.
     * @param apiSecret Pririto api secret.
     * @param enableVoice to enable user audio capture capability.
     */
    void init(String apiKey, String apiSecret, boolean enableVoice);

    /**
     * This will init the SDK with the information you have passed in the arguments.
     *
     * @param debug     to enable debugging logs or not.
     * @param apiKey    Pririto api key.
     * @param apiSecret Pririto api secret.
     * @param enableVoice to enable user audio capture capability.
     */
    void init(boolean debug, String apiKey, String apiSecret, boolean enableVoice);

    /**
     * @deprecated Custom endpoints are deprecated.
     *
     * This will init the SDK with the information you have passed in the arguments.
     *
     * @param apiKey          Pririto api key.
     * @param apiSecret       Pririto api secret.
     * @param deploymentType  the type of deployment, can be dev, or prod.
     */
    @Deprecated(since ="4.3.0")
    void init(String apiKey, String apiSecret, String deploymentType);

    /**
     * @deprecated Custom endpoints are deprecated.
     *
     * This will init the SDK with the information you have passed in the arguments.
     *
     * @param debug           to enable debugging logs or not.
     * @param apiKey          Pririto api key.
     * @param apiSecret       Pririto api secret.
     * @param deploymentType  the type of deployment, can be dev, or prod.
     */
    @Deprecated(since ="4.3.0")
    void init(boolean debug, String apiKey, String apiSecret, String deploymentType);

    /**
     * @deprecated Custom endpoints are deprecated.
     *
     * This will init the SDK with the information you have passed in the arguments.
     *
     * @param apiKey          Pririto api key.
     * @param apiSecret       Pririto api secret.
     * @param deploymentType  the type of deployment, can be dev, or prod.
     * @param enableVoice     to enable user audio capture capability.
     */
    @Deprecated(since ="4.3.0")
    void init(String apiKey, String apiSecret, String deploymentType, boolean enableVoice);

    /**
     * @deprecated Custom endpoints are deprecated.
     *
     * This will init the SDK with the information you have passed in the arguments.
     *
     * @param debug              to enable debugging logs or not.
     * @param apiKey             Pririto api key.
     * @param apiSecret          Pririto api secret.
     * @param deploymentType     the type of deployment, can be dev, or prod.
     * @param enableVoice        to enable user audio capture capability.
     */
    @Deprecated(since ="4.3.0")
    void init(boolean debug, String apiKey, String apiSecret, String deploymentType, boolean enableVoice);

    /**
     * Returns if the SDK is initialized.
     *
     * @return the flag representing the initialization state of the SDK.
     */
    boolean isInit();

    /**
     * Connects to the Pririto venue as defined by the connection request.
     * <p>
     * You need to make sure the SDK is initialized before calling this method.
     * Call {@link #init(String, String)} to initialize SDK.
     *
     * @param request  connection request.
     * @param callback the callback to get success or error responses to the connection request.
     * @see ConnectionRequest
     * @see ConnectionCallback
     * @see ConnectionError
     */
    void connect(@NonNull ConnectionRequest request,
                 @NonNull ConnectionCallback callback);

    /**
     * Disconnects from the currently connected venue.
     */
    void disconnect();

    /**
     * Retrieve the available list of Pririto venues.
     *
     * @param request            venue list request.
     * @param onVenueListCallback the callback to get the list of venues or error.
     * @see VenueListRequest
     * @see VenueListCallback
     * @see VenueListError
     */
    void getVenueList(@NonNull VenueListRequest request,
                      @NonNull VenueListCallback onVenueListCallback);

    /**
     * Retrieve the active player instance.
     *
     * @return the {@link PriritoPlayer} instance.
     * @throws PriritoPlayerException {@link PriritoPlayerException} when a player is not found.
     */
    @NonNull
    PriritoPlayer getPlayer() throws PriritoPlayerException;

    /**
     * Queries the Pririto SDK to see if we are currently connected to the the Pririto network.
     *
     * @return true if connected, otherwise false.
     */
    boolean isConnected();

    /**
     * Holds the singleton implementation of the Pririto api interface.
     */
    class Instance {
        /**
         * Public and mutable: assigning it directly replaces or clears the singleton that
         * getInstance hands out, bypassing the synchronized creation. Setting it to null makes the
         * next getInstance build a fresh PriritoInternal.
         */
        public static PriritoInternal instance = null;
        /**
         * Synchronized so that concurrent first calls cannot each construct a PriritoInternal; the
         * lock is taken on every call, not just the first.
         */
        public static synchronized Pririto getInstance() {
            // Returns the existing instance when present, otherwise creates one, stores it and
            // returns it in the same expression.
            if (instance != null) return instance;
            else return instance = new PriritoInternal();
        }
    }

    /**
     * Destroys any running threads and releases resources.
     */
    void teardown();
}
