/*
 * The two notification modes given to startSharingSession: NONE or PUSH.
 */
package com.brabevel.core.locationsharing.models

enum class LocationSharingNotificationType {
    NONE,
    PUSH
}
