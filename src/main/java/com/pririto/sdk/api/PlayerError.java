package com.pririto.sdk.api;

import androidx.annotation.NonNull;
import androidx.media3.common.PlaybackException;

import com.pririto.sdk.R;
import com.pririto.sdk.engine.utils.ResourcesUtil;

/**
 * The Pririto Player api exposes several public errors that can occur during the connection process
 * and audio playback from the Pririto network.
 * <p>
 * A list of error states can be found below:
 * <ul>
 *   <li>{@link #FAILED_AUTHENTICATION}
 *   <li>{@link #FAILED_INITIALIZATION}
 *   <li>{@link #FAILED_EVENT_MEDIA_FETCH}
 *   <li>{@link #MISSING_VENUE_DETAILS}
 *   <li>{@link #INVALID_STREAM}
 *   <li>{@link #INVALID_CONNECTION_STATUS}
 *   <li>{@link #MISSING_HEADPHONES_ANY}
 *   <li>{@link #MISSING_HEADPHONES_WIRED}
 *   <li>{@link #INVALID_AUDIO_ENGINE_STATE}
 *   <li>{@link #INVALID_MEDIA_STATE}
 *   <li>{@link #MISSING_PERMISSION_MICROPHONE}
 * </ul>
 *
 * @see PriritoError
 */
public enum PlayerError implements PriritoError {
    /**
     * Authentication failed. Could be because of incorrect api key/secret or network issues.
     */
    FAILED_AUTHENTICATION(R.string.failed_authentication, 1000400),
    /**
     * Could not initialize the player.
     */
    FAILED_INITIALIZATION(R.string.failed_player_init, 1000800),
    /**
     * Failed to fetch the EventMedia information.
     */
    FAILED_EVENT_MEDIA_FETCH(R.string.failed_event_media_fetch, 1000403),
    /**
     * The SDK failed to fetch the venue details.
     */
    MISSING_VENUE_DETAILS(R.string.missing_venue_details, 1000305),
    /**
     * The audio feed does not have a valid stream.
     */
    INVALID_STREAM(R.string.invalid_mix, 1000302),
    /**
     * The connection state is invalid.
     */
    INVALID_CONNECTION_STATUS(R.string.invalid_connection_state, 1000306),
    /**
     * Any headphones are required.
     */
    MISSING_HEADPHONES_ANY(R.string.missing_headphones_any, 1000600),
    /**
     * Wired headphones required.
     */
    MISSING_HEADPHONES_WIRED(R.string.missing_headphones_wired, 1000601),
    /**
     * The pririto audio engine is in an invalid state.
     */
    INVALID_AUDIO_ENGINE_STATE(R.string.invalid_audio_engine_state,
            1000900),
    /**
     * The pririto media is in an invalid state.
     */
    INVALID_MEDIA_STATE(R.string.invalid_media_state, 1000000),
    /**
     * The microphone permission is required.
     */
    MISSING_PERMISSION_MICROPHONE(R.string.missing_permission_microphone, 1000200);

    /**
     * Both fields are mutable on shared enum constants: get() changes the message for every holder
     * of that constant, and the change is never reset.
     */
    public String message;
    public int errorCode;

    /**
     * Message text is resolved once at enum initialization through ResourcesUtil, which must be
     * ready before the first PlayerError is used.
     */
    PlayerError(int messageId, int errorCode) {
        message = ResourcesUtil.getStringResource(messageId);
        this.errorCode = errorCode;
    }

    /**
     * Overwrites the message on the shared constant and returns that same constant, not a new
     * error.
     */
    public static PlayerError get(@NonNull PlayerError e, @NonNull String message) {
        e.message = message;
        return e;
    }

    /**
     * Always yields INVALID_MEDIA_STATE with its own code 1000000 and message; the shared constant
     * is not changed, so later unrelated uses still report them.
     */
    public static PlayerError getFromPlaybackException(PlaybackException playbackException) {
        return PlayerError.INVALID_MEDIA_STATE;
    }

    /**
     * @return the Pririto internal error code. Useful when reporting bugs.
     */
    @Override
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * @return the error message associated with the error.
     */
    @NonNull
    @Override
    public String getMessage() {
        return message;
    }
}
