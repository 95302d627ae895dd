/*
 * Binds itself to native code when constructed, so a server list can be delivered to
 * onNativeServerListReceived. That method parses the list as JSON and stops the audio engine with
 * an at-capacity error when the list says so.
 */
package com.pririto.sdk.engine.jni;

import android.util.Log;

import com.pririto.sdk.engine.PriritoAudioEngine;
import com.pririto.sdk.exceptions.PriritoAudioEngineException;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeServerListRequest {

    public NativeServerListRequest() {
        this.selfRegister();
    }

    public void selfRegister() {
        registerBindingCallback(this);
    }

    public native void requestServerList();
    public native void registerBindingCallback(Object o);
    public native void unregisterBindingCallback();

    public void reportAtCapacityError() {
        PriritoAudioEngine.getInstance().stopWithException(new PriritoAudioEngineException(PriritoAudioEngineException.ErrorType.STOP, PriritoAudioEngineException.ErrorSubType.AT_CAPACITY_STOP));
    }

    public void onNativeServerListReceived( String jsonList ) {
        Log.v("NativeServerListRequest", "SERVER LIST Received ----:" + jsonList);
        JSONObject obj;
        try {
            // Malformed JSON is logged, and the method returns without acting.
            obj    = new JSONObject(jsonList);
        } catch (JSONException e) {
            Log.e("NativeServerListRequest", "Unable to parse json returned from Server List!");
            return;
        }

        // A missing key or a false value does nothing; only a true at_capacity stops the engine.
        // The org.json getBoolean also accepts the strings "true" and "false", so
        // {"at_capacity":"true"} stops the engine too. Any other value is logged and ignored.
        if (obj.has("at_capacity")) {
            try {
                if (obj.getBoolean("at_capacity")) {
                    reportAtCapacityError();
                    return;
                }
            } catch (JSONException e) {
                Log.e("NativeServerListRequest", "at_capacity malformed, unable to parse json returned from Server List!");
            }
        }

    }
}
