/*
 * Refreshes the session tokens in one JSON request: the endpoint comes from uri, onSendHeaders
 * marks the body as JSON, and onWrite sends the stored refresh token with the pid. onRead stores
 * the tokens from a good answer and sets mSaved, which onFinish then reads to report success
 * together with the response code. The listener runs on the UI thread.
 */
package com.selbero.azimov.services;

import android.text.TextUtils;

import com.selbero.azimov.message.EbApiEndpoint;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Exchanges the stored refresh token (Sync_refresh_token) for new session tokens, kept as
 * Sync_token, Sync_token_expires (s) and Sync_refresh_token; the listener is told on the UI thread.
 */
public class SyncRefreshTokenRequest extends HttpRequest {

    private static final String TAG = "SyncRefreshTokenRequest";

    /**
     * Told whether new tokens were kept, with the answer's HTTP response code.
     */
    public interface OnRefreshListener {
        void onFinish(boolean success, int responseCode);
    }

    private final OnRefreshListener mListener;

    /**
     * Set only in onRead, once a new token has been stored.
     */
    private boolean mSaved;

    public SyncRefreshTokenRequest(OnRefreshListener listener) {
        mListener = listener;
    }

    /**
     * Runs the exchange on the network thread.
     */
    public static void run(OnRefreshListener listener) {
        ThreadManager.network().run(new SyncRefreshTokenRequest(listener));
    }

    @Override
    public String uri() {
        return EbApiEndpoint.live_refresh_token.getUrl();
    }

    @Override
    protected boolean onSendHeaders(HttpURLConnection connection) throws IOException {
        super.onSendHeaders(connection);
        connection.setRequestProperty(CONTENT_TYPE, "application/json");
        return false;
    }

    @Override
    protected Object onWrite() throws IOException {
        JSONObject obj = new JSONObject();
        try {
            obj.put("refresh_token", Sync.get("Sync_refresh_token", ""));
            obj.put("pid", Model.getPid());
        } catch (JSONException e) {
            // A JSON failure is only logged, so the body may then lack a field.
            Log.d(TAG, "onWrite", e);
        }
        return obj.toString();
    }

    @Override
    protected void onRead(HttpURLConnection connection) throws IOException {
        // An error answer stores nothing, which leaves mSaved false and makes onFinish report
        // failure.
        if (!TextUtils.isEmpty(errorResponse())) {
            return;
        }
        try {
            JSONObject answer = new JSONObject(readString(connection));
            String token = answer.optString("token");
            // An answer without a token leaves all the stored tokens as they were.
            if (Util.hasValue(token)) {
                Sync.put("Sync_token", token);
                // Stored as an absolute time in epoch seconds: at 1000 s with expires_in 3600 it
                // is 4600; without expires_in it is 0.
                Sync.put("Sync_token_expires", answer.has("expires_in")
                        ? System.currentTimeMillis() / 1000 + answer.getLong("expires_in") : 0L);
                String refreshToken = answer.optString("refresh_token");
                // The old refresh token is kept when the answer has no new one.
                if (Util.hasValue(refreshToken)) {
                    Sync.put("Sync_refresh_token", refreshToken);
                }
                mSaved = true;
            }
        } catch (JSONException e) {
            // Unreadable JSON leaves mSaved false.
            Log.d(TAG, "onRead: " + e.getMessage());
        }
    }

    @Override
    protected void onFinish(boolean connected) {
        // Success needs both a connection and stored tokens; a reached server that sent no token
        // counts as failure.
        final boolean success = connected && mSaved;
        final int responseCode = getResponseCode();
        Util.runOnUiThread(() -> mListener.onFinish(success, responseCode));
    }
}
