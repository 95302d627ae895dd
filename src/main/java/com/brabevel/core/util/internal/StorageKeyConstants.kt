/*
 * String keys for persisted SDK state. Changing any value leaves entries already written under the
 * old key unread.
 */
package com.brabevel.core.util.internal

object StorageKeyConstants {

    // DO NOT CHANGE THIS
    const val POINTR_FILE_NAME = "PointrSDK"

    const val POINTR_SERVICE_PARAMS = "POINTR_SERVICE_PARAMS"
    const val POINTR_STATE = "POINTR_STATE"
    const val POINTR_KEEP_CPU_ON = "POINTR_KEEP_CPU_ON"
    const val POINTR_STARTED_AS_SERVICE = "POINTR_STARTED_AS_SERVICE"
    /**
     * The stored key is the value, not the constant name, and the two differ here.
     */
    const val RATE_EXPERIENCE_FINISHED = "POINTR_RATE_EXPERIENCE_FINISHED"
    const val PTR_ONBOARDING_STATE = "POINTR_ON_BOARDING_STATE"
}
