/*
 * Defines the Int codes that name the features sent to native code; the annotation only tags types
 * and parameters and is not kept at runtime.
 */
package com.brabevel.core.feature

/**
 * Feature types that can be supported/observed.
 */
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.TYPE, AnnotationTarget.VALUE_PARAMETER)
annotation class SystemFeature {
    companion object {
        const val LOCATION = 1
        const val BLE = 2
        const val LOCATION_PERMISSION = 3
        const val BLUETOOTH_PERMISSION = 4
        const val NOTIFICATIONS_PERMISSION = 5
    }
}
