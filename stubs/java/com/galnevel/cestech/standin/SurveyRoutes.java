// Stand-in for the event backend's survey service (com.pritelor.library.feature.surveys):
// EventBackendServer hands it the requests under .../events/{eventCode}/surveys/answers. It keeps
// the answers posted to it per event and attendee token, each survey answer (survey and linked
// objects) under the version it was last changed in, and answers GET/POST with the survey answers
// changed since the version the app names.
package com.galnevel.cestech.standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SurveyRoutes {

    private static final String SUFFIX = "/surveys/answers";

    private static final class Stored {
        final JSONObject surveyAnswer;
        final long version;

        Stored(JSONObject surveyAnswer, long version) {
            this.surveyAnswer = surveyAnswer;
            this.version = version;
        }
    }

    /** Per "eventCode|token": the survey answers by "surveyId|linked objects". */
    private final Map<String, Map<String, Stored>> mAnswers = new LinkedHashMap<>();
    private long mVersion = 0;

    public static boolean handles(String path) {
        return path != null && path.endsWith(SUFFIX) && path.contains("/events/");
    }

    /** The survey answers the service holds for an event (every attendee), as posted. */
    public synchronized List<JSONObject> answers(String eventCode) {
        List<JSONObject> all = new ArrayList<>();
        for (Map.Entry<String, Map<String, Stored>> entry : mAnswers.entrySet()) {
            if (!entry.getKey().startsWith(eventCode + "|")) continue;
            for (Stored stored : entry.getValue().values()) all.add(stored.surveyAnswer);
        }
        return all;
    }

    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String eventCode = path.substring(path.indexOf("/events/") + "/events/".length(), path.length() - SUFFIX.length());
        String token = exchange.getRequestHeaders().getFirst("X-EB-Attendee-Auth");
        String key = eventCode + "|" + (token == null ? "" : token);
        int code = 200;
        String body;
        try {
            String requestBody = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if ("POST".equals(exchange.getRequestMethod())) {
                JSONObject request = new JSONObject(requestBody);
                body = submit(key, request.optJSONArray("surveys"), since(request.opt("version"))).toString();
            } else if ("GET".equals(exchange.getRequestMethod())) {
                body = changedSince(key, since(query(exchange.getRequestURI().getRawQuery(), "version"))).toString();
            } else {
                code = 405;
                body = "{}";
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

    private synchronized JSONObject submit(String key, JSONArray surveys, long since) throws JSONException {
        Map<String, Stored> held = mAnswers.computeIfAbsent(key, k -> new LinkedHashMap<>());
        if (surveys != null && surveys.length() > 0) {
            mVersion++;
            for (int i = 0; i < surveys.length(); i++) {
                JSONObject surveyAnswer = surveys.getJSONObject(i);
                surveyAnswer.put("isSubmitted", true);
                held.put(surveyAnswer.getString("surveyId") + "|" + surveyAnswer.optJSONArray("linkedObjects"),
                        new Stored(surveyAnswer, mVersion));
            }
        }
        return changedSince(key, since);
    }

    private synchronized JSONObject changedSince(String key, long since) throws JSONException {
        JSONArray surveys = new JSONArray();
        Map<String, Stored> held = mAnswers.get(key);
        if (held != null) {
            for (Stored stored : held.values()) {
                if (stored.version > since) surveys.put(stored.surveyAnswer);
            }
        }
        return new JSONObject().put("version", String.valueOf(mVersion)).put("surveys", surveys);
    }

    private static long since(Object version) {
        if (version == null || JSONObject.NULL.equals(version) || version.toString().isEmpty()) return 0;
        return Long.parseLong(version.toString());
    }

    private static String query(String rawQuery, String name) {
        if (rawQuery == null) return null;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }
}
