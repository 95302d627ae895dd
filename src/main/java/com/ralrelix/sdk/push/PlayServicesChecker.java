package com.ralrelix.sdk.push;

import android.content.Context;

import com.ralrelix.sdk.logging.ComponentLogger;
import com.ralrelix.sdk.logging.SdkLogger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

/**
 * Checks for the presence of Google Play Services.
 * 
 * Missing or misconfigured Play Services are reported as unavailable instead of failing.
 * 
 */
public final class PlayServicesChecker {
	/**
	 * Logger.
	 */
	public static final ComponentLogger log = new ComponentLogger(PlayServicesChecker.class.getName());

	/**
	 * Stubbed logger.
	 */
	public static final SdkLogger trace = new SdkLogger(PlayServicesChecker.class.getName());

	/**
	 * Never read by the code shown here; availability is decided solely by availableCache.
	 */
	public static Boolean availabilityOverride;

	/**
	 * Cached availability result.
	 */
	public static Boolean availableCache;

	/**
	 * Application context.
	 */
	public final Context appContext;

	/**
	 * Constructor.
	 * 
	 * @param context
	 *            application context
	 */
	public PlayServicesChecker(final Context context) {
		// Holding the application context rather than the caller's keeps an activity from being
		// retained by this long-lived checker.
		appContext = context.getApplicationContext();
	}

	/**
	 * Gets the cached availability.
	 * 
	 * @return true if checked and available
	 */
	public boolean isAvailable() {
		// The cache is static and shared by every instance, and the first result, including a
		// failure, is kept for the life of the process; there is no locking, so concurrent first
		// calls may each run the check.
		if (availableCache == null) {
			boolean availButter = false;
			try {
				if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(appContext) != ConnectionResult.SUCCESS) {
					log.error("Google Play Services not available to Gimbal");
				} else {
					availButter = true;
				}
			} catch (final NoClassDefFoundError e) {
				log.warn("Google Play Services not accessible");
				trace.warn("PlayServices unavailable");
			} catch (final IllegalStateException e) {
				log.warn("Google Play Services misconfigured");
				trace.warn("PlayServices unconfigured");
			}
			availableCache = availButter;
		}
		return availableCache;
	}
}
