/*
 * Base for FusedLocationUpdater and GeofenceManager, holding the static locationAllowed flag that
 * all their tasks update. PermissionGuardedTask wraps one Play Services call: call() runs
 * execute() and attaches a PermissionTaskContinuation. As a Continuation it can be chained after
 * an earlier task, and it runs only when that task succeeds.
 */
package com.ralrelix.sdk.geofence;

import com.ralrelix.sdk.lifecycle.SdkComponents;
import com.ralrelix.sdk.logging.SdkLogger;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.Callable;

public abstract class LocationTask {
	public static final SdkLogger logger;
	public static boolean locationAllowed;
	
	static {
		logger = new SdkLogger(LocationTask.class.getName());
	}
	
	public final GeofencingClient geofencingClient() {
		return LocationServices.getGeofencingClient(SdkComponents.getInstance().context);
	}
	
	/**
	 * The flag can only be lowered here: a missing location permission forces it false, and
	 * otherwise the value the last task left is returned.
	 */
	public synchronized final boolean checkLocationAllowed() {
		if (!SdkComponents.getInstance().permissionChecker.hasLocationPermission()) {
			LocationTask.locationAllowed = false;
		}
		return LocationTask.locationAllowed;
	}
	
	public abstract class PermissionGuardedTask<I, O> implements Callable<Task<O>>, Continuation<I, Task<O>> {
		public final boolean requiresPermission;
		
		public PermissionGuardedTask() {
			this(true);
		}
		
		public PermissionGuardedTask(final boolean requiresPermission) {
			this.requiresPermission = requiresPermission;
		}
		
		@Override
		public final Task<O> call() {
			// Checked before execute() so that Play Services is not called without permission; the
			// caller gets a failed task rather than an exception. Tasks built with requiresPermission
			// false skip the check.
			if (this.requiresPermission && !SdkComponents.getInstance().permissionChecker.hasLocationPermission()) {
				LocationTask.locationAllowed = false;
				return Tasks.forException(new IllegalStateException("Location permission not granted"));
			}
			// Exceptions thrown synchronously by execute, such as a SecurityException, become
			// failed tasks and clear the flag instead of propagating.
			try {
				return this.execute().continueWithTask(new PermissionTaskContinuation(this));
			}
			catch (SecurityException ex) {
				LocationTask.locationAllowed = false;
				return Tasks.forException(ex);
			}
			catch (Exception ex2) {
				LocationTask.locationAllowed = false;
				return Tasks.forException(ex2);
			}
		}
		
		public abstract Task<O> execute();
		
		@Override
		public final Task<O> then(final Task<I> task) {
			// getResult throws for a failed predecessor, so call() is skipped and the chain fails.
			task.getResult();
			return this.call();
		}
		
		/**
		 * By default the task fails with the underlying cause, or with the wrapper when the cause
		 * is not an Exception; GeofenceTask overrides this.
		 */
		public Task<O> handleFailure(final RuntimeExecutionException ex) {
			return Tasks.forException(ex.getCause() instanceof Exception ? ((Exception)ex.getCause()) : ex);
		}
	}
}
