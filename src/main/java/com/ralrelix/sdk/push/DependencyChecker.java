package com.ralrelix.sdk.push;

import com.ralrelix.sdk.logging.ComponentLogger;
import com.ralrelix.sdk.logging.SdkLogger;
import com.google.firebase.iid.FirebaseInstanceId;

/**
 * Checks for availability of dependencies that can only be known at runtime.
 * 
 * Firebase is considered available when both of these classes can be loaded:
 * 
 * com.google.firebase.messaging.FirebaseMessaging
 * com.google.firebase.iid.FirebaseInstanceId
 * 
 */
public final class DependencyChecker {
	/**
	 * Stubbed logger.
	 */
	public static final SdkLogger trace = new SdkLogger(DependencyChecker.class.getName());

	/**
	 * Logger.
	 */
	public static final ComponentLogger log = new ComponentLogger(DependencyChecker.class.getName());

	/**
	 * Checks for Firebase availability.
	 * 
	 * @param quiet
	 *            if true, this check will not cause logging
	 * @return true if firebase is available
	 */
	public boolean isFirebaseAvailable(final boolean quiet) {
		// Short-circuit order means the instance-id class is never probed when messaging is
		// absent, and only one warning is logged.
		if (isDependencyAvailable("com.google.firebase.messaging.FirebaseMessaging", "firebase-messaging", quiet)
				&& isDependencyAvailable("com.google.firebase.iid.FirebaseInstanceId", "firebase-iid", quiet)) {
			try {
				// The classes can be present while no FirebaseApp is initialized; getInstance then
				// throws IllegalStateException, so loadability alone does not count as available.
				FirebaseInstanceId.getInstance();
				trace.info("Firebase available");
				return true;
			} catch (final IllegalStateException e) {
				if (!quiet) {
					log.warn("FirebaseApp is probably not initialized -- is google-services setup complete?");
				}
				trace.warn("Firebase limited/unavailable");
				return false;
			}
		}
		return false;
	}

	/**
	 * Checks for availability of an optional dependency.
	 * 
	 * @param className
	 *            fully qualified class name of a type known to be inside the dependency
	 * @param label
	 *            description for logging
	 * @param quiet
	 *            if true, this check will not cause logging
	 * @return true if dependency is accessible
	 */
	public boolean isDependencyAvailable(final String className, final String label, final boolean quiet) {
		try {
			// Loading the class runs its static initializers; only ClassNotFoundException is
			// caught, so a linkage error from initialization propagates to the caller.
			Class.forName(className);
			trace.info("'{}' dependency is available", label);
			return true;
		} catch (final ClassNotFoundException e) {
			if (!quiet) {
				log.warn("'{}' dependency IS NOT available", label);
			}
		}
		// Reached only on the failure path, so the trace warning is written even when quiet
		// suppresses the component warning.
		trace.warn("'{}' dependency is NOT available", label);
		return false;
	}
}
