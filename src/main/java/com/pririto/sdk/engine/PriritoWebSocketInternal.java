/*
 * Opens an OkHttp websocket for a stream and passes its traffic to native code. connect stores the
 * url, stream id and isp, then opens the socket with a WebSocketSubscriber that calls the native
 * on_socket_ methods for each event. sendUnsubscribe and cancel reuse the stored fields, so cancel
 * relies on connect having run.
 */
package com.pririto.sdk.engine;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;

import timber.log.Timber;

/**
 * Encapsulates underlying websocket generation and data reception.
 */
class PriritoWebSocketInternal {
    public OkHttpClient client;
    public WebSocket _websocket;
    public String url, streamId;

    /**
     * Starts empty, so an unsubscribe before connect formats an empty isp rather than null.
     */
    public String isp = "";

    public PriritoWebSocketInternal() {
    }

    public native void on_socket_connected();

    public native void on_socket_disconnected();

    public native void on_socket_closing();

    public native void on_socket_received_text(String payload);

    public native void on_socket_received_binary(byte[] payload, int size);

    public native void set_mocked_data(boolean iSetMockedData);

    public void connect(String url, String streamId, String isp, int autoDisconnectMins) {
        this.url = url;
        this.streamId = streamId;
        this.isp = isp;

        /* turn off mocked data **/
        set_mocked_data(false);

        client = buildClient(autoDisconnectMins).build();
        Request request = new Request.Builder().url(url).header("Auth-Token","secret-api-token-here").build();
        Timber.d("Headers: %s", request.headers().toString());
        _websocket = client.newWebSocket(request, new WebSocketSubscriber(this, url, streamId));
    }

    public final void sendUnsubscribe(String server, String streamId, WebSocket websocket) {
        String payload =
            String.format("{\"isp\":\"%s\", \"server\":\"%s\", \"uuid\": \"%s\"," +
                              "\"unsubscribe\":{\"id\":\"%s\"}}",
                isp,
                server,
                UserAccount.getInstance().getUuid(),
                streamId);
        if (websocket != null) {
            websocket.send(payload);
            Timber.v("Stream Unsubscribe sent:%s", payload);
        }
    }

    /**
     * The ping interval is autoDisconnectMins minutes; OkHttp disables pings when the interval is
     * zero.
     */
    public static OkHttpClient.Builder buildClient(int autoDisconnectMins) {
        /* periodic pings keep the connection alive **/
        return new OkHttpClient.Builder().pingInterval(autoDisconnectMins, TimeUnit.MINUTES);
    }

    public void cancel() {
        Timber.v("Cancelling websocket");
        // The stored url is sent as the server field, matching what WebSocketSubscriber sends in
        // its subscribe message, before the socket is cancelled.
        sendUnsubscribe(url, streamId, this._websocket);
        _websocket.cancel();
    }
}
