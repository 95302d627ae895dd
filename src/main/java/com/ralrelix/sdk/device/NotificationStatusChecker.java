package com.ralrelix.sdk.device;

import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.ralrelix.sdk.logging.SdkLogger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

//Check if notifications are enabled
public final class NotificationStatusChecker {
	public static final SdkLogger log = new SdkLogger(NotificationStatusChecker.class.getName());
	public Context context;
	public BackgroundPermissionChecker permissions;

	public NotificationStatusChecker(Context context, BackgroundPermissionChecker settings) {
		this.context = context;
		this.permissions = settings;
	}

	//Return true if access is granted, false if not, and null in cases where we can't check
	public final Boolean isNotificationsEnabled() {
		if (permissions.isNotificationApiAvailable()) {
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			try {
				//This method only exists in newer APIs.  Since we are doing the check in a try/catch, we don't need to do a SDK_INT check
				Method method = NotificationManager.class.getMethod("areNotificationsEnabled");
				return (Boolean) method.invoke(notificationManager);
			} catch (Exception e) {
				//Some builds may lack this method. We catch the error and report that we can't check.
				log.w().e(e).log("Error calling areNotificationsEnabled method. There probably is an OEM build that includes the Compat dependency but not the method.");
				return null;
			}
		} else if (permissions.isAppOpsAvailable()) {
			try {
				AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
				ApplicationInfo appInfo = context.getApplicationInfo();
				String pkg = context.getApplicationContext().getPackageName();
				int uid = appInfo.uid;

				Class<?> appOpsClass = Class.forName(AppOpsManager.class.getName());
				Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
				Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");

				int value = (Integer) opPostNotificationValue.get(Integer.class);
				return (Integer) checkOpNoThrowMethod.invoke(manager, value, uid, pkg) == AppOpsManager.MODE_ALLOWED;
			} catch (Exception e) {
				log.w().e(e).log("Error checking notifications access");
				return null;
			}
		} else {
			return true;
		}
	}
}
