package com.pririto.sdk.engine.audio;

import android.content.Context;
import android.media.AudioManager;

import androidx.media.AudioAttributesCompat;
import androidx.media.AudioFocusRequestCompat;
import androidx.media.AudioManagerCompat;

import timber.log.Timber;

/**
 * A custom manager for handling Audio Focus state
 */
public class AudioFocusManager {
    /**
     * This is a lazy singleton without synchronization, so concurrent first calls to getInstance
     * can create two instances.
     */
    public static AudioFocusManager instance;
    public AudioManager audioManager;
    public AudioFocusRequestCompat focusRequest = null;
    public AudioFocusManagerListener listener = null;

    public static AudioFocusManager getInstance() {
        if (instance == null) {
            instance = new AudioFocusManager();
        }
        return instance;
    }

    /**
     * Change focus from currently owned to ABANDONED
     */
    public void abandonAudioFocus() {
        // Nothing is abandoned before the first request, because focusRequest stays null until
        // requestAudioFocus builds it.
        if (focusRequest != null) {
            Timber.v("Abandoning audio focus");
            AudioManagerCompat.abandonAudioFocusRequest(audioManager, focusRequest);
        }
    }

    public void bindContext(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void registerAudioFocusManagerListener(AudioFocusManagerListener listener) {
        Timber.v("Registering AudioFocusManager listener");
        this.listener = listener;
    }

    /**
     * Request focus with specific parameters:
     * - focus type
     * - usage type
     * - content type
     * - ducking behavior (none)
     * <p>
     * If focus has been granted a "true" value is sent via callback to signify the library can
     * start playing audio.
     */
    public synchronized void requestAudioFocus(AudioFocusRequestCallback callback) {
        Timber.v("Requesting audio focus");
        // The request is built once and reused, so later calls keep the same attributes and
        // listener.
        if (focusRequest == null) {
            AudioAttributesCompat audioAttributes = new AudioAttributesCompat.Builder()
                    .setUsage(AudioAttributesCompat.USAGE_MEDIA)
                    .setContentType(AudioAttributesCompat.CONTENT_TYPE_MUSIC)
                    .build();
            focusRequest = new AudioFocusRequestCompat.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(audioAttributes)
                    .setWillPauseWhenDucked(false)
                    .setOnAudioFocusChangeListener(focusChangeListener)
                    .build();
        }
        // bindContext must have run first, or audioManager is null here.
        int focusStatus = AudioManagerCompat.requestAudioFocus(audioManager, focusRequest);
        if (focusStatus == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            // The callback is invoked only on a grant; a denial never reaches it and is reported
            // only through the listener below.
            if (callback != null) {
                callback.onAudioFocusRequest(true);
            }
            // The request result is mapped to a focus-change code so the shared listener path
            // reports the outcome; any non-granted result, including delayed, counts as a loss.
            focusStatus = AudioManager.AUDIOFOCUS_GAIN;
        } else {
            focusStatus = AudioManager.AUDIOFOCUS_LOSS;
        }
        focusChangeListener.onAudioFocusChange(focusStatus);
    }

    public void unregisterAudioFocusManagerListener() {
        Timber.v("Unregistering AudioFocusManager listener");
        listener = null;
    }

    public final AudioManager.OnAudioFocusChangeListener focusChangeListener = focusChange -> {
        // Focus changes are dropped silently while no listener is registered.
        if (listener != null) {
            FocusStatus status;
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Both transient losses map to the same status, since ducking is not
                // distinguished.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    status = FocusStatus.FOCUS_LOST_TRANSIENT;
                    break;
                case AudioManager.AUDIOFOCUS_GAIN:
                    status = FocusStatus.FOCUS_GAINED;
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    status = FocusStatus.FOCUS_LOST;
                    break;
                default:
                    status = FocusStatus.UNKNOWN;
            }
            listener.onAudioFocusChanged(status);
        }
    };

    /**
     * Status of audio focus state
     */
    public enum FocusStatus {
        FOCUS_LOST,
        FOCUS_GAINED,
        FOCUS_LOST_TRANSIENT,
        UNKNOWN
    }

    /**
     * Functional interface used to handle Audio Focus callback
     */
    @FunctionalInterface
    public interface AudioFocusRequestCallback {
        /**
         * Method called when the audio focus request from the Application
         * completes.
         *
         * @param hasFocus True if focus is held, false otherwise
         */
        void onAudioFocusRequest(boolean hasFocus);
    }
}
