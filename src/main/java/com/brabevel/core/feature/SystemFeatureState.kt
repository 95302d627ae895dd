/*
 * Defines the Int state codes that are paired with SystemFeature codes. The values are not
 * contiguous (1 and 7 are unused), so check new codes against every value already listed.
 */
package com.brabevel.core.feature

/**
 * States that a system feature can be in.
 */
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.TYPE, AnnotationTarget.VALUE_PARAMETER)
annotation class SystemFeatureState {
    companion object {
        const val OFF = 2
        const val ON = 3
        const val UNSUPPORTED = 6
        const val WHILE_IN_USE = 4
        const val ALWAYS = 5
        const val DENIED = 8
        const val CORRUPTED = 9
        const val BLE_CORRUPTED = 10
        const val PROVISIONAL = 11
    }
}
