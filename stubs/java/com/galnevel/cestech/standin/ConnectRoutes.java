/*
 * Stand-in for the Connect (contact exchange) service of the event backend, which cannot be had
 * here: the attendee's contact card (profile and photo), magic badge (mbadge, its seed) and the
 * connections made by scanning another attendee's badge. EventBackendServer hands it the requests
 * under /v1/{cluster}/{appCode}/{eventCode}/...; it answers from what it holds. Callers are known
 * by the Bearer token the stand-in issued for them.
 */
package com.galnevel.cestech.standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConnectRoutes {

    private static final Pattern PATH =
            Pattern.compile("/v1/[^/]+/[^/]+/[^/]+/(connections|profile|profile/photo|mbadge|mbadge/seed)");

    /** An answer: status, body and the ETag to send (null: none). */
    public static final class Answer {
        public final int code;
        public final String body;
        public final String etag;

        Answer(int code, String body, String etag) {
            this.code = code;
            this.body = body;
            this.etag = etag;
        }
    }

    private static final class Connection {
        final String id;
        final String from;
        final String to;
        final String scannedTs;
        String status = "pending";

        Connection(String id, String from, String to, String scannedTs) {
            this.id = id;
            this.from = from;
            this.to = to;
            this.scannedTs = scannedTs;
        }
    }

    private final Map<String, String> mTokens = new LinkedHashMap<>();
    private final Map<String, JSONObject> mProfiles = new LinkedHashMap<>();
    private final Map<String, byte[]> mPhotos = new LinkedHashMap<>();
    private final Map<String, String> mBadges = new LinkedHashMap<>();
    private final Map<String, String> mSeeds = new LinkedHashMap<>();
    private final List<Connection> mConnections = new ArrayList<>();
    private long mVersion = 1;
    private final SecureRandom mRandom = new SecureRandom();

    /** Issues the access token by which the attendee is known to the service. */
    public synchronized String issueToken(String attendeeId) {
        String token = UUID.randomUUID().toString();
        mTokens.put(token, attendeeId);
        return token;
    }

    /** The attendee id the access token was issued to, or null (the event's photo upload). */
    public synchronized String attendeeOf(String token) {
        return token == null ? null : mTokens.get(token);
    }

    /** True when the path is one of the Connect service's. */
    public static boolean handles(String path) {
        return PATH.matcher(path).matches();
    }

    public synchronized Answer dispatch(String method, String path, String authorization, String ifNoneMatch,
                                        byte[] body, String baseUrl) throws JSONException {
        Matcher matcher = PATH.matcher(path);
        if (!matcher.matches()) return error(404, "not_found", "Not found: " + path);
        String caller = authorization == null ? null
                : mTokens.get(authorization.replaceFirst("^Bearer ", ""));
        if (caller == null) return error(401, "unauthorized", "Unknown access token");
        String text = new String(body, java.nio.charset.StandardCharsets.UTF_8);
        switch (matcher.group(1)) {
            case "connections":
                if ("GET".equals(method)) return connections(caller, ifNoneMatch);
                if ("POST".equals(method)) return connect(caller, new JSONObject(text));
                if ("PUT".equals(method)) return updateStatuses(caller, new JSONObject(text));
                break;
            case "profile":
                if ("GET".equals(method)) return profile(caller, ifNoneMatch);
                if ("POST".equals(method)) return saveProfile(caller, new JSONObject(text).getJSONObject("profile"));
                break;
            case "profile/photo":
                if ("POST".equals(method)) return savePhoto(caller, body, baseUrl);
                break;
            case "mbadge":
                if ("GET".equals(method)) return badge(caller);
                break;
            case "mbadge/seed":
                if ("GET".equals(method)) return seed(caller);
                break;
        }
        return error(405, "method_not_allowed", method + " " + path);
    }

    /** The photo stored for an attendee, or null. */
    public synchronized byte[] photo(String attendeeId) {
        return mPhotos.get(attendeeId);
    }

    /** The contact cards saved so far (the contact form saves here). */
    public synchronized java.util.List<JSONObject> profiles() {
        return new java.util.ArrayList<>(mProfiles.values());
    }

    // ---- my contacts: cards and exchanges the service holds before the app asks ----

    /** Holds an attendee's contact card, as if the attendee had saved it. */
    public synchronized void addProfile(String attendeeId, String firstName, String lastName, String title,
                                        String company) throws JSONException {
        mProfiles.put(attendeeId, new JSONObject().put("id", attendeeId).put("attendee_id", attendeeId)
                .put("first_name", firstName).put("last_name", lastName).put("email", JSONObject.NULL)
                .put("phone", JSONObject.NULL).put("pronouns", JSONObject.NULL).put("title", title)
                .put("company", company).put("bio", JSONObject.NULL).put("extra", JSONObject.NULL)
                .put("edited", false).put("version", mVersion++));
    }

    /** Records a badge exchange from one attendee to another, "pending" or "approved". */
    public synchronized void addConnection(String from, String to, String status) {
        Connection connection = new Connection(UUID.randomUUID().toString(), from, to, Instant.now().toString());
        connection.status = status;
        mConnections.add(connection);
        mVersion++;
    }

    // ---- scanner: a badge to scan, and what the scan made ----

    /** The badge (its signed data) the service holds for an attendee, made as their app's first ask would. */
    public synchronized String badgeOf(String attendeeId) throws JSONException {
        badge(attendeeId);
        return mBadges.get(attendeeId);
    }

    /** The status of the exchange one attendee made by scanning another's badge, or null when none. */
    public synchronized String connectionStatus(String from, String to) {
        Connection connection = find(from, to);
        return connection == null ? null : connection.status;
    }

    // ---- profile ----

    private Answer profile(String caller, String ifNoneMatch) throws JSONException {
        JSONObject profile = mProfiles.get(caller);
        if (profile == null) return error(404, "not_configured", "No contact card yet");
        String etag = "\"profile-" + caller + "-" + profile.optLong("version") + "\"";
        if (etag.equals(ifNoneMatch)) return new Answer(304, "", etag);
        return new Answer(200, contact(profile).toString(), etag);
    }

    private Answer saveProfile(String caller, JSONObject request) throws JSONException {
        if (request.optString("first_name").isEmpty() || request.optString("last_name").isEmpty()
                || request.optString("email").isEmpty()) {
            return error(422, "invalid_profile", "first_name, last_name and email are required");
        }
        JSONObject profile = mProfiles.get(caller);
        boolean edited = profile != null;
        if (profile == null) {
            profile = new JSONObject().put("id", caller).put("attendee_id", caller);
            mProfiles.put(caller, profile);
        }
        for (String key : new String[]{"first_name", "last_name", "email", "phone", "pronouns", "title",
                "company", "bio"}) {
            profile.put(key, request.opt(key) == null ? JSONObject.NULL : request.opt(key));
        }
        profile.put("extra", request.opt("extra") == null ? JSONObject.NULL : request.opt("extra"));
        profile.put("edited", edited);
        profile.put("version", mVersion++);
        return new Answer(200, contact(profile).toString(), "\"profile-" + caller + "-" + profile.optLong("version") + "\"");
    }

    private Answer savePhoto(String caller, byte[] body, String baseUrl) throws JSONException {
        JSONObject profile = mProfiles.get(caller);
        if (profile == null) return error(404, "not_configured", "No contact card yet");
        mPhotos.put(caller, body);
        String url = baseUrl + "files/connect/photo/" + caller + ".jpg";
        profile.put("picture_url", url).put("picture_big_url", url).put("version", mVersion++);
        return new Answer(200, contact(profile).toString(), null);
    }

    private static JSONObject contact(JSONObject profile) throws JSONException {
        return new JSONObject().put("msg", "ok")
                .put("data", new JSONObject().put("profile", profile).put("notify", true));
    }

    // ---- badge ----

    private Answer badge(String caller) throws JSONException {
        String jwt = mBadges.get(caller);
        if (jwt == null) {
            jwt = "badge." + caller + "." + UUID.randomUUID();
            mBadges.put(caller, jwt);
        }
        JSONObject data = new JSONObject().put("jwt", jwt)
                .put("exp_at", Instant.now().plusSeconds(24 * 3600).toString())
                .put("ts_refresh", 30)
                .put("status", "active");
        return new Answer(200, new JSONObject().put("msg", "ok").put("data", data).toString(), null);
    }

    private Answer seed(String caller) throws JSONException {
        String seed = mSeeds.get(caller);
        if (seed == null) {
            byte[] bytes = new byte[20];
            mRandom.nextBytes(bytes);
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes) hex.append(String.format("%02x", b));
            seed = hex.toString();
            mSeeds.put(caller, seed);
        }
        JSONObject data = new JSONObject().put("seed", seed).put("otp_refresh", 30);
        return new Answer(200, new JSONObject().put("msg", "ok").put("data", data).toString(), null);
    }

    // ---- connections ----

    private Answer connect(String caller, JSONObject request) throws JSONException {
        JSONArray jwts = request.optJSONArray("jwts");
        if (jwts == null || jwts.length() == 0) return connectionError(422, "no_badge", "No badge data", null);
        for (int i = 0; i < jwts.length(); i++) {
            String jwt = jwts.getJSONObject(i).optString("jwt");
            String owner = null;
            for (Map.Entry<String, String> badge : mBadges.entrySet()) {
                if (badge.getValue().equals(jwt)) owner = badge.getKey();
            }
            if (owner == null) return connectionError(404, "unknown_badge", "No such badge", null);
            if (owner.equals(caller)) return connectionError(400, "own_badge", "This is your own badge", owner);
            Connection existing = find(caller, owner);
            if (existing != null && "approved".equals(existing.status)) {
                return connectionError(409, "already_approved", "Already connected", owner);
            }
            if (existing != null && "pending".equals(existing.status)) {
                return connectionError(423, "pending_approval", "Waiting for approval", owner);
            }
            if (existing == null) {
                mConnections.add(new Connection(UUID.randomUUID().toString(), caller, owner, Instant.now().toString()));
            } else {
                existing.status = "pending";
            }
            mVersion++;
        }
        return connections(caller, null);
    }

    private Answer updateStatuses(String caller, JSONObject request) throws JSONException {
        JSONArray statuses = request.optJSONArray("statuses");
        if (statuses == null) return connectionError(422, "no_statuses", "No statuses", null);
        for (int i = 0; i < statuses.length(); i++) {
            JSONObject status = statuses.getJSONObject(i);
            String other = status.optString("id");
            Connection connection = find(caller, other);
            if (connection == null) connection = find(other, caller);
            if (connection == null) return connectionError(404, "unknown_connection", "No connection " + other, other);
            connection.status = status.optString("status");
            mVersion++;
        }
        return new Answer(200, "", null);
    }

    /** The caller's connections as the other attendees' cards, by status. */
    private Answer connections(String caller, String ifNoneMatch) throws JSONException {
        String etag = "\"connections-" + caller + "-" + mVersion + "\"";
        if (etag.equals(ifNoneMatch)) return new Answer(304, "", etag);
        JSONArray pending = new JSONArray();
        JSONArray approved = new JSONArray();
        JSONArray removed = new JSONArray();
        for (Connection connection : mConnections) {
            String other = caller.equals(connection.from) ? connection.to
                    : caller.equals(connection.to) ? connection.from : null;
            if (other == null) continue;
            if ("removed".equals(connection.status) || "declined".equals(connection.status)) {
                removed.put(new JSONObject().put("id", other));
                continue;
            }
            JSONObject card = mProfiles.containsKey(other) ? new JSONObject(mProfiles.get(other).toString())
                    : new JSONObject().put("id", other).put("attendee_id", other)
                    .put("first_name", "").put("last_name", "");
            card.put("id", other).put("scanned_ts", connection.scannedTs);
            card.remove("version");
            ("approved".equals(connection.status) ? approved : pending).put(card);
        }
        JSONObject data = new JSONObject().put("data_version", String.valueOf(mVersion))
                .put("pending", pending).put("approved", approved).put("removed", removed);
        return new Answer(200, new JSONObject().put("msg", "ok").put("data", data).toString(), etag);
    }

    private Connection find(String from, String to) {
        for (Connection connection : mConnections) {
            if (connection.from.equals(from) && connection.to.equals(to)) return connection;
        }
        return null;
    }

    private static Answer connectionError(int status, String code, String detail, String profileId)
            throws JSONException {
        JSONObject error = new JSONObject().put("title", "Error").put("code", code).put("status", status)
                .put("detail", detail).put("profile_id", profileId == null ? JSONObject.NULL : profileId);
        return new Answer(status, new JSONObject().put("error", new JSONArray().put(error)).toString(), null);
    }

    private static Answer error(int status, String code, String detail) throws JSONException {
        return new Answer(status, new JSONObject().put("title", "Error").put("code", code).put("status", status)
                .put("detail", new JSONArray().put(new JSONObject().put("message", detail))).toString(), null);
    }
}
