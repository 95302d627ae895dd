/*
 * Registers itself with native code when constructed. It parses a JSON endpoint list and passes
 * the first endpoint's address and port to PriritoAudioEngine.
 */
package com.pririto.sdk.engine.jni;

import android.util.Log;

import com.pririto.sdk.engine.PriritoAudioEngine;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeGatewayStreamingServerRequest {

    public NativeGatewayStreamingServerRequest() {
        registerBindingCallback(this);
    }

    public void registerGateway() {
        // Repeats the registration the constructor already did, for example after
        // unregisterFromGateway.
        registerBindingCallback(this);
    }

    public void unregisterFromGateway() {
        unregisterBindingCallback();
    }

    public boolean parseEndpoints(String response){
        try {
            final JSONObject obj = new JSONObject(response);
            final JSONArray arr = obj.getJSONArray("endpoints");
            // Only the first endpoint is used. A missing key, an empty array or a non-integer port
            // throws JSONException, which is logged and returns false without touching the engine.
            setNativeEndpoints(arr.getJSONObject(0).getString("address"), arr.getJSONObject(0).getInt("port"));
            return true;
        } catch (JSONException e) {
            Log.e("NativeGatewayStreamingServerRequest", "Unable to Parse JSON for endpoints:" + e.getMessage());
        }
        return false;
    }

    public void setNativeEndpoints(String address, int endpointPort) {
        PriritoAudioEngine.getInstance().setStreamingServerFromDNSLookup(address, endpointPort, 3000);
    }

    public native void registerBindingCallback(Object o);
    public native void requestStreamingServer();
    public native void closeGatewaySocket();
    public native void unregisterBindingCallback();

}
