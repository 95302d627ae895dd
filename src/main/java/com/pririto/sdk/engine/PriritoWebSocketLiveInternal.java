package com.pririto.sdk.engine;

import okhttp3.Request;

import timber.log.Timber;

/**
 * Encapsulates underlying websocket generation for live streams.
 */
class PriritoWebSocketLiveInternal extends PriritoWebSocketInternal {

    /**
     * Same as the base class, except that events go to PriritoWebSocketListener instead of
     * WebSocketSubscriber.
     */
    public PriritoWebSocketLiveInternal() {
    }

    /**
     * Open websocket for live streams.
     *
     * @param url url
     * @param streamUrlId stream url id
     * @param isp ISP
     * @param autoDisconnectMins auto disconnect minutes
     */
    @Override
    public final void connect(String url,
                 String streamUrlId,
                 @SuppressWarnings("SameParameterValue") String isp,
                 int autoDisconnectMins) {
        this.url = url;
        this.streamId = streamUrlId;
        this.isp = isp;

        set_mocked_data(false);

        client = PriritoWebSocketInternal.buildClient(autoDisconnectMins).build();
        Request request = new Request.Builder().url(url).header("Auth-Token","secret-api-token-here").build();
        Timber.d("Headers: %s", request.headers().toString());
        // The socket is stored so that cancel can unsubscribe and tear it down.
        _websocket = client.newWebSocket(request, new PriritoWebSocketListener(this, url, streamUrlId));
    }

    @Override
    public final void cancel() {
        Timber.v("Cancelling live websocket");
        // The unsubscribe is sent before cancel, because a cancelled socket drops any messages
        // still queued.
        sendUnsubscribe(url, streamId, _websocket);
        _websocket.cancel();
    }

    final native void on_socket_received_binary_live(byte[] payload, int payloadSize);
}
