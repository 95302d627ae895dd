package com.pririto.sdk.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * The {@code HeadsetPlugReceiver} is a {@link BroadcastReceiver} that tracks headset plug events and
 * restarts playback when a headset is plugged in while the {@link PriritoAudioEngine} is playing.
 */
public final class HeadsetPlugReceiver extends BroadcastReceiver {

    public final PriritoAudioEngine engine;

    /**
     * The class' default constructor accepting the {@link PriritoAudioEngine} singleton as input.
     *
     * @param engine The engine singleton instance.
     */
    public HeadsetPlugReceiver(final PriritoAudioEngine engine) {
        this.engine = engine;
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
            // A missing state extra reads as -1 and falls to the unknown branch.
            switch (intent.getIntExtra("state", -1)) {
                case 0:
                    // Unplugging is left to the noisy receiver, which stops playback.
                    Log.v("PriritoAudioEngine", "Headset is unplugged noisy receiver should stop");
                    break;
                case 1:
                    Log.v("PriritoAudioEngine", "Headset is plugged");
                    // Playback restarts on plug-in only if it was already running, so it switches
                    // to the new output.
                    if (engine.playbackStatus == PriritoAudioEngine.PlaybackStatus.PLAYING) {
                        Log.d("PriritoAudioEngine", "AUTORESTART ON STOP SET");
                        engine.autoRestart();
                    }
                    break;
                default:
                    Log.v("PriritoAudioEngine", "Headset state is unknown");
            }
        } else {
            Log.v("PriritoAudioEngine", String.format("Intent Action HeadsetIntentReceiver not handled %s", intent));
        }
    }
}
