// Stand-in for the attendee-journey (checklist) service of the event backend, for the Discover
// feature (com.pritelor.library.feature.discover): EventBackendServer hands it the requests under
// ".../events/{eventCode}/attendee-journey/". It keeps the checklists it is given and, per event and
// attendee token, the statuses the app sends under a data version; it answers from them.
package com.galnevel.cestech.standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class AttendeeJourneyRoutes {

    private static final String PART = "/attendee-journey/";

    /** The activities of each checklist, by list id (a JSON array of activity objects). */
    private final Map<String, JSONArray> mLists = new LinkedHashMap<>();
    /** Per "eventCode|token": activity id -> [status, version it changed in]. */
    private final Map<String, Map<String, Object[]>> mStatuses = new LinkedHashMap<>();
    private long mVersion = 0;

    public static boolean handles(String path) {
        return path != null && path.contains("/events/") && path.contains(PART);
    }

    /** Stores (or replaces) a checklist's activities (each {"id", "title", "sort_order", ...}). */
    public synchronized void putChecklist(String listId, String activitiesJson) throws JSONException {
        mLists.put(listId, new JSONArray(activitiesJson));
    }

    /** The statuses the service holds for an event (every attendee): activity id -> status. */
    public synchronized Map<String, String> statuses(String eventCode) {
        Map<String, String> all = new LinkedHashMap<>();
        for (Map.Entry<String, Map<String, Object[]>> entry : mStatuses.entrySet()) {
            if (!entry.getKey().startsWith(eventCode + "|")) continue;
            for (Map.Entry<String, Object[]> status : entry.getValue().entrySet()) all.put(status.getKey(), (String) status.getValue()[0]);
        }
        return all;
    }

    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String eventCode = path.substring(path.indexOf("/events/") + "/events/".length(), path.indexOf(PART));
        String rest = path.substring(path.indexOf(PART) + PART.length());
        String token = exchange.getRequestHeaders().getFirst("X-EB-Attendee-Auth");
        String key = eventCode + "|" + (token == null ? "" : token);
        int code;
        String body;
        try {
            String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if ("GET".equals(exchange.getRequestMethod()) && rest.startsWith("lists/")) {
                JSONArray activities = list(key, rest.substring("lists/".length()));
                code = activities == null ? 404 : 200;
                body = activities == null ? "{\"error\":[]}" : new JSONObject().put("activities", activities).toString();
            } else if ("POST".equals(exchange.getRequestMethod()) && rest.equals("statuses")) {
                code = 200;
                body = exchangeStatuses(key, new JSONObject(request)).toString();
            } else {
                code = 404;
                body = "{\"error\":[]}";
            }
        } catch (JSONException | RuntimeException e) {
            code = 400;
            body = "{\"error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A checklist's activities, each with the attendee's status where one is held. */
    private synchronized JSONArray list(String key, String listId) throws JSONException {
        JSONArray stored = mLists.get(listId);
        if (stored == null) return null;
        Map<String, Object[]> statuses = mStatuses.get(key);
        JSONArray activities = new JSONArray();
        for (int i = 0; i < stored.length(); i++) {
            JSONObject activity = new JSONObject(stored.getJSONObject(i).toString());
            Object[] held = statuses == null ? null : statuses.get(activity.getString("id"));
            if (held != null) activity.put("status", held[0]);
            activities.put(activity);
        }
        return activities;
    }

    /**
     * Keeps the statuses sent (a new version when any), answers every status changed after the
     * version the app names ({"data_version", "statuses"}).
     */
    private synchronized JSONObject exchangeStatuses(String key, JSONObject request) throws JSONException {
        long since = 0;
        String version = request.optString("data_version", "");
        if (!version.isEmpty() && !"null".equals(version)) since = Long.parseLong(version);
        Map<String, Object[]> statuses = mStatuses.computeIfAbsent(key, k -> new LinkedHashMap<>());
        JSONArray sent = request.optJSONArray("statuses");
        if (sent != null && sent.length() > 0) {
            mVersion++;
            for (int i = 0; i < sent.length(); i++) {
                JSONObject status = sent.getJSONObject(i);
                statuses.put(status.getString("activity_id"), new Object[]{status.getString("status"), mVersion});
            }
        }
        JSONArray changed = new JSONArray();
        for (Map.Entry<String, Object[]> entry : statuses.entrySet()) {
            if ((Long) entry.getValue()[1] > since) {
                changed.put(new JSONObject().put("activity_id", entry.getKey()).put("status", entry.getValue()[0]));
            }
        }
        return new JSONObject().put("data_version", String.valueOf(mVersion)).put("statuses", changed);
    }
}
