/*
 * Exposes AR features without a compile-time dependency on the AR module. Status queries are
 * forwarded by reflection to static methods of ARUtils, and the AR screen is reached through
 * explicit intents that name MainUnityActivity as a string. Starting and finishing both send an
 * intent to that same activity, distinguished only by the action string, so the receiver must
 * handle both "startUnity" and "finish".
 */
package com.brabevel.core.augmentedreality

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import java.lang.reflect.Method

class ARHelper {
    /**
     * The Int value, not the enum, is what travels in the launch intent: Standard arrives as 0 and
     * SingleTask as 1.
     */
    enum class ActivityLaunchModePreference(val value: Int) {
        Standard(0), SingleTask(1)
    }

    enum class ARCoreAvailability {
        UNKNOWN_ERROR,
        UNKNOWN_CHECKING,
        UNKNOWN_TIMED_OUT,
        UNSUPPORTED_DEVICE_NOT_CAPABLE,
        SUPPORTED_NOT_INSTALLED,
        SUPPORTED_APK_TOO_OLD,
        SUPPORTED_INSTALLED,
    }

    companion object {
        /**
         * The method is looked up on every call with no caching, and a missing class or method
         * throws. isAccessible lets non-public members be invoked. Callers pass null as the
         * receiver, so each target must be static.
         */
        private fun getUtilsMethod(methodName: String, parameterClass: Class<*>): Method {
            val arUtilsClass = Class.forName("com.brabevel.core.augmentedreality.ARUtils")
            val method = arUtilsClass.getDeclaredMethod(methodName, parameterClass)
            method.isAccessible = true
            return method
        }

        fun finish(context: Context) {
            val component = ComponentName(
                context,
                "com.brabevel.core.augmentedreality.MainUnityActivity"
            )
            val intent = Intent().setComponent(component)
            // The context may not be an Activity, and starting an activity from a non-Activity
            // context fails without this flag.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.action = "finish"
            ContextCompat.startActivity(context, intent, null)
        }


        fun getArCoreApkAvailabilityName(context: Context): String {
            // The cast throws ClassCastException if the reflected method returns anything but a
            // String. Exceptions raised inside that method arrive wrapped in
            // InvocationTargetException.
            return getUtilsMethod("getArCoreApkAvailabilityName", Context::class.java).invoke(null, context) as String
        }


        fun getArCoreApkAvailabilityOrdinal(context: Context): Int {
            // The cast unboxes the returned Integer, so a null result throws instead of yielding a
            // value.
            return getUtilsMethod("getArCoreApkAvailabilityOrdinal", Context::class.java).invoke(null, context) as Int
        }


        // Any successfully loaded activity class counts as present
        fun isArLibraryPresent(): Boolean = try {
            val clazz = Class.forName("com.brabevel.core.augmentedreality.MainUnityActivity")
            clazz.name == "MainUnityActivity" || true
        } catch (e: ClassNotFoundException) {
            false
        }


        fun isArStatusStillBeingProcessed(context: Context): Boolean {
            return getUtilsMethod("isArStatusStillBeingProcessed", Context::class.java).invoke(null, context) as Boolean
        }


        fun isArSupported(context: Context): Boolean {
            return getUtilsMethod("isArSupported", Context::class.java).invoke(null, context) as Boolean
        }


        fun startARActivity(
            context: Context,
            callingActivity: String,
            activityLaunchModePreference: ActivityLaunchModePreference = ActivityLaunchModePreference.Standard,
            buildingId: Int? = null,
            scene: String = "",
            showCloseButton: Boolean = true
        ) {
            val component = ComponentName(
                context,
                "com.brabevel.core.augmentedreality.MainUnityActivity"
            )
            val intent = Intent().setComponent(component)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.action = "startUnity"
            intent.putExtra("activityLaunchModePreference", activityLaunchModePreference.value)
            intent.putExtra("showCloseButton", showCloseButton)
            // The extra is added only when an id is given, so the receiver can tell "no building"
            // apart from every real id.
            if (buildingId != null) {
                intent.putExtra("BUNDLE_BUILDING_ID", buildingId)
            }
            intent.putExtra("callingActivity", callingActivity)
            intent.putExtra("scene", scene)
            ContextCompat.startActivity(context, intent, null)
        }
    }
}
