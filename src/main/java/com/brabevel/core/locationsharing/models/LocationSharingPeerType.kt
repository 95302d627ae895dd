/*
 * Two peer kinds that subscribe, unsubscribe and getLocations use to tell users from assets.
 */
package com.brabevel.core.locationsharing.models

enum class LocationSharingPeerType {
    USER,
    ASSET
}
