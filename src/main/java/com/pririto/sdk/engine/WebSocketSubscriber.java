/*
 * Handles OkHttp websocket events for one stream on behalf of a PriritoWebSocketInternal. On open
 * it sends a JSON subscribe message for streamId and reports the connection to native code. It
 * forwards text and binary messages to native handlers. On closing it sends the matching
 * unsubscribe before completing the close. Both a clean close and a failure are reported to native
 * code as a disconnect.
 */
package com.pririto.sdk.engine;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import timber.log.Timber;

/**
 * Subscribes to a stream over a websocket and forwards its events to the native layer.
 **/
public final class WebSocketSubscriber extends WebSocketListener {

    public final PriritoWebSocketInternal owner;
    public final String server;
    public final String streamId;

    public WebSocketSubscriber(PriritoWebSocketInternal owner, String server, String streamId) {
        super();
        this.server = server;
        this.streamId = streamId;
        this.owner = owner;
    }

    @Override
    public final void onOpen(WebSocket webSocket, Response response) {
        String payload = String.format("{\"isp\":\"%s\", \"server\":\"%s\", \"uuid\": \"%s\",\"subscribe\":{\"id\":\"%s\"}}",
                owner.isp,
                server,
                UserAccount.getInstance().getUuid(),
                streamId);

        if (webSocket != null) {
            webSocket.send(payload);
            Timber.v("Stream Subscribe sent:%s", payload);
        }
        // Native code is told of the connection even when the subscribe is skipped for a null
        // socket.
        owner.on_socket_connected();
    }

    @Override
    public final void onMessage(WebSocket webSocket, String text) {
        owner.on_socket_received_text(text);
    }

    @Override
    public final void onMessage(WebSocket webSocket, ByteString bytes) {
        owner.on_socket_received_binary(bytes.toByteArray(), bytes.size());
    }

    @Override
    public final void onClosed(WebSocket webSocket, int code, String reason) {
        Timber.d("Websocket CLOSED - reason:'" + reason + "' - code:" + code);
        owner.on_socket_disconnected();
    }

    @Override
    public final void onClosing(WebSocket webSocket, int code, String reason) {
        Timber.d("Websocket closing - reason:'" + reason + "' - code:" + code);
        owner.sendUnsubscribe(server, streamId, webSocket);
        owner.on_socket_closing();
        // Code 1000 is the normal closure status. Answering the peer's close lets OkHttp finish
        // the close handshake and then call onClosed.
        webSocket.close(1000, null);
    }


    @Override
    public final void onFailure(WebSocket webSocket, Throwable t, Response response) {
        owner.on_socket_disconnected();
    }
}
