package com.pririto.sdk.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * The {@code NoisyAudioReceiver} is a {@link BroadcastReceiver} that stops the {@link PriritoAudioEngine}
 * playback when it receives a broadcast.
 */
public final class NoisyAudioReceiver extends BroadcastReceiver {

    /**
     * Typically registered for the becoming-noisy broadcast; every intent it receives stops
     * playback, whatever its action.
     */
    public final PriritoAudioEngine engine;

    /**
     * The class' default constructor taking the engine singleton as input.
     *
     * @param engine The reference to the {@link PriritoAudioEngine} singleton instance.
     */
    public NoisyAudioReceiver(final PriritoAudioEngine engine) {
        this.engine = engine;
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        Log.d("PriritoAudioEngine", "Noisy receiver issuing stop");
        engine.stop();
    }
}
