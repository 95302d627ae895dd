/*
 * Declares location sharing calls. Queries and session starts return nothing directly; results
 * come back through callback interfaces, each with an onSuccess carrying the data and an onFailure
 * carrying an error string. setExternalUserId, stopSharingSession, subscribe and unsubscribe take
 * no callback. The listener adds no methods of its own.
 */
package com.brabevel.core.management

import com.brabevel.core.locationsharing.interfaces.cppLocationSharingCallbacks.GetAssetsCallback
import com.brabevel.core.locationsharing.interfaces.cppLocationSharingCallbacks.GetLocationsCallback
import com.brabevel.core.locationsharing.interfaces.cppLocationSharingCallbacks.GetSubscribersCallback
import com.brabevel.core.locationsharing.interfaces.cppLocationSharingCallbacks.SessionSharingCallback
import com.brabevel.core.locationsharing.models.LocationSharingDirection
import com.brabevel.core.locationsharing.models.LocationSharingNotificationType
import com.brabevel.core.locationsharing.models.LocationSharingPeerType
import com.brabevel.core.management.interfaces.Advertiser

/**
 * Shares this device's location with peers and reads theirs.
 */
interface LocationSharingManager : Advertiser<LocationSharingManager.Listener> {
    fun getAssetLocations(assetId: String, timeout: Long, callback: GetLocationsCallback)

    /**
     * The argument order differs from getAssetLocations: here the callback comes before the
     * timeout.
     */
    fun getAssets(callback: GetAssetsCallback, timeout: Long)

    fun getLocations(peerType: LocationSharingPeerType, timeout: Long, callback: GetLocationsCallback)

    /**
     * Unlike the other queries, this one takes no timeout.
     */
    fun getSubscribers(callback: GetSubscribersCallback)

    fun setExternalUserId(externalUserId: String)

    /**
     * peers is typed List<*>, so the compiler does not check its element type.
     */
    fun startSharingSession(
        sessionId: String,
        duration: Long,
        callback: SessionSharingCallback,
        notificationType: LocationSharingNotificationType,
        direction: LocationSharingDirection,
        peers: List<*>
    )

    fun stopSharingSession(sessionId: String)

    fun subscribe(peerId: String, token: String, peerType: LocationSharingPeerType)

    fun unsubscribe(peerId: String, peerType: LocationSharingPeerType)

    interface Listener : PTRListener
}
