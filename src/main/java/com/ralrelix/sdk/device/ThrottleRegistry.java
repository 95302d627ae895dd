package com.ralrelix.sdk.device;

import com.ralrelix.internal.util.Throttle;
import com.ralrelix.sdk.logging.SdkLogger;
import com.ralrelix.sdk.storage.PersistentStore;
import com.ralrelix.sdk.storage.StoreTag;

import java.util.HashMap;

/**
 * Creates and caches throttles, loading them from persistent storage when available.
 */
public final class ThrottleRegistry {

  public static final SdkLogger LOG = new SdkLogger(ThrottleRegistry.class.getName());

  public final HashMap throttles = new HashMap();

  public final StoreTag store;

  /**
   * Creates a throttle registry.
   *
   * @param store the storage for throttle data
   */
  public ThrottleRegistry(StoreTag store) {
    this.store = store;
  }

  /**
   * Gets the throttle for the client state service.
   *
   * @return the registered throttle
   */
  public final synchronized Throttle getClientStateThrottle() {
    // Define the throttle.
    int attempts = 2;
    long period = 2*60*1000;
    long blockTime = 8*60*60*1000;
    String name = "client-state";
    // Throttles are cached by name, so the stored copy is read at most once per registry.
    Throttle throttle = (Throttle) throttles.get(name);
    if (throttle == null) {
      // The store is used as a PersistentStore here, so it must be one or this cast throws.
      throttle = ((PersistentStore) store).getObject(name, Throttle.class, null);
      if (throttle == null) {
        throttle = new Throttle(name, attempts, period, blockTime);
      }
      // Limits are always reset to the current values, so a stored throttle keeps its state but
      // not old limits: 2 attempts per 2 minutes, blocked for up to 8 hours.
      throttle.setAllowable(attempts);
      throttle.setPeriod(period);
      throttle.setMaxBlockedInterval(blockTime);
      throttle.setPersistence(this);
      throttles.put(throttle.getName(), throttle);
    }
    return throttle;
  }

}
