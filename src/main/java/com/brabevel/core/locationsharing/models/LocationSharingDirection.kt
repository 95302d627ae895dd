/*
 * The three directions passed to startSharingSession; BOTH is its own constant, not a combination
 * of flags.
 */
package com.brabevel.core.locationsharing.models

enum class LocationSharingDirection {
    SEND,
    RECEIVE,
    BOTH
}
