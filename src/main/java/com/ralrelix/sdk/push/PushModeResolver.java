package com.ralrelix.sdk.push;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import com.ralrelix.internal.push.FcmListenerService;
import com.ralrelix.sdk.logging.SdkLogger;
import com.google.firebase.messaging.FirebaseMessagingService;

/**
 * Determines the "push mode" the SDK is operating in, by inspecting the environment.
 * 
 */
public final class PushModeResolver {
	/**
	 * Logger.
	 */
	public static final SdkLogger log = new SdkLogger(PushModeResolver.class.getName());

	/**
	 * Local package name.
	 */
	public String packageName;

	/**
	 * PackageManager instance.
	 */
	public PackageManager packageManager;

	/**
	 * Current behavior resolution; 0 when not yet resolved.
	 */
	public int mode;

	/**
	 * Constructor.
	 * 
	 * @param context
	 *            android context
	 */
	public PushModeResolver(final Context context) {
		packageName = context.getPackageName();
		packageManager = context.getPackageManager();
	}

	/**
	 * Identifies the way push notifications may be handled or managed.
	 *
	 * Cached for future requests.
	 *
	 * @return detected mode of operation: 1 for the SDK's own listener, 2 for the plain FirebaseMessagingService,
	 *         3 for another FirebaseMessagingService subclass, 4 when no usable handler was found
	 */
	public synchronized int getMode() {
		// A non-zero mode is cached; writers reset it to 0 under this object's lock to force
		// re-resolution.
		if (mode != 0) {
			return mode;
		}
		int pushMode = 4;
		final Intent messageIntent = new Intent("com.google.firebase.MESSAGING_EVENT");
		// Restricting to our own package ignores messaging services declared by other apps.
		messageIntent.setPackage(packageName);
		final ResolveInfo info = packageManager.resolveService(messageIntent, 0);
		final ServiceInfo serviceInfo = (info == null ? null : info.serviceInfo);
		if (serviceInfo == null) {
			// no service is capable of handling push notifications
			log.info("Application has no push handler");
		} else {
			Class<?> serviceImpl = null;
			try {
				log.trace("Push service class: {}", serviceInfo.name);
				serviceImpl = Class.forName(serviceInfo.name);
			} catch (final ClassNotFoundException | LinkageError e) {
				log.error("Push service linkage failed");
			}
			// A resolved class that is not a FirebaseMessagingService keeps the default of 4.
			if (serviceImpl != null && FirebaseMessagingService.class.isAssignableFrom(serviceImpl)) {
				if (FcmListenerService.class.equals(serviceImpl)) {
					pushMode = 1;
				} else if (FirebaseMessagingService.class.equals(serviceImpl)) {
					pushMode = 2;
				} else {
					// custom subclass
					pushMode = 3;
				}
			}
		}
		mode = pushMode;
		return pushMode;
	}
}
