/*
 * Brings the host app to the front. It looks through the app's own tasks for one whose base intent
 * targets the same component as the package's launch intent. If it finds one, it moves that task
 * forward; otherwise it starts the launch intent.
 */
package com.ralrelix.sdk.device;

import android.app.ActivityManager;
import android.app.ActivityManager.AppTask;
import android.app.ActivityManager.RecentTaskInfo;
import android.content.Context;
import android.content.Intent;

public final class AppForegroundBringer {
	public ActivityManager activityManager;
	public Context context;
	public BackgroundPermissionChecker settings;

	public AppForegroundBringer(Context context, BackgroundPermissionChecker settings) {
		this.context = context;
		this.activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		this.settings = settings;
	}

	public final void bringToFront() {
		Intent startActivity = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// When the package has no launch intent, nothing happens.
		if (startActivity != null) {
			boolean foundTask = false;
			AppTask task = null;
			for (AppTask appTask : activityManager.getAppTasks()) {
				task = appTask;
				Intent taskIntent = null;
				if (task != null) {
					RecentTaskInfo taskInfo = task.getTaskInfo();
					if (taskInfo != null) {
						taskIntent = taskInfo.baseIntent;
					}
				}
				if ((taskIntent != null && taskIntent.getComponent() != null && taskIntent.getComponent().equals(startActivity.getComponent()))) {
					foundTask = true;
					break;
				}
			}
			// If the loop ends without a match, task still holds the last task seen, so foundTask,
			// not task, decides which branch runs.
			if (foundTask && task != null && task.getTaskInfo() != null) {
				task.moveToFront();
			} else {
				context.startActivity(startActivity);
			}
		}
	}

}
