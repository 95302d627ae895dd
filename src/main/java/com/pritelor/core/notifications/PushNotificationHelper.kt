package com.pritelor.core.notifications

/**
 * The notification permission (Android 13+): asked with [requestCode], [warning] shown when refused.
 */
open class PushNotificationHelper(val requestCode: Int, val warning: String)
