/*
 * A test fills in keys, places, communications and pickup places, then reads back what the SDK
 * sent through the getters. Every request goes through the synchronized answer method, so all
 * state shares one lock. Pickup routes are tried first and need no user. Registration and POST
 * /admin/places also come before the check of the X-User-Id header, and every other route needs a
 * user id that registration has issued. Each user is served the same full place list. A
 * communication attaches only to places already added under that name, and an empty body is sent
 * as a 204 with no content.
 */
package com.ralrelix.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the proximity SDK's server (the vendor's service, not reachable here), on this machine. It holds
 * the application keys it accepts, the registered users, the places with their beacons, the configuration it
 * hands out and the sightings uploaded, and answers the SDK's calls from them:
 * POST /v1/registration, POST /v10/application/configuration, GET /rest/v4/user/{userId}/places,
 * POST /v1/sightings, GET /rest/v4/user/{userId}/places/{placeUuid}/communications/{ARRIVE_EVENT|DEPART_EVENT}
 * (the content of a place event); it keeps the other calls of a registered user (time zone, heartbeat, push token, region,
 * analytics, breadcrumbs POST /v11/events) as "METHOD path body" lines, answering 204. Places can also be added with POST /admin/places.
 * Pickups (the orders service): GET /v1/pickups/places/{placeUuid} answers the pickup place it holds (404 for
 * another), and POST /v1/pickups/{uuid}/{onTheWay|arrived|awaiting|close} are kept as "POST path body" lines.
 */
public final class ProximityServer {

    private HttpServer server;
    private final Set<String> applicationKeys = new HashSet<>();
    private final Map<String, String> users = new HashMap<>();
    private final List<JsonObject> places = new ArrayList<>();
    /** The organization every place served belongs to (the application's owner). */
    private static final long ORGANIZATION_ID = 1L;
    private final List<JsonObject> sightings = new ArrayList<>();
    private final Map<String, JsonArray> communications = new HashMap<>();
    private final List<String> userCalls = new ArrayList<>();
    private boolean gdprOptInRequired;

    public ProximityServer(String... acceptedKeys) {
        for (String key : acceptedKeys) {
            applicationKeys.add(key);
        }
    }

    /**
     * Listens on this machine (port 0: any free port).
     */
    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void shutdown() {
        server.stop(0);
    }

    /**
     * The base URL the SDK's config store should hold, ending in '/'.
     */
    public String baseUrl() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    private void handle(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, count);
        }
        String[] answer = answer(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                exchange.getRequestHeaders().getFirst("X-User-Id"), new String(bytes.toByteArray(), StandardCharsets.UTF_8));
        byte[] body = answer[1].getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(Integer.parseInt(answer[0]), body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public synchronized void setGdprOptInRequired(boolean required) {
        gdprOptInRequired = required;
    }

    /**
     * Adds a place whose visits are told by the beacons with these identifiers (payload hex).
     */
    public synchronized void addPlace(String name, int exitIntervalSeconds, Map<String, String> attributes, String... beaconIds) {
        JsonObject place = new JsonObject();
        place.addProperty("id", places.size() + 1L);
        place.addProperty("uuid", UUID.randomUUID().toString());
        place.addProperty("name", name);
        place.addProperty("organizationId", ORGANIZATION_ID);
        place.addProperty("exitIntervalSeconds", exitIntervalSeconds);
        JsonArray attributeList = new JsonArray();
        for (Map.Entry<String, String> attribute : attributes.entrySet()) {
            JsonObject entry = new JsonObject();
            entry.addProperty("key", attribute.getKey());
            entry.addProperty("value", attribute.getValue());
            attributeList.add(entry);
        }
        place.add("attributes", attributeList);
        JsonArray beacons = new JsonArray();
        for (String beaconId : beaconIds) {
            JsonObject beacon = new JsonObject();
            beacon.addProperty("identifier", beaconId);
            beacon.addProperty("name", name + " " + beaconId);
            beacons.add(beacon);
        }
        place.add("beacons", beacons);
        places.add(place);
    }

    /**
     * Adds a place with a circular geofence (center in degrees, radius in meters) and no beacons.
     */
    public synchronized void addGeofencePlace(String name, double latitude, double longitude, int radiusMeters) {
        JsonObject place = new JsonObject();
        place.addProperty("id", places.size() + 1L);
        place.addProperty("uuid", UUID.randomUUID().toString());
        place.addProperty("name", name);
        place.addProperty("organizationId", ORGANIZATION_ID);
        place.add("attributes", new JsonArray());
        place.add("beacons", new JsonArray());
        JsonObject center = new JsonObject();
        center.addProperty("latitude", latitude);
        center.addProperty("longitude", longitude);
        JsonObject circle = new JsonObject();
        circle.addProperty("uuid", UUID.randomUUID().toString());
        circle.add("location", center);
        circle.addProperty("radius", radiusMeters);
        place.add("geoFenceCircle", circle);
        places.add(place);
    }

    /**
     * Adds a communication (content) that the place's visits deliver on the event (ARRIVE_EVENT or DEPART_EVENT).
     */
    public synchronized void addCommunication(String placeName, String eventType, String title, String description, String url) {
        for (JsonObject place : places) {
            if (placeName.equals(place.get("name").getAsString())) {
                String key = place.get("uuid").getAsString() + "/" + eventType;
                JsonArray list = communications.get(key);
                if (list == null) {
                    list = new JsonArray();
                    communications.put(key, list);
                }
                JsonObject content = new JsonObject();
                content.addProperty("uuid", UUID.randomUUID().toString());
                content.addProperty("title", title);
                content.addProperty("description", description);
                content.addProperty("contentUrl", url);
                content.addProperty("renderWebView", url != null);
                content.add("contentAttributes", new JsonObject());
                list.add(content);
            }
        }
    }

    public synchronized List<JsonObject> getSightings() {
        return new ArrayList<>(sightings);
    }

    public synchronized List<String> getUserCalls() {
        return new ArrayList<>(userCalls);
    }

    public synchronized Set<String> getUserIds() {
        return new HashSet<>(users.keySet());
    }

    /**
     * Status and body for a request.
     */
    private synchronized String[] answer(String method, String path, String userId, String body) {
        String[] pickup = answerPickup(method, path, body);
        if (pickup != null) {
            return pickup;
        }
        if ("POST".equals(method) && path.equals("/v1/registration")) {
            JsonObject in = JsonParser.parseString(body).getAsJsonObject();
            String apiKey = in.has("apiKey") ? in.get("apiKey").getAsString() : null;
            if (apiKey == null || !applicationKeys.contains(apiKey)) {
                return new String[]{"401", "{\"error\":\"unknown application\"}"};
            }
            String newUserId = UUID.randomUUID().toString();
            users.put(newUserId, in.has("deviceId") ? in.get("deviceId").getAsString() : null);
            JsonObject out = new JsonObject();
            out.addProperty("userId", newUserId);
            out.addProperty("serverBaseUrl", baseUrl().substring(0, baseUrl().length() - 1));
            out.addProperty("rootUrl", baseUrl());
            out.addProperty("apiUrl", baseUrl());
            out.addProperty("ordersBaseUrl", baseUrl().substring(0, baseUrl().length() - 1));
            out.addProperty("staticUrl", baseUrl());
            return json(out.toString());
        }
        if ("POST".equals(method) && path.equals("/admin/places")) {
            JsonObject in = JsonParser.parseString(body).getAsJsonObject();
            places.add(in);
            return json(in.toString());
        }
        if (userId == null || !users.containsKey(userId)) {
            return new String[]{"403", "{\"error\":\"unknown user\"}"};
        }
        if ("POST".equals(method) && path.equals("/v10/application/configuration")) {
            JsonObject out = new JsonObject();
            out.addProperty("gdprOptInRequired", gdprOptInRequired);
            out.addProperty("breadcrumbsEnabled", breadcrumbsEnabled);
            return json(out.toString());
        }
        if ("GET".equals(method) && path.equals("/rest/v4/user/" + userId + "/places")) {
            JsonArray out = new JsonArray();
            for (JsonObject place : places) {
                out.add(place);
            }
            return json(out.toString());
        }
        String communicationsPath = "/rest/v4/user/" + userId + "/places/";
        if ("GET".equals(method) && path.startsWith(communicationsPath) && path.contains("/communications/")) {
            String[] parts = path.substring(communicationsPath.length()).split("/communications/");
            JsonArray list = communications.get(parts[0] + "/" + parts[1]);
            return json(list == null ? "[]" : list.toString());
        }
        if ("POST".equals(method) && path.equals("/v1/sightings")) {
            JsonObject in = JsonParser.parseString(body).getAsJsonObject();
            for (com.google.gson.JsonElement sighting : in.getAsJsonArray("sightings")) {
                sightings.add(sighting.getAsJsonObject());
            }
            return json("{}");
        }
        String user = "/rest/v4/user/" + userId + "/";
        if (("PUT".equals(method) && (path.equals(user + "timezone") || path.equals(user + "heartbeat") || path.equals("/region/update")))
                || (("POST".equals(method) || "DELETE".equals(method)) && path.equals(user + "pushdetail"))
                || ("POST".equals(method) && (path.equals("/v10/analytics/") || path.equals("/v11/events")))) {
            userCalls.add(method + " " + path.replace(userId, "{userId}") + " " + body);
            return new String[]{"204", ""};
        }
        return new String[]{"404", ""};
    }

    // ---- breadcrumbs ----

    private boolean breadcrumbsEnabled;

    /** Whether the configuration it hands out turns breadcrumbs (uploaded location fixes) on. */
    public synchronized void setBreadcrumbsEnabled(boolean enabled) {
        breadcrumbsEnabled = enabled;
    }

    // ---- pickups (orders service) ----

    private final Map<String, JsonObject> pickupPlaces = new HashMap<>();
    private final List<String> pickupCalls = new ArrayList<>();

    /**
     * Adds a pickup place with a circular fence (center in degrees, radius in meters).
     */
    public synchronized void addPickupPlace(String placeUuid, String name, double latitude, double longitude, int radiusMeters) {
        JsonObject place = new JsonObject();
        place.addProperty("identifier", placeUuid);
        place.addProperty("name", name);
        JsonObject center = new JsonObject();
        center.addProperty("latitude", latitude);
        center.addProperty("longitude", longitude);
        JsonObject circle = new JsonObject();
        circle.addProperty("uuid", UUID.randomUUID().toString());
        circle.add("location", center);
        circle.addProperty("radius", radiusMeters);
        place.add("geoFenceCircle", circle);
        pickupPlaces.put(placeUuid, place);
    }

    public synchronized List<String> getPickupCalls() {
        return new ArrayList<>(pickupCalls);
    }

    private String[] answerPickup(String method, String path, String body) {
        String placesPath = "/v1/pickups/places/";
        if ("GET".equals(method) && path.startsWith(placesPath)) {
            JsonObject place = pickupPlaces.get(path.substring(placesPath.length()));
            return place == null ? new String[]{"404", ""} : json(place.toString());
        }
        if ("POST".equals(method) && path.matches("/v1/pickups/[^/]+/(onTheWay|arrived|awaiting|close)")) {
            pickupCalls.add(method + " " + path + " " + body);
            return json("{}");
        }
        return null;
    }

    private static String[] json(String body) {
        return new String[]{"200", body};
    }

    /**
     * Runs the stand-in: port, then the application keys it accepts.
     */
    public static void main(String[] args) throws Exception {
        String[] keys = new String[Math.max(0, args.length - 1)];
        System.arraycopy(args, 1, keys, 0, keys.length);
        ProximityServer server = new ProximityServer(keys);
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8478);
        System.out.println("Proximity server stand-in at " + server.baseUrl());
        Thread.currentThread().join();
    }
}
