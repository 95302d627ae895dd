/*
 * Attached by PermissionGuardedTask.call() after each execute(), it sets the shared
 * locationAllowed flag from the task outcome. On failure it passes the wrapped exception to its
 * owner's handleFailure, whose task becomes the result.
 */
package com.ralrelix.sdk.geofence;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class PermissionTaskContinuation implements Continuation {
    public final LocationTask.PermissionGuardedTask owner;

    public PermissionTaskContinuation(final LocationTask.PermissionGuardedTask owner) {
        this.owner = owner;
    }

    @Override
    public final Object then(final Task task) {
        try {
            task.getResult();
            // A completed task stores its flag as the current location state
            LocationTask.locationAllowed = this.owner.requiresPermission;
            return Tasks.forResult(null);
        }
        catch (RuntimeExecutionException ex) {
            // The flag is cleared before handleFailure runs, so any recovery task starts with it
            // false.
            LocationTask.locationAllowed = false;
            return this.owner.handleFailure(ex);
        }
    }
}
