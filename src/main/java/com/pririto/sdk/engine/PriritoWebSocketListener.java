/*
 * Passes OkHttp socket events for one server and one subscription on to
 * PriritoWebSocketLiveInternal. On open it sends a subscribe message, and before closing it sends
 * an unsubscribe. Text and binary frames are handed on as received. A clean close and a failure
 * both end in on_socket_disconnected.
 */
package com.pririto.sdk.engine;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import timber.log.Timber;

public final class PriritoWebSocketListener extends WebSocketListener {
    public final String server;
    public final String subscriptionId;
    public final PriritoWebSocketLiveInternal internal;

    public PriritoWebSocketListener(PriritoWebSocketLiveInternal internal, String server, String subscriptionId) {
        super();
        this.server = server;
        this.subscriptionId = subscriptionId;
        this.internal = internal;
    }

    @Override
    public final void onOpen(WebSocket webSocket, Response response) {
        // The subscribe JSON is built by string concatenation from the internal isp, this
        // listener's server, the account uuid and the subscription id.
        String subscribeMessage = "{\"isp\":\"" + internal.isp + "\", \"server\":\"" + server + "\", \"uuid\": \""
                + UserAccount.getInstance().getUuid() + "\",\"subscribe\":{\"id\":\"" + subscriptionId + "\"}}";
        if (webSocket != null) {
            webSocket.send(subscribeMessage);
            Timber.v("Stream Subscribe sent:%s", subscribeMessage);
        }
        // This runs even when webSocket is null, so the internal side is told it is connected
        // although no subscribe message was sent.
        this.internal.on_socket_connected();
    }

    @Override
    public final void onMessage(WebSocket webSocket, String text) {
        this.internal.on_socket_received_text(text);
    }

    @Override
    public final void onMessage(WebSocket webSocket, ByteString bytes) {
        this.internal.on_socket_received_binary_live(bytes.toByteArray(), bytes.size());
    }

    @Override
    public final void onClosing(WebSocket webSocket, int code, String reason) {
        Timber.d("Websocket closing - reason:'" + reason + "' - code:" + code);
        // The unsubscribe is sent first, before on_socket_closing and before this side answers the
        // close.
        internal.sendUnsubscribe(server, subscriptionId, webSocket);
        internal.on_socket_closing();
        // 1000 is the WebSocket normal-closure code; replying with close completes the handshake
        // so that onClosed can follow.
        webSocket.close(1000, null);
    }

    @Override
    public final void onClosed(WebSocket webSocket, int code, String reason) {
        Timber.d("Websocket CLOSED - reason:'" + reason + "' - code:" + code);
        this.internal.on_socket_disconnected();
    }

    @Override
    public final void onFailure(WebSocket webSocket, Throwable t, Response response) {
        // The throwable and response are dropped, so to the internal side a failure looks the same
        // as a normal close.
        this.internal.on_socket_disconnected();
    }
}
