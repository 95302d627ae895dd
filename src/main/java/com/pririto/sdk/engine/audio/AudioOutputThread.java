/*
 * Named looper thread on which AudioOutputManager receives device add and remove events.
 */
package com.pririto.sdk.engine.audio;

import android.os.Handler;
import android.os.HandlerThread;

public final class AudioOutputThread extends HandlerThread {
    public AudioOutputThread() {
        super("audio-output-thread");
    }

    @Override
    public final void onLooperPrepared() {
        new Handler(getLooper());
    }
}
