/*
 * Manages the Wi-Fi, multicast and CPU wake locks an audio session needs. The constructor creates
 * every lock but acquires only the partial wake lock. acquireMediaLocks and releaseMediaLocks then
 * take or drop the Wi-Fi and multicast locks together as one set, tracked by mediaLocksHeld.
 * releaseWakeLock drops the wake lock on its own. All locks are non-reference-counted, so one
 * release undoes any number of acquires.
 */
package app.media;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import timber.log.Timber;

public final class MediaLockController {

    /**
     * True between a completed acquireMediaLocks and the next releaseMediaLocks. Repeat calls of
     * either method do nothing while the flag already has their target value.
     */
    public final AtomicBoolean mediaLocksHeld = new AtomicBoolean(false);
    /**
     * Stays null, like multicastLock, when the Wi-Fi service is unavailable, and every later use
     * checks for null.
     */
    public ArrayList<WifiManager.WifiLock> wifiLocks;
    public WifiManager.MulticastLock multicastLock;
    public PowerManager.WakeLock wakeLock;

    public MediaLockController(final Context context) {
        final WifiManager wifiService = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        if (wifiService != null) {
            wifiLocks = new ArrayList<>();
            wifiLocks.add(wifiService.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "PriritoAudioEngine:WIFI_TAG"));
            wifiLocks.add(wifiService.createWifiLock(WifiManager.WIFI_MODE_FULL_LOW_LATENCY, "PriritoAudioEngine:WIFI_TAG"));
            for (final WifiManager.WifiLock wifiLock : wifiLocks) {
                // Non-reference-counted, so the single release per lock in releaseMediaLocks frees
                // it even if acquire ran more than once.
                wifiLock.setReferenceCounted(false);
            }

            multicastLock = wifiService.createMulticastLock("PriritoAudioEngine:WIFI_TAG");
            multicastLock.setReferenceCounted(false);
        }

        Timber.v("Making Wake Lock");
        final PowerManager powerService = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (powerService != null) {
            wakeLock = powerService.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "PriritoAudioEngine:WAKE_LOCK_TAG");
            wakeLock.setReferenceCounted(false);
        }

        synchronized (this) {
            // The isHeld check avoids re-acquiring. The wake lock is taken here at construction
            // and is released only through releaseWakeLock.
            if (wakeLock != null && wakeLock.isHeld() == false) {
                wakeLock.acquire();
                Timber.v("Wake Lock Acquired");
            }
        }
    }

    public final synchronized void acquireMediaLocks() {
        synchronized (mediaLocksHeld) {
            if (mediaLocksHeld.get() == false) {
                if (wifiLocks != null && wifiLocks.isEmpty() == false) {
                    for (final WifiManager.WifiLock wifiLock : wifiLocks) {
                        if (wifiLock.isHeld() == false) {
                            wifiLock.acquire();
                            Timber.v("Wifi Lock Acquired for Media");
                        }
                    }
                }
                if (multicastLock != null && multicastLock.isHeld() == false) {
                    multicastLock.acquire();
                    Timber.v("Multicast Locks Acquired for Media");
                }

                mediaLocksHeld.set(true);
            }
        }
    }

    public final synchronized void releaseWakeLock(final boolean forceRelease) {
        if (wakeLock != null) {
            // With forceRelease set, the release runs even when isHeld reports false.
            if (wakeLock.isHeld() || forceRelease) {
                wakeLock.release();
                Timber.v(forceRelease ? "Wake Lock Force Released" : "Wake Lock Released");
            }
        }
    }

    public final synchronized void releaseMediaLocks(final boolean forceRelease) {
        synchronized (mediaLocksHeld) {
            if (mediaLocksHeld.get() == true) {
                if (wifiLocks != null && wifiLocks.isEmpty() == false) {
                    for (final WifiManager.WifiLock wifiLock : wifiLocks) {
                        if (wifiLock.isHeld() || forceRelease) {
                            wifiLock.release();
                        }
                    }
                }
                if (multicastLock != null && (multicastLock.isHeld() || forceRelease)) {
                    multicastLock.release();
                }

                // The flag is cleared even if some lock was not held, so a following
                // acquireMediaLocks takes all of them again.
                mediaLocksHeld.set(false);
                Timber.v(forceRelease ? "All Locks for Media Force Released" : "All Locks for Media Released");
            }
        }
    }
}
