package com.ralrelix.sdk.scheduling;

import com.ralrelix.sdk.sources.SourceMonitor;
import com.qsl.faar.service.WakeLocker;

/**
 * A simple thread used to hold wake locks for a certain amount of time.
 */
public final class KeepAliveThread extends Thread {

    public final WakeLocker locker;

    public KeepAliveThread(WakeLocker locker, String name) {
        super(name);
        this.locker = locker;
    }

    @Override
    public final void run() {

        //this thread will hold the wake lock for 15 seconds or until interrupted
        try {
            // The lock is taken before waking waiters, so they run while the CPU is held awake.
            locker.wakeLockHandle.acquire();

            try {
                SourceMonitor source = (SourceMonitor) locker.source;
                // notifyAll requires the monitor. Calling it without the monitor throws
                // IllegalMonitorStateException.
                synchronized (source) {
                    source.notifyAll();
                }
                Thread.sleep(15000L);

            } finally {
                // Runs even when the sleep is interrupted, so the lock is never left held.
                locker.wakeLockHandle.release();
            }
        } catch (InterruptedException e) {
            // interrupted while holding the wake lock; it has been released
        }
    }
}
