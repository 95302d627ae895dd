/*
 * Keeps a running byte count from buffer events and, when it exceeds a latency-based limit during
 * playback, restarts the current stream through the engine, at most once per 300000 ms. Event 102
 * adds bytes and posts a check to the main thread. Event 103 subtracts bytes, clamped at zero.
 * Other codes are ignored.
 */
package com.pririto.sdk.engine;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Restarts the active stream when too many bytes are buffered, at most once every 5 minutes.
 **/
public class PacketStormAnalyzer {

    public interface PacketStormCallbackInterface {
        void onPacketStormInfo(int eventCode, int bytes);
    }

    public long lastRestartTime = 0; // last time Streams were restarted to avoid too many switches.
    public int bufferedBytes = 0;    // running count of buffered bytes

    public native void setPackStormAnalysis(Object callback);

    public final void onBufferEvent(int eventCode, int bytes) {

        if (eventCode == 102) {
            if (bytes > 1) {
                Log.d("PacketStormAnalyzer", String.format("Underrun bytes:%d", bytes));
            }

            synchronized (this) {
                bufferedBytes += bytes;
            }

            // check slippage on the main thread
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(
                this::checkSlippage
            );
        } else if (eventCode == 103) {
            if (bytes > 1) {
                Log.d("PacketStormAnalyzer", String.format("Overrun bytes:%d", bytes));
            }
            synchronized (this) {
                bufferedBytes = Math.max(0, bufferedBytes - bytes);
            }
        }
    }

    public final void checkSlippage() {
        synchronized (this) {
            int latency = PriritoAudioEngine.getInstance().getLatency();

            // A zero lastRestartTime yields 300001, just over the 300000 ms gap, so the first
            // restart is not held back.
            long timeDelta = lastRestartTime == 0 ?
                300001L :
                System.currentTimeMillis() - lastRestartTime;

            // Example: a latency of 100 gives a limit of 38400 bytes. With 40000 bytes buffered,
            // more than five minutes since the last restart and PLAYING status, a restart is
            // scheduled.
            if (bufferedBytes > latency * 384
                    && timeDelta > 300000L
                    && PriritoAudioEngine.getInstance().getPlaybackStatus() ==
                    PriritoAudioEngine.PlaybackStatus.PLAYING) {
                // The count and timestamp are reset under the lock before posting, so further
                // checks in the same window cannot queue a second restart.
                bufferedBytes = 0;
                lastRestartTime = System.currentTimeMillis();

                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(
                    () -> {
                        if (PriritoAudioEngine.getInstance().getPlaybackStatus() ==
                                PriritoAudioEngine.PlaybackStatus.PLAYING) {  // playback may have stopped meanwhile
                            Log.d("PacketStormAnalyzer", "\n\n***SLIPPAGE too much, restarting to preserve latency.\n\n");
                            PriritoAudioEngine.getInstance().changeActiveAudioListeningStream(PriritoAudioEngine.getInstance().getStream());
                        }
                    }
                );
            }
        }
    }
}
