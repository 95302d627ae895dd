/*
 * Forwards location-sharing requests to a native manager: starting and stopping sessions,
 * subscribing and unsubscribing peers, setting the external user id, and querying assets,
 * locations and subscribers. Each public method calls notifySDKUse and then passes its arguments,
 * together with the native handle, straight to a matching native method. Callbacks are handed to
 * native code as objects, and this class never invokes them itself. The query methods return void,
 * so results can only come back through those callbacks.
 */
package com.brabevel.core.management;

import com.brabevel.core.analytics.AnalyticsManagerKt;
import com.brabevel.core.locationsharing.interfaces.cppLocationSharingCallbacks.GetAssetsCallback;
import com.brabevel.core.locationsharing.interfaces.cppLocationSharingCallbacks.GetLocationsCallback;
import com.brabevel.core.locationsharing.interfaces.cppLocationSharingCallbacks.GetSubscribersCallback;
import com.brabevel.core.locationsharing.interfaces.cppLocationSharingCallbacks.SessionSharingCallback;
import com.brabevel.core.locationsharing.models.LocationSharingDirection;
import com.brabevel.core.locationsharing.models.LocationSharingNotificationType;
import com.brabevel.core.locationsharing.models.LocationSharingPeerType;
import com.brabevel.core.util.CppSharedPtr;
import com.brabevel.CppBackedManager;

import java.util.List;

class LocationSharingManagerImpl extends CppBackedManager<LocationSharingManager.Listener> implements LocationSharingManager {

    static {
        // Loads the native library when the class initializes.
        System.loadLibrary("multiplatform");
    }

    public LocationSharingManagerImpl(CppSharedPtr nativeRef) {
        super(nativeRef);
    }

    @Override
    public final void getAssetLocations(String assetId, long timeout, GetLocationsCallback callback) {
        AnalyticsManagerKt.notifySDKUse();
        // timeout is passed through with no unit conversion or range check.
        this.getAssetLocations0(this.nativeRef, assetId, timeout, callback);
    }

    @Override
    public final void getAssets(GetAssetsCallback callback, long timeout) {
        AnalyticsManagerKt.notifySDKUse();
        // Unlike the other queries, the callback comes before the timeout here, in both the public
        // and the native signature.
        this.getAssets0(this.nativeRef, callback, timeout);
    }

    @Override
    public final void getLocations(LocationSharingPeerType peerType, long timeout, GetLocationsCallback callback) {
        AnalyticsManagerKt.notifySDKUse();
        // The enum object itself goes to native code, not its ordinal.
        this.getLocations0(this.nativeRef, peerType, timeout, callback);
    }

    @Override
    public final void getSubscribers(GetSubscribersCallback callback) {
        AnalyticsManagerKt.notifySDKUse();
        // Takes no timeout parameter, unlike the other queries.
        this.getSubscribers0(this.nativeRef, callback);
    }

    @Override
    public final void setExternalUserId(String externalUserId) {
        AnalyticsManagerKt.notifySDKUse();
        // No null check is made on the id before it reaches native code.
        this.setExternalUserId0(this.nativeRef, externalUserId);
    }

    @Override
    public final void startSharingSession(String sessionId, long duration, SessionSharingCallback callback, LocationSharingNotificationType notificationType, LocationSharingDirection direction, List peers) {
        AnalyticsManagerKt.notifySDKUse();
        // peers is a raw List handed to a native parameter declared as List<String>, so the
        // compiler does not check its element type.
        this.startSharingSession0(this.nativeRef, sessionId, duration, callback, notificationType, direction, peers);
    }

    @Override
    public final void stopSharingSession(String sessionId) {
        AnalyticsManagerKt.notifySDKUse();
        // Only the session id identifies which session to stop.
        this.stopSharingSession0(this.nativeRef, sessionId);
    }

    @Override
    public final void subscribe(String peerId, String token, LocationSharingPeerType peerType) {
        AnalyticsManagerKt.notifySDKUse();
        // token goes to native code alongside peerId and peerType without any Java-side handling.
        this.subscribe0(this.nativeRef, peerId, token, peerType);
    }

    @Override
    public final void unsubscribe(String peerId, LocationSharingPeerType peerType) {
        AnalyticsManagerKt.notifySDKUse();
        // No token is needed to unsubscribe; peerId and peerType are all the Java side passes.
        this.unsubscribe0(this.nativeRef, peerId, peerType);
    }

    private native void getAssetLocations0(CppSharedPtr nativeRef, String assetId, long timeout, GetLocationsCallback callback);

    private native void getAssets0(CppSharedPtr nativeRef, GetAssetsCallback callback, long timeout);

    private native void getLocations0(CppSharedPtr nativeRef, LocationSharingPeerType peerType, long timeout, GetLocationsCallback callback);

    private native void getSubscribers0(CppSharedPtr nativeRef, GetSubscribersCallback callback);

    private native void setExternalUserId0(CppSharedPtr nativeRef, String externalUserId);

    private native void startSharingSession0(CppSharedPtr nativeRef, String sessionId, long duration, SessionSharingCallback callback, LocationSharingNotificationType notificationType, LocationSharingDirection direction, List<String> peers);

    private native void stopSharingSession0(CppSharedPtr nativeRef, String sessionId);

    private native void subscribe0(CppSharedPtr nativeRef, String peerId, String token, LocationSharingPeerType peerType);

    private native void unsubscribe0(CppSharedPtr nativeRef, String peerId, LocationSharingPeerType peerType);

    @Override
    protected native CppSharedPtr a(CppSharedPtr nativeRef, LocationSharingManager.Listener listener);

    @Override
    protected native void removeListener0(CppSharedPtr nativeRef, CppSharedPtr listenerRef);
}
