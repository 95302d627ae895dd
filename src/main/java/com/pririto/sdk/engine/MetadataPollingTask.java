/*
 * Polls metadata in a loop on the engine's main handler. Each run either fetches metadata and
 * reschedules itself, or stops for good. A weakly held polling reference controls the loop:
 * polling ends once that reference is garbage collected or reports itself cancelled. The stop is
 * only noticed at the next run, up to intervalMillis later. While polling, media locks are
 * acquired on every run. On stop, the metadata callback is unregistered and the locks are released
 * unless the engine is still playing.
 */
package com.pririto.sdk.engine;

import android.util.Log;

import java.lang.ref.WeakReference;

public final class MetadataPollingTask implements Runnable {
    public final WeakReference<PriritoAudioEngine.MetadataPollingReference> pollingReference;
    public final boolean forceRefresh;
    public final long intervalMillis;
    public final PriritoAudioEngine engine;

    public MetadataPollingTask(final PriritoAudioEngine engine,
                               final WeakReference<PriritoAudioEngine.MetadataPollingReference> pollingReference,
                               final boolean forceRefresh,
                               final long intervalMillis) {
        this.pollingReference = pollingReference;
        this.forceRefresh = forceRefresh;
        this.intervalMillis = intervalMillis;
        this.engine = engine;
    }

    @Override
    public final void run() {
        final PriritoAudioEngine.MetadataPollingReference reference = pollingReference.get();
        if (reference == null) {
            Log.i("PriritoAudioEngine", "Metadata Polling halted");
            this.engine.metadata.unregisterMetadataAsyncCallback();
            if (this.engine.playbackStatus != PriritoAudioEngine.PlaybackStatus.PLAYING && this.engine.wakeLockManager != null) {
                this.engine.wakeLockManager.releaseMediaLocks(false);
            }
        } else if (reference.isCancelled()) {
            Log.i("PriritoAudioEngine", "Metadata Polling cancelled");
            this.engine.metadata.unregisterMetadataAsyncCallback();
            if (this.engine.playbackStatus != PriritoAudioEngine.PlaybackStatus.PLAYING && this.engine.wakeLockManager != null) {
                this.engine.wakeLockManager.releaseMediaLocks(false);
            }
        } else {
            if (this.engine.wakeLockManager != null) {
                this.engine.wakeLockManager.acquireMediaLocks();
            }

            this.engine.metadata.getHaloMetadataAsync(forceRefresh);
            // Reposting the same instance keeps forceRefresh and intervalMillis fixed for the
            // whole polling session. This is the only reschedule, so the loop ends on the first
            // run that takes either stop branch.
            this.engine.mainHandler.postDelayed(this, intervalMillis); // This sets it up to run again at a set interval if it is not cancelled or de-referenced.
        }
    }
}
