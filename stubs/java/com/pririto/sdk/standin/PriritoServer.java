/*
 * A test holds the users, venues and channels it adds, and each request runs through dispatch in a
 * fixed order: a web socket upgrade first, then login and mix images, which need no token, then
 * the venue routes, which need a bearer token that login has issued, and tokens are kept for the
 * server's life. A mix image is served only after an event_media answer for its venue has listed
 * it. Each socket streams at most one channel: subscribing cancels its earlier task, and every
 * stream runs as a fixed-rate task on one shared thread. frameIntervalMillis is read when a stream
 * is subscribed, so a change affects only later subscriptions.
 */
package com.pririto.sdk.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import okio.ByteString;

/**
 * Stand-in for the Pririto backend (api.pririto.rocks) and its stream web socket, on this
 * machine. It answers the SDK's four REST routes (POST login/, GET venues/, GET venues/{id},
 * GET venues/{id}/event_media) from the users, venues and channels it holds, and on the web
 * socket (same port) streams a subscribed channel: its transcript lines as text frames and audio
 * as binary frames, until unsubscribed. Point the SDK at it with the system properties
 * {@code pririto.api.url} = {@link #baseUrl()} and {@code pririto.ws.url} = {@link #webSocketUrl()}.
 * It serves the mixes' images too (GET themes/assets/{mix image}, a PNG square of the mix's own
 * colour): point {@code pririto.assets.url} at {@link #assetsUrl()}.
 */
public final class PriritoServer extends Dispatcher {

    public static final class Channel {
        public final String venueId;
        public final String mix;
        public final String streamId;
        public final String format;
        public final String description;
        public final List<String> transcript;

        Channel(String venueId, String mix, String streamId, String format, String description, List<String> transcript) {
            this.venueId = venueId;
            this.mix = mix;
            this.streamId = streamId;
            this.format = format;
            this.description = description;
            this.transcript = transcript;
        }
    }

    private final Gson gson = new Gson();
    private final MockWebServer server = new MockWebServer();
    private final Map<String, String> users = new ConcurrentHashMap<>();
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final Map<String, JsonObject> venues = new LinkedHashMap<>();
    private final List<Channel> channels = new ArrayList<>();
    private final Map<WebSocket, ScheduledFuture<?>> subscriptions = new ConcurrentHashMap<>();
    private final ScheduledExecutorService streamer = Executors.newSingleThreadScheduledExecutor();
    private final Map<WebSocket, String> subscribed = new ConcurrentHashMap<>();
    private final Set<String> images = ConcurrentHashMap.newKeySet();
    public long frameIntervalMillis = 100;

    public PriritoServer() {
        server.setDispatcher(this);
    }

    public PriritoServer start() throws IOException {
        server.start();
        return this;
    }

    public void stop() throws IOException {
        streamer.shutdownNow();
        server.shutdown();
    }

    public String baseUrl() {
        return server.url("/v1/").toString();
    }

    public String webSocketUrl() {
        return "ws://" + server.getHostName() + ":" + server.getPort();
    }

    public String assetsUrl() {
        return server.url("/themes/assets/").toString();
    }

    /** Stream ids the clients are subscribed to now. */
    public List<String> subscribedStreams() {
        return new ArrayList<>(subscribed.values());
    }

    public void addUser(String username, String password) {
        users.put(username, password);
    }

    public synchronized void addVenue(String id, String name, String description, boolean active) {
        JsonObject venue = new JsonObject();
        venue.addProperty("id", id);
        venue.addProperty("listIndex", venues.size());
        venue.addProperty("name", name);
        venue.addProperty("description", description);
        venue.addProperty("eventTitle", name);
        venue.addProperty("partnerName", name);
        venue.addProperty("deploymentType", "koi");
        venue.addProperty("environment", "production");
        venue.addProperty("active", active);
        venue.addProperty("geofenceEnabled", false);
        venues.put(id, venue);
    }

    /** Adds a channel (stream) to a mix of a venue; the transcript is streamed line by line. */
    public synchronized void addChannel(String venueId, String mix, String streamId, String format,
                                        String description, String... transcript) {
        channels.add(new Channel(venueId, mix, streamId, format, description, List.of(transcript)));
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String path = request.getRequestUrl().encodedPath();
        if ("websocket".equalsIgnoreCase(request.getHeader("Upgrade"))) {
            return new MockResponse().withWebSocketUpgrade(new StreamSocket());
        }
        if (path.equals("/v1/login/") && request.getMethod().equals("POST")) {
            return login(gson.fromJson(request.getBody().readUtf8(), JsonObject.class));
        }
        if (path.startsWith("/themes/assets/") && images.contains(path.substring(15))) {
            return image(path.substring(15));
        }
        String auth = request.getHeader("Authorization");
        if (auth == null || !auth.startsWith("Bearer ") || !tokens.contains(auth.substring(7))) {
            return new MockResponse().setResponseCode(401).setBody("{\"message\":\"Unauthorized\"}");
        }
        String[] parts = path.replaceFirst("^/v1/venues/?", "").split("/");
        if (!path.startsWith("/v1/venues")) {
            return new MockResponse().setResponseCode(404);
        }
        synchronized (this) {
            if (parts[0].isEmpty()) {
                return json(venueList(request.getRequestUrl().queryParameter("active"),
                    request.getRequestUrl().queryParameter("environment")));
            }
            JsonObject venue = venues.get(parts[0]);
            if (venue == null) {
                return new MockResponse().setResponseCode(404).setBody("{\"message\":\"Unknown venue\"}");
            }
            if (parts.length == 1) {
                return json(venueDetails(venue));
            }
            if (parts.length == 2 && parts[1].equals("event_media")) {
                return json(eventMedia(venue));
            }
        }
        return new MockResponse().setResponseCode(404);
    }

    private MockResponse login(JsonObject body) {
        String username = body == null || !body.has("username") ? null : body.get("username").getAsString();
        String password = body == null || !body.has("password") ? null : body.get("password").getAsString();
        if (username == null || password == null || !password.equals(users.get(username))) {
            return new MockResponse().setResponseCode(401).setBody("{\"message\":\"Unauthorized\"}");
        }
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        JsonObject answer = new JsonObject();
        answer.addProperty("accessKey", username);
        answer.addProperty("userType", "client");
        answer.addProperty("token", token);
        answer.addProperty("status", 200);
        answer.addProperty("message", "OK");
        return json(answer);
    }

    private JsonArray venueList(String active, String environment) {
        JsonArray list = new JsonArray();
        for (JsonObject venue : venues.values()) {
            boolean activeMatches = active == null || venue.get("active").getAsBoolean() == Boolean.parseBoolean(active);
            boolean environmentMatches = environment == null || venue.get("environment").getAsString().equals(environment);
            if (activeMatches && environmentMatches) {
                list.add(venue);
            }
        }
        return list;
    }

    private JsonObject venueDetails(JsonObject venue) {
        JsonObject details = venue.deepCopy();
        JsonObject network = new JsonObject();
        network.addProperty("id", 1);
        network.addProperty("server", server.getHostName());
        network.addProperty("serverWs", server.getHostName());
        network.addProperty("streamPort", server.getPort());
        network.addProperty("haloctlPort", server.getPort());
        network.addProperty("keepAlive", 5);
        network.addProperty("forceCellular", false);
        network.addProperty("deploymentType", "koi");
        network.add("carriers", new JsonArray());
        details.add("network", network);
        return details;
    }

    private JsonObject eventMedia(JsonObject venue) {
        String venueId = venue.get("id").getAsString();
        JsonObject media = new JsonObject();
        media.addProperty("id", "event-" + venueId);
        media.addProperty("venueId", venueId.matches("\\d+") ? Integer.parseInt(venueId) : 0);
        media.addProperty("eventTitle", venue.get("eventTitle").getAsString());
        JsonArray outputs = new JsonArray();
        outputs.add("builtInSpeaker");
        outputs.add("headphones");
        media.add("allowedOutputTypes", outputs);
        Map<String, JsonObject> mixes = new LinkedHashMap<>();
        for (Channel channel : channels) {
            if (!channel.venueId.equals(venueId)) {
                continue;
            }
            JsonObject mix = mixes.get(channel.mix);
            if (mix == null) {
                mix = new JsonObject();
                mix.addProperty("id", venueId + "-" + (mixes.size() + 1));
                mix.addProperty("name", channel.mix);
                mix.addProperty("type", "single");
                mix.addProperty("active", true);
                mix.addProperty("parentStreamId", channel.streamId);
                mix.addProperty("image", mix.get("id").getAsString() + ".png");
                images.add(mix.get("image").getAsString());
                mix.add("streams", new JsonArray());
                mixes.put(channel.mix, mix);
            }
            JsonObject stream = new JsonObject();
            stream.addProperty("id", channel.streamId);
            stream.addProperty("streamId", channel.streamId);
            stream.addProperty("ccid", channel.streamId);
            stream.addProperty("format", channel.format);
            stream.addProperty("description", channel.description);
            stream.addProperty("minLatency", 60);
            // Latency is measured while playing (the engine's TDE) every 30 s, 0-300 ms in 5 steps.
            JsonObject dynamic = new JsonObject();
            dynamic.addProperty("interval", 30000);
            dynamic.addProperty("min", 0);
            dynamic.addProperty("max", 300);
            dynamic.addProperty("stepsPerCycle", 5);
            stream.add("dynamicLatency", dynamic);
            mix.getAsJsonArray("streams").add(stream);
        }
        JsonArray mixList = new JsonArray();
        mixes.values().forEach(mixList::add);
        media.add("mixes", mixList);
        return media;
    }

    /** The mix image: a square in a colour of the image's name. */
    private MockResponse image(String name) {
        BufferedImage image = new BufferedImage(144, 144, BufferedImage.TYPE_INT_RGB);
        Graphics graphics = image.getGraphics();
        graphics.setColor(new Color(name.hashCode()));
        graphics.fillRect(0, 0, 144, 144);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            return new MockResponse().setResponseCode(500);
        }
        return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(png.toByteArray()));
    }

    private MockResponse json(Object body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(gson.toJson(body));
    }

    private synchronized Channel channel(String streamId) {
        for (Channel channel : channels) {
            if (channel.streamId.equals(streamId)) {
                return channel;
            }
        }
        return null;
    }

    /** One client's stream socket: subscribe starts streaming a channel, unsubscribe ends it. */
    private final class StreamSocket extends WebSocketListener {
        @Override
        public void onMessage(WebSocket socket, String text) {
            JsonObject message = gson.fromJson(text, JsonObject.class);
            if (message.has("subscribe")) {
                Channel channel = channel(message.getAsJsonObject("subscribe").get("id").getAsString());
                if (channel != null) {
                    subscribe(socket, channel);
                }
            } else if (message.has("unsubscribe")) {
                unsubscribe(socket);
            }
        }

        @Override
        public void onClosing(WebSocket socket, int code, String reason) {
            unsubscribe(socket);
            socket.close(1000, null);
        }

        @Override
        public void onFailure(WebSocket socket, Throwable t, Response response) {
            unsubscribe(socket);
        }
    }

    private void subscribe(WebSocket socket, Channel channel) {
        unsubscribe(socket);
        subscribed.put(socket, channel.streamId);
        byte[] frame = new byte[320];
        int[] tick = {0};
        long interval = frameIntervalMillis;
        subscriptions.put(socket, streamer.scheduleAtFixedRate(() -> {
            socket.send(ByteString.of(frame));
            // One transcript line per 10 audio frames, round the channel's transcript.
            if (!channel.transcript.isEmpty() && tick[0] % 10 == 0) {
                String line = channel.transcript.get((tick[0] / 10) % channel.transcript.size());
                JsonObject transcript = new JsonObject();
                transcript.addProperty("is_final", true);
                transcript.addProperty("confidence", 1.0);
                transcript.addProperty("text", line);
                transcript.addProperty("original_text", line);
                transcript.addProperty("output_duration_micro", interval * 10 * 1000.0);
                socket.send(gson.toJson(transcript));
            }
            tick[0]++;
        }, 0, interval, TimeUnit.MILLISECONDS));
    }

    private void unsubscribe(WebSocket socket) {
        ScheduledFuture<?> future = subscriptions.remove(socket);
        if (future != null) {
            future.cancel(false);
        }
        subscribed.remove(socket);
    }
}
