/*
 * Controls whether other apps may capture this app's audio playback through the AudioManager
 * capture policy. The constructor starts with capture denied, and later calls to
 * setAudioRecordingAllowed switch the policy.
 */
package app.media;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.os.Build;

import com.pririto.sdk.engine.providers.BuildVersionProvider;

import timber.log.Timber;

public final class AudioCapturePolicyController {

    public final BuildVersionProvider buildVersionProvider;
    public final AudioManager audioManager;

    public AudioCapturePolicyController(final Context context) {
        buildVersionProvider = new BuildVersionProvider();
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        setAudioRecordingAllowed(false);
    }

    public final synchronized void setAudioRecordingAllowed(final boolean allowed) {
        // The capture policy call exists only from Q (API 29). On older builds, for example
        // version 28, the method does nothing, not even logging.
        if (buildVersionProvider.getBuildVersion() >= Build.VERSION_CODES.Q) {
            Timber.v("Allowing audio recording: %s", allowed);
            if (allowed) {
                audioManager.setAllowedCapturePolicy(AudioAttributes.ALLOW_CAPTURE_BY_ALL);
            } else {
                audioManager.setAllowedCapturePolicy(AudioAttributes.ALLOW_CAPTURE_BY_NONE);
            }
        }
    }
}
