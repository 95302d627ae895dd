/*
 * Stand-in for the event backend (the cluster-guide, schedule-database, login and sync web
 * services the app talks to), which cannot be had here. It runs on this machine on the JDK's
 * HTTP server and answers from the state it holds: the events of the cluster, their attendees
 * and schedule content. It makes each event's schedule SQLite database from that content (with
 * Android's SQLite, so it runs inside the Robolectric JVM), records every content change as a
 * change list from the previous version, and keeps what the app posts to the sync services.
 */
package com.galnevel.cestech.standin;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class EventBackendServer {

    /** Separator of the statements of a change list, as the app splits them. */
    public static final String DIFF_SEPARATOR = ";;;;;";

    private HttpServer mServer;
    private final File mFolder;
    private final Map<String, Event> mEvents = new LinkedHashMap<>();
    private final Map<String, Attendee> mAttendees = new LinkedHashMap<>();
    private final List<Posted> mPosted = new ArrayList<>();
    private long mNextAttendeeId = 1000;
    private final LibraryRoutes mLibrary = new LibraryRoutes();
    private final AttendeeJourneyRoutes mAttendeeJourney = new AttendeeJourneyRoutes();
    private final SurveyRoutes mSurveys = new SurveyRoutes();

    /** An event of the cluster and its schedule content. */
    public static final class Event {
        public final String id;
        public final String title;
        public final String startDate;
        public final String endDate;
        public final String timeZone;
        public final boolean loginRequired;
        /** Schedule database version and the change lists that lead to it, keyed by base version. */
        long version = 1;
        final Map<Long, List<String>> diffs = new LinkedHashMap<>();
        final List<ContentValues> sessions = new ArrayList<>();
        final List<ContentValues> menuSections = new ArrayList<>();
        final List<ContentValues> menuItems = new ArrayList<>();
        final List<ContentValues> venues = new ArrayList<>();
        final Map<String, String> settings = new LinkedHashMap<>();

        Event(String id, String title, String startDate, String endDate, String timeZone, boolean loginRequired) {
            this.id = id;
            this.title = title;
            this.startDate = startDate;
            this.endDate = endDate;
            this.timeZone = timeZone;
            this.loginRequired = loginRequired;
        }
    }

    private static final class Attendee {
        final long id;
        final String eventId;
        final String username;
        final String password;
        final String name;

        Attendee(long id, String eventId, String username, String password, String name) {
            this.id = id;
            this.eventId = eventId;
            this.username = username;
            this.password = password;
            this.name = name;
        }
    }

    /** A body the app posted to a sync service. */
    public static final class Posted {
        public final String path;
        public final String body;

        Posted(String path, String body) {
            this.path = path;
            this.body = body;
        }
    }

    /** An answer: status, content type and body. */
    private static final class Response {
        final int code;
        final String contentType;
        final byte[] body;

        Response(int code, String contentType, byte[] body) {
            this.code = code;
            this.contentType = contentType;
            this.body = body;
        }
    }

    public EventBackendServer(File folder) {
        mFolder = folder;
    }

    /** Serves on localhost at port (0: any free port). */
    public void start(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public void shutdown() {
        mServer.stop(0);
    }

    /** Base URL of the services, ending with "/". */
    public String url() {
        return "http://localhost:" + mServer.getAddress().getPort() + "/";
    }

    // ---- state ----

    public synchronized Event addEvent(String id, String title, String startDate, String endDate, String timeZone,
                                       boolean loginRequired) {
        Event event = new Event(id, title, startDate, endDate, timeZone, loginRequired);
        mEvents.put(id, event);
        return event;
    }

    public synchronized void addAttendee(String eventId, String username, String password, String name) {
        mAttendees.put(eventId + "/" + username, new Attendee(mNextAttendeeId++, eventId, username, password, name));
    }

    public synchronized void setSetting(String eventId, String key, String value) {
        mEvents.get(eventId).settings.put(key, value);
    }

    public synchronized void addMenuSection(String eventId, int id, String title, int sortOrder) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("title", title);
        values.put("pinned", 0);
        values.put("device", "all");
        values.put("sort_order", sortOrder);
        mEvents.get(eventId).menuSections.add(values);
    }

    public synchronized void addMenuItem(String eventId, int id, int sectionId, String title, String linkUrl,
                                         int sortOrder) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("section_id", sectionId);
        values.put("icon", "");
        values.put("title", title);
        values.put("link_url", linkUrl);
        values.put("options", "");
        values.put("device", "all");
        values.put("sort_order", sortOrder);
        mEvents.get(eventId).menuItems.add(values);
    }

    public synchronized void addVenue(String eventId, long serial, String name, String street) {
        ContentValues values = new ContentValues();
        values.put("serial", serial);
        values.put("name", name);
        values.put("address_street", street);
        mEvents.get(eventId).venues.add(values);
    }

    /**
     * Adds a session before the first download (no new version), or after it: then the schedule
     * gets a new version, reachable from the previous one by a change list.
     */
    public synchronized void addSession(String eventId, long serial, String name, String start, String end,
                                        boolean asUpdate) {
        Event event = mEvents.get(eventId);
        ContentValues values = session(serial, name, start, end);
        event.sessions.add(values);
        if (asUpdate) {
            List<String> statements = new ArrayList<>();
            statements.add("INSERT INTO event (serial, name, start_date, end_date, time_start, time_stop) VALUES ("
                    + serial + ", " + DatabaseUtils.sqlEscapeString(name) + ", "
                    + DatabaseUtils.sqlEscapeString(start) + ", " + DatabaseUtils.sqlEscapeString(end) + ", "
                    + DatabaseUtils.sqlEscapeString(scheduleTime(start)) + ", "
                    + DatabaseUtils.sqlEscapeString(scheduleTime(end)) + ")");
            // visible, as the whole database's sessions are (LibraryRoutes.addScheduleTables)
            statements.add("INSERT INTO Allowed (id, type, allowed) VALUES ('" + serial + "', 'event', 1)");
            statements.add("UPDATE info SET db_version = " + (event.version + 1) + " WHERE serial = 1");
            event.diffs.put(event.version, statements);
            event.version++;
        }
    }

    /** The Discover and Today services' state (com.pritelor.library). */
    public LibraryRoutes library() {
        return mLibrary;
    }

    /** The attendee-journey (checklist) service's state (com.pritelor.library.feature.discover). */
    public AttendeeJourneyRoutes attendeeJourney() {
        return mAttendeeJourney;
    }

    /** The survey service's state (com.pritelor.library.feature.surveys). */
    public SurveyRoutes surveys() {
        return mSurveys;
    }

    public synchronized List<Posted> posted() {
        return new ArrayList<>(mPosted);
    }

    private static ContentValues session(long serial, String name, String start, String end) {
        ContentValues values = new ContentValues();
        values.put("serial", serial);
        values.put("name", name);
        values.put("start_date", start);
        values.put("end_date", end);
        values.put("time_start", scheduleTime(start));
        values.put("time_stop", scheduleTime(end));
        return values;
    }

    /** An ISO UTC time ("2026-12-14T09:00:00Z") as the schedule stores times ("2026-12-14 09:00:00", UTC). */
    private static String scheduleTime(String isoUtc) {
        return isoUtc.replace('T', ' ').replace("Z", "");
    }

    // ---- requests ----

    private void handle(HttpExchange exchange) throws IOException {
        if (SurveyRoutes.handles(exchange.getRequestURI().getPath())) { mSurveys.handle(exchange); return; }
        if (AttendeeJourneyRoutes.handles(exchange.getRequestURI().getPath())) { mAttendeeJourney.handle(exchange); return; }
        LibraryRoutes.Answer library = mLibrary.dispatch(exchange.getRequestMethod(),
                exchange.getRequestURI().getPath(), exchange.getRequestHeaders().getFirst("If-None-Match"));
        if (library != null) { library.send(exchange); return; }
        if (attendeeImageRoute(exchange)) return;   // the attendee's photo, below
        if (ConnectRoutes.handles(exchange.getRequestURI().getPath())
                || exchange.getRequestURI().getPath().startsWith("/files/connect/photo/")
                || exchange.getRequestURI().getPath().startsWith(ProxyRoutes.PREFIX)) {
            handleConnect(exchange);
            return;
        }
        Response response;
        try {
            response = dispatch(exchange.getRequestMethod(), exchange.getRequestURI(),
                    new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        } catch (JSONException | IOException | RuntimeException e) {
            response = new Response(500, "text/plain", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        exchange.sendResponseHeaders(response.code, response.body.length == 0 ? -1 : response.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response.body);
        }
    }

    // ---- Connect service ----

    private final ConnectRoutes mConnect = new ConnectRoutes();

    private final ProxyRoutes mProxy = new ProxyRoutes();

    /** The customer proxy's state: its users and the contact requests sent to it. */
    public ProxyRoutes proxy() {
        return mProxy;
    }

    /** The Connect service's state: tokens, contact cards, badges and connections. */
    public ConnectRoutes connect() {
        return mConnect;
    }

    private void handleConnect(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        int code;
        byte[] out;
        String contentType = "application/json";
        String etag = null;
        if (path.startsWith(ProxyRoutes.PREFIX)) {
            try {
                Object[] answer = mProxy.dispatch(exchange.getRequestMethod(), path,
                        query(exchange.getRequestURI().getRawQuery()), new String(body, StandardCharsets.UTF_8));
                code = (Integer) answer[0];
                out = ((String) answer[1]).getBytes(StandardCharsets.UTF_8);
            } catch (JSONException | RuntimeException e) {
                code = 500;
                out = String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8);
                contentType = "text/plain";
            }
        } else if (path.startsWith("/files/connect/photo/")) {
            byte[] photo = mConnect.photo(path.substring("/files/connect/photo/".length()).replace(".jpg", ""));
            code = photo == null ? 404 : 200;
            out = photo == null ? new byte[0] : photo;
            contentType = "image/jpeg";
        } else {
            try {
                ConnectRoutes.Answer answer = mConnect.dispatch(exchange.getRequestMethod(), path,
                        exchange.getRequestHeaders().getFirst("Authorization"),
                        exchange.getRequestHeaders().getFirst("If-None-Match"), body, url());
                code = answer.code;
                out = answer.body.getBytes(StandardCharsets.UTF_8);
                etag = answer.etag;
            } catch (JSONException | RuntimeException e) {
                code = 500;
                out = String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8);
                contentType = "text/plain";
            }
        }
        exchange.getResponseHeaders().set("Content-Type", contentType);
        if (etag != null) exchange.getResponseHeaders().set("ETag", etag);
        exchange.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    private synchronized Response dispatch(String method, URI uri, String body) throws JSONException, IOException {
        String path = uri.getPath();
        Map<String, String> query = query(uri.getRawQuery());
        Response matches = matchesProxyRoute(method, path, query);
        if (matches != null) return matches;
        Response proxy = proxyRoute(method, path, query, body);
        if (proxy != null) return proxy;
        if (path.equals("/v1/admin/info/cluster/guides/")) return clusterGuide();
        if (path.equals("/v1/admin/product/database/get-updates/")) return databaseUpdates(query);
        if (path.startsWith("/files/schedule/")) return scheduleFile(path);
        if (path.equals("/v1/live/authenticate/")) return authenticate(body);
        if (path.equals("/v1/live/refresh-token/")) return refreshToken(body);
        // The attendee database (below): an event's attendees, else no change.
        if (path.equals("/v1/attendee/database/get-updates/")) return attendeeDatabaseUpdates(query);
        if (path.startsWith("/files/attendee/")) return attendeeDatabaseFile(path);
        Response linkExchange = linkExchangeRoute(path, query);   // web view link exchange, below
        if (linkExchange != null) return linkExchange;
        Response screens = screensDispatch(method, path, query, body);   // the legacy sync services, below
        if (screens != null) return screens;
        if (path.startsWith("/v1/") || path.startsWith("/v2/")) return sync(method, path, body);
        return json(404, new JSONObject().put("error_code", 404).put("msg", "Not found: " + path));
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new LinkedHashMap<>();
        if (rawQuery == null) return query;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            query.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return query;
    }

    private Response clusterGuide() throws JSONException {
        JSONArray events = new JSONArray();
        for (Event event : mEvents.values()) {
            events.put(new JSONObject()
                    .put("id", event.id)
                    .put("title", event.title)
                    .put("start_date_tz", event.startDate)
                    .put("end_date_tz", event.endDate)
                    .put("tz", event.timeZone)
                    .put("active", 1)
                    .put("login_required", event.loginRequired ? 1 : 0));
        }
        JSONObject guide = new JSONObject()
                .put("featured", new JSONArray())
                .put("events", events)
                .put("private", new JSONArray())
                .put("meta", new JSONObject().put("cluster_group", "standin").put("client_code", "standin"))
                .put("app", new JSONObject().put("url_android", "").put("url_iphone", ""));
        return json(200, guide);
    }

    private Response databaseUpdates(Map<String, String> query) throws JSONException {
        String pid = query.get("pid");
        String eventId = pid == null ? "" : pid.replaceAll("_[a-z]+$", "");
        Event event = mEvents.get(eventId);
        if (event == null) {
            return json(404, new JSONObject().put("error_code", 404).put("msg", "Unknown event " + pid));
        }
        String versionParam = query.get("version");
        long have = versionParam == null ? -1 : (long) Double.parseDouble(versionParam);
        JSONObject body = new JSONObject().put("msg", "ok").put("status", "ok");
        if (have == event.version) {
            return json(200, body.put("type", "nochange").put("version", String.valueOf(have)));
        }
        if (event.diffs.containsKey(have) && have + 1 == event.version) {
            String diff = String.join(DIFF_SEPARATOR, event.diffs.get(have));
            return json(200, body.put("type", "changelist")
                    .put("version", have + "-" + event.version)
                    .put("content", url() + "files/schedule/" + event.id + "/diff/" + have + "-" + event.version + ".sql")
                    .put("size", diff.length()));
        }
        File file = scheduleDatabase(event);
        return json(200, body.put("type", "sqlite")
                .put("version", String.valueOf(event.version))
                .put("content", url() + "files/schedule/" + event.id + "/" + event.version + ".sqlite")
                .put("size", file.length()));
    }

    private Response scheduleFile(String path) throws IOException {
        String[] parts = path.substring("/files/schedule/".length()).split("/");
        Event event = mEvents.get(parts[0]);
        if (event == null) return new Response(404, "text/plain", new byte[0]);
        if (parts.length == 3 && parts[1].equals("diff")) {
            long from = Long.parseLong(parts[2].substring(0, parts[2].indexOf('-')));
            List<String> statements = event.diffs.get(from);
            if (statements == null) return new Response(404, "text/plain", new byte[0]);
            return new Response(200, "text/plain",
                    String.join(DIFF_SEPARATOR, statements).getBytes(StandardCharsets.UTF_8));
        }
        return new Response(200, "application/octet-stream", Files.readAllBytes(scheduleDatabase(event).toPath()));
    }

    /** The event's schedule database at its current version, made from the content held. */
    private File scheduleDatabase(Event event) {
        File file = new File(mFolder, event.id + "-" + event.version + ".sqlite");
        if (file.exists()) return file;
        mFolder.mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        try {
            db.execSQL("CREATE TABLE info (serial INTEGER PRIMARY KEY, db_version INTEGER)");
            db.execSQL("CREATE TABLE event (serial INTEGER PRIMARY KEY, name TEXT, start_date TEXT, end_date TEXT, time_start TEXT, time_stop TEXT,"
                    + " original_serial TEXT, favoritable INTEGER DEFAULT 1)");
            db.execSQL("CREATE TABLE settings (key TEXT PRIMARY KEY, value TEXT, default_value TEXT)");
            db.execSQL("CREATE TABLE navigation_section (id INTEGER PRIMARY KEY, title TEXT, pinned INTEGER,"
                    + " device TEXT, sort_order INTEGER)");
            db.execSQL("CREATE TABLE navigation (id INTEGER PRIMARY KEY, section_id INTEGER, icon TEXT, title TEXT,"
                    + " link_url TEXT, options TEXT, device TEXT, sort_order INTEGER)");
            db.execSQL("CREATE TABLE navigation_role (id INTEGER PRIMARY KEY, navigation_item_id INTEGER,"
                    + " role_id INTEGER)");
            db.execSQL("CREATE TABLE venue (serial INTEGER PRIMARY KEY, name TEXT, address_street TEXT, gps_lat REAL,"
                    + " gps_long REAL, picture_url TEXT, picture_big_url TEXT, parent_ref INTEGER, min_zoom INTEGER,"
                    + " max_zoom INTEGER, subtitle TEXT, details_display_type TEXT, venue_main_ref INTEGER, original_serial TEXT)");
            ContentValues info = new ContentValues();
            info.put("serial", 1);
            info.put("db_version", event.version);
            db.insert("info", null, info);
            for (ContentValues session : event.sessions) db.insert("event", null, session);
            screensScheduleTables(event, db);   // the sync services' extra schedule tables, below
            for (ContentValues section : event.menuSections) db.insert("navigation_section", null, section);
            for (ContentValues item : event.menuItems) db.insert("navigation", null, item);
            for (ContentValues venue : event.venues) db.insert("venue", null, venue);
            for (Map.Entry<String, String> setting : event.settings.entrySet()) {
                ContentValues values = new ContentValues();
                values.put("key", setting.getKey());
                values.put("value", setting.getValue());
                db.insert("settings", null, values);
            }
            LibraryRoutes.addScheduleTables(db);
            mLibrary.rankSessions(event.id, db);   // featured sessions
            restScheduleTables(event, db);   // detail-screen tables, below
            restRegistrationRequirements(event, db);   // sessions one registers for, below
            mapScheduleTables(event, db);   // map regions, below
            screensScheduleRows(event, db);   // rows of the tables made above, below
        } finally {
            db.close();
        }
        return file;
    }

    private Response authenticate(String requestBody) throws JSONException {
        JSONObject body = new JSONObject(requestBody);
        Attendee attendee = mAttendees.get(body.optString("pid") + "/" + body.optString("user"));
        if (attendee == null) attendee = ssoAttendee(body);   // Okta sign-in, below
        else if (!attendee.password.equals(body.optString("pass"))) attendee = null;
        if (attendee == null) {
            return json(200, new JSONObject().put("error_code", 401).put("message", "Invalid username or password"));
        }
        int space = attendee.name.indexOf(' ');   // split as the attendee database splits it
        JSONObject profile = new JSONObject()
                .put("populated", true)
                .put("data", new JSONObject().put("profile_visible", "1").put("name", attendee.name)
                        .put("first_name", space < 0 ? attendee.name : attendee.name.substring(0, space))
                        .put("last_name", space < 0 ? "" : attendee.name.substring(space + 1)));
        JSONObject user = new JSONObject()
                .put("id", attendee.id)
                .put("ua_tags", new JSONArray())
                .put("profile", profile);
        return json(200, session(new JSONObject(), attendee)
                .put("user", user)
                .put("permissions", attendeePermissions(attendee))
                .put("game_role", "")
                .put("roles_map", new JSONObject())
                .put("attendee_group_code", ""));
    }

    // Session tokens of the live login: each refresh token is good for one exchange.
    private final Map<String, Attendee> mRefreshTokens = new LinkedHashMap<>();

    private JSONObject session(JSONObject answer, Attendee attendee) throws JSONException {
        String refreshToken = java.util.UUID.randomUUID().toString();
        mRefreshTokens.put(refreshToken, attendee);
        // The Connect service takes the event backend's session tokens (Bearer).
        return answer.put("token", mConnect.issueToken(String.valueOf(attendee.id)))
                .put("refresh_token", refreshToken)
                .put("expires_in", 3600);
    }

    private Response refreshToken(String requestBody) throws JSONException {
        Attendee attendee = mRefreshTokens.remove(new JSONObject(requestBody).optString("refresh_token"));
        if (attendee == null) {
            return json(401, new JSONObject().put("error_code", 401).put("message", "Invalid refresh token"));
        }
        return json(200, session(new JSONObject(), attendee));
    }

    // ---- proxy services: recommendations and session statuses ----
    // Paths as the app's ProxyApi names them: {version}/{eventCode}/recommendations?type&subtype
    // (for the attendee of sso_token, or anyone's when none is signed in) and
    // {version}/{eventCode}/session_status. Recommendations name objects by their original serial.

    private final Map<String, List<JSONObject>> mProxyRecommendations = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> mProxySessionStatuses = new LinkedHashMap<>();

    /**
     * Recommends an object (by original serial) of type/subtype with a phrase, to the attendee
     * username, or to everyone with a null username.
     */
    public synchronized void addProxyRecommendation(String eventId, String username, String objectId,
            String type, String subtype, String phrase) throws JSONException {
        mProxyRecommendations.computeIfAbsent(eventId, k -> new ArrayList<>()).add(new JSONObject()
                .put("object_id", objectId).put("type", type).put("subtype", subtype)
                .put("phrase", phrase).put("username", username == null ? JSONObject.NULL : username));
    }

    /** Sets the status the proxy gives a session (by original serial). */
    public synchronized void setProxySessionStatus(String eventId, String originalSerial, String status) {
        mProxySessionStatuses.computeIfAbsent(eventId, k -> new LinkedHashMap<>()).put(originalSerial, status);
    }

    private Response matchesProxyRoute(String method, String path, Map<String, String> query) throws JSONException {
        String[] parts = path.substring(1).split("/");
        if (parts.length != 3 || !mEvents.containsKey(parts[1]) || !"GET".equals(method)) return null;
        String eventId = parts[1];
        if (parts[2].equals("recommendations")) {
            String token = query.get("sso_token");
            String attendeeKey = token == null || token.isEmpty() ? null : mSsoTokens.get(token);
            if (token != null && !token.isEmpty() && attendeeKey == null) {
                return json(401, new JSONObject().put("error_code", 401).put("msg", "Not logged in"));
            }
            JSONArray list = new JSONArray();
            for (JSONObject item : mProxyRecommendations.getOrDefault(eventId, new ArrayList<>())) {
                boolean forHim = item.isNull("username")
                        || (eventId + "/" + item.getString("username")).equals(attendeeKey);
                String subtype = query.get("subtype");
                if (!forHim || !item.getString("type").equals(query.get("type"))
                        || (subtype != null && !subtype.isEmpty() && !subtype.equals(item.optString("subtype")))) {
                    continue;
                }
                list.put(new JSONObject().put("object_id", item.getString("object_id")).put("type", item.getString("type"))
                        .put("subtype", item.optString("subtype")).put("phrase", item.optString("phrase")));
            }
            return json(200, new JSONObject().put("msg", "OK").put("error_code", JSONObject.NULL)
                    .put("data", new JSONObject().put("recommendations", list)));
        }
        if (parts[2].equals("session_status")) {
            JSONArray list = new JSONArray();
            for (Map.Entry<String, String> entry
                    : mProxySessionStatuses.getOrDefault(eventId, new LinkedHashMap<>()).entrySet()) {
                list.put(new JSONObject().put("object_id", entry.getKey()).put("status", entry.getValue()));
            }
            return json(200, new JSONObject().put("msg", "OK").put("error_code", JSONObject.NULL)
                    .put("data", new JSONObject().put("session_status", list)));
        }
        return null;
    }

    // ---- proxy services: login and session registrations ----
    // Paths as the app's ProxyApi names them: {version}/{eventCode}/login,
    // {version}/{eventCode}/registrations[/register|/cancel|/dropswap]. Registrations are kept per
    // attendee by the session's original serial; a session with a seat limit wait-lists the
    // attendees past it.

    private final Map<String, String> mSsoTokens = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> mRegistrations = new LinkedHashMap<>();
    private final Map<String, Integer> mSeats = new LinkedHashMap<>();

    /** Gives a session (added before the first download) its original serial, the id the proxy knows it by. */
    public synchronized void setOriginalSerial(String eventId, long serial, String originalSerial) {
        for (ContentValues session : mEvents.get(eventId).sessions) {
            if (session.getAsLong("serial") == serial) session.put("original_serial", originalSerial);
        }
    }

    /** Limits the seats of a session (by original serial); registrations past it are wait-listed. */
    public synchronized void setSessionSeats(String eventId, String originalSerial, int seats) {
        mSeats.put(eventId + "/" + originalSerial, seats);
    }

    /** The status an attendee's registration to a session has here, or null. */
    public synchronized String registrationStatus(String eventId, String username, String originalSerial) {
        Map<String, String> registrations = mRegistrations.get(eventId + "/" + username);
        return registrations == null ? null : registrations.get(originalSerial);
    }

    private Response proxyRoute(String method, String path, Map<String, String> query, String body)
            throws JSONException {
        String[] parts = path.substring(1).split("/");
        if (parts.length < 3 || !mEvents.containsKey(parts[1])) return null;
        String eventId = parts[1];
        if (parts.length == 3 && parts[2].equals("login") && "POST".equals(method)) {
            JSONObject request = new JSONObject(body);
            Attendee attendee = mAttendees.get(eventId + "/" + request.optString("username"));
            if (attendee == null) attendee = oidcAttendee(eventId, request.optString("password"));   // Okta sign-in, below
            else if (!attendee.password.equals(request.optString("password"))) attendee = null;
            if (attendee == null) {
                return json(401, new JSONObject().put("error_code", 401).put("msg", "Wrong username or password"));
            }
            String token = java.util.UUID.randomUUID().toString();
            mSsoTokens.put(token, eventId + "/" + attendee.username);
            return json(200, new JSONObject().put("request_id", token)
                    .put("data", new JSONObject().put("sso_token", token).put("sso_id", String.valueOf(attendee.id))));
        }
        if (!parts[2].equals("registrations")) return null;
        String attendeeKey = mSsoTokens.get(query.get("sso_token"));
        if (attendeeKey == null) {
            return json(401, new JSONObject().put("error_code", 401).put("msg", "Not logged in"));
        }
        Map<String, String> registrations = mRegistrations.computeIfAbsent(attendeeKey, k -> new LinkedHashMap<>());
        JSONObject answer = new JSONObject().put("msg", "Success");
        if (parts.length == 3 && "GET".equals(method)) {
            JSONArray list = new JSONArray();
            for (Map.Entry<String, String> entry : registrations.entrySet()) {
                list.put(registration(entry.getKey(), entry.getValue()));
            }
            return json(200, answer.put("data", new JSONObject().put("registrations", list)));
        }
        if (parts.length == 4 && parts[3].equals("dropswap") && "POST".equals(method)) {
            JSONObject data = new JSONObject(body).getJSONObject("data");
            JSONArray removed = new JSONArray();
            JSONArray remove = data.optJSONArray("remove");
            for (int i = 0; remove != null && i < remove.length(); i++) {
                String id = remove.getJSONObject(i).getString("object_id");
                removed.put(registration(id, setRegistration(eventId, registrations, id, false)));
            }
            JSONArray added = new JSONArray();
            JSONArray add = data.optJSONArray("add");
            for (int i = 0; add != null && i < add.length(); i++) {
                String id = add.getJSONObject(i).getString("object_id");
                added.put(registration(id, setRegistration(eventId, registrations, id, true)));
            }
            return json(200, answer.put("data", new JSONObject().put("added", added).put("removed", removed)));
        }
        if (parts.length == 4 && "PUT".equals(method)
                && (parts[3].equals("register") || parts[3].equals("cancel"))) {
            String id = new JSONObject(body).getJSONObject("data").getString("object_id");
            String status = setRegistration(eventId, registrations, id, parts[3].equals("register"));
            return json(200, answer.put("data", registration(id, status)));
        }
        return json(404, new JSONObject().put("error_code", 404).put("msg", "Not found: " + path));
    }

    // ---- What the details screen and registrations read. The event table gets its details display type
    // (null: the type's short name, "e"); details_display holds the sections of each display type in
    // row order (style header, tags, an action type's name such as "reminders", ...). ----

    private final Map<String, List<ContentValues>> mDetailsDisplay = new LinkedHashMap<>();

    /** A section of the details screens of display type (for sessions "e"), shown in the order added. */
    public synchronized void addDetailsDisplay(String eventId, String type, String style, String options) {
        ContentValues row = new ContentValues();
        row.put("type", type);
        row.put("style", style);
        row.put("options", options);
        mDetailsDisplay.computeIfAbsent(eventId, k -> new ArrayList<>()).add(row);
    }

    private void restScheduleTables(Event event, SQLiteDatabase db) {
        // registration_requirement: 1 marks a session one registers for (any other value: one cannot)
        List<String> have = new ArrayList<>();
        try (android.database.Cursor columns = db.rawQuery("PRAGMA table_info(event)", null)) {
            while (columns.moveToNext()) have.add(columns.getString(1));
        }
        for (String column : new String[]{"details_display_type TEXT", "registration_requirement INTEGER"}) {
            if (!have.contains(column.split(" ")[0])) db.execSQL("ALTER TABLE event ADD COLUMN " + column);
        }
        db.execSQL("CREATE TABLE IF NOT EXISTS details_display (type TEXT, style TEXT, options TEXT,"
                + " data_extension_key TEXT)");
        List<ContentValues> rows = mDetailsDisplay.get(event.id);
        if (rows != null) for (ContentValues row : rows) db.insert("details_display", null, row);
    }

    // ---- sessions one registers for ----

    private final Map<String, Integer> mRegistrationRequirements = new LinkedHashMap<>();

    /** Sets a session's registration_requirement (1: attendees register for it), before the first download. */
    public synchronized void setRegistrationRequirement(String eventId, long serial, int requirement) {
        mRegistrationRequirements.put(eventId + "/" + serial, requirement);
    }

    private void restRegistrationRequirements(Event event, SQLiteDatabase db) {
        // the event types (Private Session, Locked Session, ...) and the sessions they hold; none here
        db.execSQL("CREATE TABLE IF NOT EXISTS type (id INTEGER PRIMARY KEY, name TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS type_definition (type_id INTEGER, table_name TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS type_event_links (type_id INTEGER, event_id INTEGER)");
        for (Map.Entry<String, Integer> entry : mRegistrationRequirements.entrySet()) {
            if (!entry.getKey().startsWith(event.id + "/")) continue;
            db.execSQL("UPDATE event SET registration_requirement = ? WHERE serial = ?",
                    new Object[]{entry.getValue(), entry.getKey().substring(event.id.length() + 1)});
        }
    }

    private String setRegistration(String eventId, Map<String, String> registrations, String id, boolean register) {
        String current = registrations.get(id);
        if (!register) {
            registrations.put(id, "Cancelled");
        } else if (!"Registered".equals(current) && !"Waitlisted".equals(current)) {
            Integer seats = mSeats.get(eventId + "/" + id);
            int taken = 0;
            for (Map.Entry<String, Map<String, String>> entry : mRegistrations.entrySet()) {
                if (entry.getKey().startsWith(eventId + "/") && "Registered".equals(entry.getValue().get(id))) taken++;
            }
            registrations.put(id, seats == null || taken < seats ? "Registered" : "Waitlisted");
        }
        return registrations.get(id);
    }

    private static JSONObject registration(String id, String status) throws JSONException {
        return new JSONObject().put("object_id", id).put("status", status);
    }

    private Response sync(String method, String path, String body) throws JSONException {
        if ("POST".equals(method)) {
            mPosted.add(new Posted(path, body));
        }
        JSONObject answer = new JSONObject().put("status", "ok");
        if (path.equals("/v1/favorite/sync/")) {
            // the favourites held for the caller are the ones it last posted
            JSONObject posted = body.isEmpty() ? new JSONObject() : new JSONObject(body);
            answer.put("version", String.valueOf(mPosted.size()))
                    .put("favorites", posted.optJSONArray("favorites") == null ? new JSONArray() : posted.getJSONArray("favorites"));
        }
        return json(200, answer);
    }

    // ---- the legacy sync services (favorites, notes, feedback, direct messages,
    // attendee data, social network, game, footfall). Each keeps what the app posts and answers
    // from what it keeps. ----

    /** Favorites per list type (schedule_list, index_list, ...) by object id, newest entry kept. */
    private final Map<String, Map<String, JSONObject>> mFavorites = new LinkedHashMap<>();
    private long mFavoritesVersion = 0;
    private final Map<String, JSONObject> mNotes = new LinkedHashMap<>();
    private final Map<String, JSONObject> mFeedback = new LinkedHashMap<>();
    private final List<JSONObject> mDirectMessages = new ArrayList<>();
    private final Map<String, JSONObject> mAttendeeData = new LinkedHashMap<>();
    private final Map<String, JSONObject> mSocialMessages = new LinkedHashMap<>();
    private final JSONArray mGameSections = new JSONArray();
    private final Map<String, Integer> mGameActionPoints = new LinkedHashMap<>();
    private final List<JSONObject> mGameActions = new ArrayList<>();
    private final JSONArray mGameLeaders = new JSONArray();
    private final List<JSONObject> mFootfall = new ArrayList<>();
    private final Map<String, JSONObject> mPolls = new LinkedHashMap<>();

    /** Extra schedule content per event: table -> its CREATE statement and rows. */
    private final Map<String, Map<String, String>> mScreensTableSql = new LinkedHashMap<>();
    private final Map<String, List<Map.Entry<String, ContentValues>>> mScreensRows = new LinkedHashMap<>();

    /**
     * A row of another schedule table (venue, event_type, ...) in the event's database from the
     * next full download on; createSql makes the table, or null for a table the stand-in makes.
     */
    public synchronized void addScheduleRow(String eventId, String table, String createSql, ContentValues row) {
        Map<String, String> tables = mScreensTableSql.get(eventId);
        if (tables == null) {
            tables = new LinkedHashMap<>();
            mScreensTableSql.put(eventId, tables);
            mScreensRows.put(eventId, new ArrayList<>());
        }
        tables.put(table, createSql);
        mScreensRows.get(eventId).add(new java.util.AbstractMap.SimpleEntry<>(table, row));
    }

    private void screensScheduleTables(Event event, SQLiteDatabase db) {
        Map<String, String> tables = mScreensTableSql.get(event.id);
        if (tables == null) return;
        for (String createSql : tables.values()) if (createSql != null) db.execSQL(createSql);
        for (Map.Entry<String, ContentValues> row : mScreensRows.get(event.id)) {
            if (tables.get(row.getKey()) != null) db.insert(row.getKey(), null, row.getValue());
        }
    }

    /** The rows of the tables the stand-in makes (addScheduleRow with no createSql), once it has made them. */
    private void screensScheduleRows(Event event, SQLiteDatabase db) {
        Map<String, String> tables = mScreensTableSql.get(event.id);
        if (tables == null) return;
        for (Map.Entry<String, ContentValues> row : mScreensRows.get(event.id)) {
            if (tables.get(row.getKey()) == null) db.insert(row.getKey(), null, row.getValue());
        }
    }

    /** The attendee data (get-data) the server holds for an attendee: one object per key. */
    public synchronized void setAttendeeData(long attendeeId, String key, JSONObject value) throws JSONException {
        JSONObject data = mAttendeeData.get(String.valueOf(attendeeId));
        if (data == null) {
            data = new JSONObject();
            mAttendeeData.put(String.valueOf(attendeeId), data);
        }
        data.put(key, value);
    }

    /** A game section; the points of its actions ("actions": [{"key", "points", ...}]) count for the rank. */
    public synchronized void addGameSection(JSONObject section) {
        mGameSections.put(section);
        JSONArray actions = section.optJSONArray("actions");
        for (int i = 0; actions != null && i < actions.length(); i++) {
            JSONObject action = actions.optJSONObject(i);
            mGameActionPoints.put(action.optString("key").toLowerCase(java.util.Locale.US), action.optInt("points"));
        }
    }

    /** A favourite the attendee set elsewhere (list type such as schedule_list; value 1 set, 0 removed), held for the next sync. */
    public synchronized void addFavorite(String listType, long objectId, int value, String timestamp) throws JSONException {
        Map<String, JSONObject> held = mFavorites.get(listType);
        if (held == null) {
            held = new LinkedHashMap<>();
            mFavorites.put(listType, held);
        }
        held.put(String.valueOf(objectId), new JSONObject().put("object_id", objectId).put("value", value).put("timestamp", timestamp));
        mFavoritesVersion++;
    }

    /** A note the attendee wrote elsewhere (type such as event, object id, text), held for the next notes sync. */
    public synchronized void addNote(String type, long objectId, String note, String timestamp) throws JSONException {
        mNotes.put(type + "/" + objectId + "/", new JSONObject().put("type", type).put("object_id", objectId)
                .put("note", note).put("active", 1).put("timestamp", timestamp));
    }

    /** A live poll on a session (type single or multi, options such as ["Yes","No"], time_close ISO 8601), held for the polls sync. */
    public synchronized void addPoll(long sessionId, int id, String question, String type, JSONArray options, String timeClose, boolean active)
            throws JSONException {
        mPolls.put(id + "/", new JSONObject().put("session_id", sessionId).put("id", id).put("question", question).put("type", type)
                .put("options", options).put("results", new JSONArray()).put("num_users", 0).put("time_close", timeClose).put("active", active));
    }

    /** Another player on the leaderboard. */
    public synchronized void addGameLeader(String name, int points) throws JSONException {
        mGameLeaders.put(new JSONObject().put("name", name).put("points", points));
    }

    /** What the footfall uploads brought (one object per beacon sighting). */
    public synchronized List<JSONObject> footfall() {
        return new ArrayList<>(mFootfall);
    }

    private Response screensDispatch(String method, String path, Map<String, String> query, String body) throws JSONException {
        Map<String, String> form = formValues(body);
        switch (path) {
            case "/v1/favorite/sync/":
                return favoriteSync(method, body);
            case "/v1/note/sync/":
                return keyedSync(method, path, body, "notes", mNotes, "type", "object_id");
            case "/v1/poll/sync/":
                return keyedSync(method, path, body, "polls", mPolls, "id");
            case "/v2/feedback/sync/":
                return keyedSync(method, path, body, "feedback", mFeedback, "object_id", "type", "question_set_id", "question_id");
            case "/v1/message/sync/":
                return messageSync(method, body, query, form);
            case "/v1/profile/get-data/": {
                JSONObject data = mAttendeeData.get(query.get("profile_user_id"));
                return json(200, data == null ? new JSONObject() : data);
            }
            case "/v1/action/get-sections/":
                return jsonArray(mGameSections);
            case "/v1/action/get-rank/":
                return json(200, gameRank());
            case "/v1/action/leaderboard/":
                return jsonArray(leaderboard());
            case "/v1s/action/add-actions/":
                return addGameActions(body, form);
            case "/footfall/":
                return footfallUpload(body);
            default:
                break;
        }
        if (path.startsWith("/v2/streams/") && path.contains("/messages/")) {
            return socialMessages(method, path.substring(path.indexOf("/messages/") + "/messages/".length()), query, body);
        }
        return null;
    }

    /** Fields of a multipart form body, else those of a JSON object body; empty otherwise. */
    private static Map<String, String> formValues(String body) {
        Map<String, String> values = new LinkedHashMap<>();
        if (body.startsWith("--")) {
            String boundary = body.substring(0, body.indexOf("\r\n"));
            for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
                int name = part.indexOf("name=\"");
                int start = part.indexOf("\r\n\r\n");
                if (name < 0 || start < 0) continue;
                String key = part.substring(name + 6, part.indexOf('"', name + 6));
                String value = part.substring(start + 4);
                values.put(key, value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value);
            }
        } else if (body.startsWith("{")) {
            try {
                JSONObject obj = new JSONObject(body);
                for (java.util.Iterator<String> it = obj.keys(); it.hasNext(); ) {
                    String key = it.next();
                    values.put(key, obj.get(key).toString());
                }
            } catch (JSONException e) {
                // not a JSON object: no fields
            }
        }
        return values;
    }

    private Response favoriteSync(String method, String body) throws JSONException {
        if ("POST".equals(method) && !body.isEmpty()) {
            mPosted.add(new Posted("/v1/favorite/sync/", body));
            JSONObject lists = new JSONObject(body).optJSONObject("favorites");
            for (java.util.Iterator<String> it = lists == null ? java.util.Collections.<String>emptyIterator() : lists.keys(); it.hasNext(); ) {
                String type = it.next();
                Map<String, JSONObject> held = mFavorites.get(type);
                if (held == null) {
                    held = new LinkedHashMap<>();
                    mFavorites.put(type, held);
                }
                JSONArray entries = lists.getJSONArray(type);
                for (int i = 0; i < entries.length(); i++) {
                    JSONObject entry = entries.getJSONObject(i);
                    JSONObject old = held.get(entry.optString("object_id"));
                    if (old == null || old.optString("timestamp").compareTo(entry.optString("timestamp")) <= 0) {
                        held.put(entry.optString("object_id"), entry);
                    }
                }
            }
            mFavoritesVersion++;
        }
        JSONObject favorites = new JSONObject();
        for (Map.Entry<String, Map<String, JSONObject>> list : mFavorites.entrySet()) {
            favorites.put(list.getKey(), new JSONArray(list.getValue().values()));
        }
        return json(200, new JSONObject().put("status", "ok").put("version", String.valueOf(mFavoritesVersion))
                .put("favorites", favorites));
    }

    /** A sync whose items are kept by the given key fields; the answer holds every item kept. */
    private Response keyedSync(String method, String path, String body, String arrayKey, Map<String, JSONObject> held, String... keyFields)
            throws JSONException {
        if ("POST".equals(method) && !body.isEmpty()) {
            mPosted.add(new Posted(path, body));
            JSONArray items = new JSONObject(body).optJSONArray(arrayKey);
            for (int i = 0; items != null && i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                StringBuilder key = new StringBuilder();
                for (String field : keyFields) key.append(item.optString(field)).append('/');
                held.put(key.toString(), item);
            }
        }
        return json(200, new JSONObject().put("status", "ok").put(arrayKey, new JSONArray(held.values())));
    }

    private Response messageSync(String method, String body, Map<String, String> query, Map<String, String> form)
            throws JSONException {
        String user = query.get("user_id");
        String posted = form.containsKey("messages") ? form.get("messages") : query.get("messages");
        JSONArray messages = posted == null || posted.isEmpty() ? new JSONArray() : new JSONArray(posted);
        for (int i = 0; i < messages.length(); i++) {
            JSONObject message = messages.getJSONObject(i);
            user = message.optString("sender_id");
            boolean known = false;
            for (JSONObject held : mDirectMessages) known |= held.optString("uuid").equals(message.optString("uuid"));
            if (!known) mDirectMessages.add(message);
        }
        JSONArray answer = new JSONArray();
        for (JSONObject held : mDirectMessages) {
            if (user == null || user.equals(held.optString("sender_id")) || user.equals(held.optString("recipient_id"))) {
                answer.put(held);
            }
        }
        return json(200, new JSONObject().put("status", "ok").put("version", String.valueOf(mDirectMessages.size()))
                .put("messages", answer));
    }

    /** Social network messages: list (optionally by hashtag), one message, post, likes. */
    private Response socialMessages(String method, String rest, Map<String, String> query, String body) throws JSONException {
        if (rest.isEmpty() || rest.equals("/")) {
            if ("POST".equals(method)) {
                JSONArray posted = new JSONObject(body).optJSONArray("messages");
                for (int i = 0; posted != null && i < posted.length(); i++) {
                    JSONObject message = posted.getJSONObject(i);
                    if (!message.has("sender_id")) message.put("sender_id", 0);
                    message.put("visible", 1).put("likes", message.optInt("likes", 0)).put("comments", 0);
                    if (message.has("parent_uuid") && mSocialMessages.containsKey(message.optString("parent_uuid"))) {
                        JSONObject parent = mSocialMessages.get(message.optString("parent_uuid"));
                        parent.put("comments", parent.optInt("comments") + 1);
                    }
                    mSocialMessages.put(message.getString("uuid"), message);
                }
                return json(200, new JSONObject().put("status", "ok"));
            }
            String tag = query.get("hashtags");
            JSONArray list = new JSONArray();
            for (JSONObject message : mSocialMessages.values()) {
                if (message.has("parent_uuid") && !message.optString("parent_uuid").isEmpty()) continue;
                if (tag != null && !tag.isEmpty() && !String.valueOf(message.optJSONArray("hashtags")).contains(tag)) continue;
                list.put(message);
            }
            return json(200, new JSONObject().put("messages", list));
        }
        String uuid = rest.replaceAll("/.*$", "");
        JSONObject message = mSocialMessages.get(uuid);
        if (message == null) return json(404, new JSONObject().put("error_code", 404));
        if (rest.contains("/likes")) {
            int likes = message.optInt("likes") + ("DELETE".equals(method) ? -1 : 1);
            message.put("likes", Math.max(0, likes));
            return json(200, new JSONObject().put("status", "ok"));
        }
        return json(200, new JSONObject().put("messages", message));
    }

    private int gamePoints() {
        int points = 0;
        for (JSONObject action : mGameActions) {
            Integer value = mGameActionPoints.get(action.optString("key"));
            points += value == null ? 0 : value;
        }
        return points;
    }

    private JSONArray leaderboard() throws JSONException {
        List<JSONObject> leaders = new ArrayList<>();
        for (int i = 0; i < mGameLeaders.length(); i++) leaders.add(new JSONObject(mGameLeaders.getJSONObject(i).toString()));
        leaders.add(new JSONObject().put("name", "me").put("points", gamePoints()).put("me", true));
        leaders.sort((a, b) -> Integer.compare(b.optInt("points"), a.optInt("points")));
        JSONArray ranked = new JSONArray();
        for (int i = 0; i < leaders.size(); i++) ranked.put(leaders.get(i).put("rank", i + 1));
        return ranked;
    }

    private JSONObject gameRank() throws JSONException {
        JSONArray ranked = leaderboard();
        for (int i = 0; i < ranked.length(); i++) {
            if (ranked.getJSONObject(i).optBoolean("me")) {
                return new JSONObject().put("points", gamePoints()).put("rank", ranked.getJSONObject(i).getInt("rank"));
            }
        }
        return new JSONObject().put("points", 0);
    }

    private Response addGameActions(String body, Map<String, String> form) throws JSONException {
        String actions = form.get("actions");
        JSONArray posted = actions == null || actions.isEmpty() ? new JSONArray() : new JSONArray(actions);
        JSONArray results = new JSONArray();
        for (int i = 0; i < posted.length(); i++) {
            JSONObject action = posted.getJSONObject(i);
            if (mGameActionPoints.containsKey(action.optString("key"))) {
                mGameActions.add(action);
                results.put(new JSONObject().put("key", action.optString("key")).put("info", "ok"));
            } else {
                results.put(new JSONObject().put("key", action.optString("key")).put("error", "unknown action"));
            }
        }
        return json(200, new JSONObject().put("rank", gameRank()).put("request", results));
    }

    private Response footfallUpload(String body) throws JSONException {
        JSONArray sightings = new JSONArray(body);
        for (int i = 0; i < sightings.length(); i++) mFootfall.add(sightings.getJSONObject(i));
        return json(200, new JSONObject().put("status", "success"));
    }

    private static Response jsonArray(JSONArray body) {
        return new Response(200, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Permissions granted per attendee (event/username), as the login answers them: {permission: 1}. */
    private final Map<String, JSONObject> mPermissions = new LinkedHashMap<>();

    /** Grants the attendee a permission (such as attendee_messaging_instant) from the next login on. */
    public synchronized void grantPermission(String eventId, String username, String permission) throws JSONException {
        mPermissions.computeIfAbsent(eventId + "/" + username, k -> new JSONObject()).put(permission, 1);
    }

    private JSONObject attendeePermissions(Attendee attendee) throws JSONException {
        JSONObject granted = mPermissions.get(attendee.eventId + "/" + attendee.username);
        return granted == null ? new JSONObject() : new JSONObject(granted.toString());
    }

    /** A direct message one attendee sent another (by username), held for the recipient's next message sync. */
    public synchronized void addDirectMessage(String eventId, String from, String to, String text, String timestamp) throws JSONException {
        mDirectMessages.add(new JSONObject().put("uuid", java.util.UUID.randomUUID().toString())
                .put("sender_id", mAttendees.get(eventId + "/" + from).id)
                .put("recipient_id", mAttendees.get(eventId + "/" + to).id)
                .put("message", text).put("timestamp", timestamp));
    }

    /** The direct messages held, in the order received. */
    public synchronized List<JSONObject> directMessages() {
        return new ArrayList<>(mDirectMessages);
    }

    /** Version of the attendee databases served (ms, whole seconds): fixed when first asked. */
    private long mAttendeeDbVersion;

    /**
     * The event's attendee database when it has attendees and the app's is not that version;
     * otherwise no change. It comes whole ("sqlite"), versioned by its date in ms.
     */
    private Response attendeeDatabaseUpdates(Map<String, String> query) throws JSONException {
        String eventId = String.valueOf(query.get("pid"));
        JSONObject body = new JSONObject().put("msg", "ok").put("status", "ok");
        if (!mEvents.containsKey(eventId) || attendeesOf(eventId).isEmpty()) return json(200, body.put("type", "nochange"));
        if (mAttendeeDbVersion == 0) mAttendeeDbVersion = System.currentTimeMillis() / 1000 * 1000;
        if (String.valueOf(mAttendeeDbVersion).equals(query.get("version"))) return json(200, body.put("type", "nochange"));
        File file = attendeeDatabase(eventId);
        return json(200, body.put("type", "sqlite").put("version", String.valueOf(mAttendeeDbVersion))
                .put("content", url() + "files/attendee/" + eventId + "/" + mAttendeeDbVersion + ".sqlite")
                .put("size", file.length()));
    }

    private Response attendeeDatabaseFile(String path) throws IOException {
        String eventId = path.substring("/files/attendee/".length()).split("/")[0];
        if (!mEvents.containsKey(eventId)) return new Response(404, "text/plain", new byte[0]);
        return new Response(200, "application/octet-stream", Files.readAllBytes(attendeeDatabase(eventId).toPath()));
    }

    private List<Attendee> attendeesOf(String eventId) {
        List<Attendee> attendees = new ArrayList<>();
        for (Attendee attendee : mAttendees.values()) if (attendee.eventId.equals(eventId)) attendees.add(attendee);
        return attendees;
    }

    /** The attendee database of the event: its attendees (name split at the first space), active, in the order added. */
    private File attendeeDatabase(String eventId) {
        File file = new File(mFolder, "attendee-" + eventId + "-" + mAttendeeDbVersion + ".sqlite");
        if (file.exists()) return file;
        mFolder.mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        try {
            db.execSQL("CREATE TABLE info (key TEXT PRIMARY KEY, value TEXT)");
            db.execSQL("CREATE TABLE attendee (serial INTEGER PRIMARY KEY, first_name TEXT, last_name TEXT, picture_url TEXT,"
                    + " subtitle TEXT, active INTEGER, sort_order TEXT, attendee_top_filter_ref INTEGER, details_display_type TEXT,"
                    + " original_serial TEXT)");
            db.execSQL("CREATE TABLE data_extensions (serial_ref INTEGER, key TEXT, value TEXT, PRIMARY KEY (serial_ref, key))");
            java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", java.util.Locale.US);
            ContentValues info = new ContentValues();
            info.put("key", "version");
            info.put("value", format.format(new java.util.Date(mAttendeeDbVersion)));
            db.insert("info", null, info);
            for (Attendee attendee : attendeesOf(eventId)) {
                int space = attendee.name.indexOf(' ');
                ContentValues row = new ContentValues();
                row.put("serial", attendee.id);
                row.put("first_name", space < 0 ? attendee.name : attendee.name.substring(0, space));
                row.put("last_name", space < 0 ? "" : attendee.name.substring(space + 1));
                row.put("active", 1);
                row.put("sort_order", attendee.name);
                row.put("details_display_type", "a");
                row.put("original_serial", String.valueOf(attendee.id));
                db.insert("attendee", null, row);
            }
            attendeeCategoriesAndTags(eventId, db);   // attendee categories and tags, below
        } finally {
            db.close();
        }
        return file;
    }

    // ---- end of the legacy sync services ----

    // ---- the attendee categories (attendee_category, attendee_category_links) and tags
    // (attendee_tag_links) of the attendee database, as AttendeeCategory, Attendee and TagLinks read them ----

    private final Map<String, List<Object[]>> mAttendeeCategories = new LinkedHashMap<>();
    private final Map<String, List<Object[]>> mAttendeeCategoryLinks = new LinkedHashMap<>();
    private final Map<String, List<Object[]>> mAttendeeTags = new LinkedHashMap<>();

    /** An active attendee category of the event, listed in the order added, before the attendee database's first download. */
    public synchronized void addAttendeeCategory(String eventId, long serial, String title) {
        List<Object[]> categories = mAttendeeCategories.computeIfAbsent(eventId, k -> new ArrayList<>());
        categories.add(new Object[]{serial, title, 1, categories.size()});
    }

    /** Puts the attendee (by username) in the attendee category. */
    public synchronized void linkAttendeeToCategory(String eventId, String username, long category) {
        mAttendeeCategoryLinks.computeIfAbsent(eventId, k -> new ArrayList<>())
                .add(new Object[]{category, mAttendees.get(eventId + "/" + username).id});
    }

    /** Gives the attendee (by username) the tag. */
    public synchronized void addAttendeeTag(String eventId, String username, String tag) {
        mAttendeeTags.computeIfAbsent(eventId, k -> new ArrayList<>())
                .add(new Object[]{tag, mAttendees.get(eventId + "/" + username).id});
    }

    private void attendeeCategoriesAndTags(String eventId, SQLiteDatabase db) {
        db.execSQL("CREATE TABLE attendee_category (serial INTEGER PRIMARY KEY, title TEXT, picture_url TEXT, active INTEGER,"
                + " sort_order INTEGER)");
        db.execSQL("CREATE TABLE attendee_category_links (category INTEGER, attendee INTEGER)");
        db.execSQL("CREATE TABLE attendee_tag_links (tag TEXT, attendee INTEGER)");
        for (Object[] category : mAttendeeCategories.getOrDefault(eventId, new ArrayList<>())) {
            db.execSQL("INSERT INTO attendee_category (serial, title, active, sort_order) VALUES (?, ?, ?, ?)", category);
        }
        for (Object[] link : mAttendeeCategoryLinks.getOrDefault(eventId, new ArrayList<>())) {
            db.execSQL("INSERT INTO attendee_category_links (category, attendee) VALUES (?, ?)", link);
        }
        for (Object[] tag : mAttendeeTags.getOrDefault(eventId, new ArrayList<>())) {
            db.execSQL("INSERT INTO attendee_tag_links (tag, attendee) VALUES (?, ?)", tag);
        }
    }

    // ---- end of the attendee categories and tags ----

    // ---- Okta sign-in at the proxy and the event ----
    // The proxy takes, in place of a password, an ID token of the OIDC provider it trusts, for the
    // attendee with the token's preferred_username; the event login takes the proxy's sso token for
    // the attendee whose id ends the user name (the app puts its SSO prefix before it).

    private OidcProviderServer mOidcProvider;

    /** The OIDC provider whose ID tokens the proxy's login accepts. */
    public synchronized void trustOidcProvider(OidcProviderServer provider) {
        mOidcProvider = provider;
    }

    private Attendee oidcAttendee(String eventId, String idToken) throws JSONException {
        JSONObject claims = mOidcProvider == null ? null : mOidcProvider.verify(idToken);
        return claims == null ? null : mAttendees.get(eventId + "/" + claims.optString("preferred_username"));
    }

    private Attendee ssoAttendee(JSONObject body) {
        String key = mSsoTokens.get(body.optString("pass"));
        Attendee attendee = key == null ? null : mAttendees.get(key);
        if (attendee == null || !attendee.eventId.equals(body.optString("pid"))
                || !body.optString("user").endsWith(String.valueOf(attendee.id))) return null;
        return attendee;
    }

    // ---- end of Okta sign-in ----
    // ---- the venue map regions (map_region), the venues they hold (venue_map_region_links) and the
    // venue a session takes place in (event.venue), as the map screens and the detail page's map section read
    // them. ----

    private final Map<String, List<Object[]>> mMapRegions = new LinkedHashMap<>();
    private final Map<String, List<long[]>> mVenueRegionLinks = new LinkedHashMap<>();
    private final Map<String, List<long[]>> mSessionVenues = new LinkedHashMap<>();

    /** A map region of the event (deepMap: an indoor map a deep-map provider shows), before the first download. */
    public synchronized void addMapRegion(String eventId, long serial, String name, double lat, double lon, int zoom,
                                          boolean showMainMap, boolean deepMap) {
        mMapRegions.computeIfAbsent(eventId, k -> new ArrayList<>()).add(new Object[]{serial, name, lat, lon, zoom,
                showMainMap ? 1 : 0, deepMap ? 1 : 0});
    }

    /** Puts the venue in the map region. */
    public synchronized void linkVenueToMapRegion(String eventId, long venue, long region) {
        mVenueRegionLinks.computeIfAbsent(eventId, k -> new ArrayList<>()).add(new long[]{venue, region});
    }

    /** The venue the session takes place in. */
    public synchronized void setSessionVenue(String eventId, long session, long venue) {
        mSessionVenues.computeIfAbsent(eventId, k -> new ArrayList<>()).add(new long[]{session, venue});
    }

    private void mapScheduleTables(Event event, SQLiteDatabase db) {
        List<Object[]> regions = mMapRegions.get(event.id);
        List<long[]> links = mVenueRegionLinks.get(event.id);
        List<long[]> venues = mSessionVenues.get(event.id);
        if (regions == null && links == null && venues == null) return;   // the event has no map content
        db.execSQL("CREATE TABLE IF NOT EXISTS map_region (serial INTEGER PRIMARY KEY, name TEXT, tiles_url TEXT,"
                + " gps_lat REAL, gps_long REAL, zoom_level INTEGER, show_main_map INTEGER, min_zoom INTEGER,"
                + " max_zoom INTEGER, sort_order INTEGER, subtitle TEXT, ocean_map INTEGER, is_deep_map INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS venue_map_region_links (venue INTEGER, map_region INTEGER)");
        if (regions != null) for (Object[] region : regions) {
            db.execSQL("INSERT INTO map_region (serial, name, gps_lat, gps_long, zoom_level, show_main_map, is_deep_map,"
                    + " sort_order) VALUES (?, ?, ?, ?, ?, ?, ?, ?)", new Object[]{region[0], region[1], region[2],
                    region[3], region[4], region[5], region[6], region[0]});
        }
        if (links != null) for (long[] link : links) {
            db.execSQL("INSERT INTO venue_map_region_links (venue, map_region) VALUES (?, ?)", new Object[]{link[0], link[1]});
        }
        if (venues == null) return;
        boolean hasVenue = false;
        try (android.database.Cursor columns = db.rawQuery("PRAGMA table_info(event)", null)) {
            while (columns.moveToNext()) hasVenue |= "venue".equals(columns.getString(1));
        }
        if (!hasVenue) db.execSQL("ALTER TABLE event ADD COLUMN venue INTEGER");
        for (long[] venue : venues) {
            db.execSQL("UPDATE event SET venue = ? WHERE serial = ?", new Object[]{venue[1], venue[0]});
        }
    }

    // ---- end of the venue map regions ----

    private static Response json(int code, JSONObject body) {
        return new Response(code, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    // ---- web view link exchange ----
    // GET v1/webview/link-exchange/?pid=<event>&url=<app link>: the app link's target (its target_url query) is
    // exchanged for the URL and headers held for it in that event, under a fresh uuid; a link held for none is 404.

    private final Map<String, JSONObject> mLinkExchanges = new LinkedHashMap<>();
    private final List<String> mLinkExchangeUuids = new ArrayList<>();

    /** Links to targetUrl in the event are exchanged for url, sent with the headers (name, value, ...). */
    public synchronized void addLinkExchange(String eventId, String targetUrl, String url, String... headers)
            throws JSONException {
        JSONObject held = new JSONObject();
        for (int i = 0; i + 1 < headers.length; i += 2) held.put(headers[i], headers[i + 1]);
        mLinkExchanges.put(eventId + "/" + targetUrl, new JSONObject().put("url", url).put("headers", held));
    }

    /** The uuids of the exchanges answered, in order. */
    public synchronized List<String> linkExchangeUuids() {
        return new ArrayList<>(mLinkExchangeUuids);
    }

    private Response linkExchangeRoute(String path, Map<String, String> query) throws JSONException {
        if (!path.equals("/v1/webview/link-exchange/")) return null;
        String link = query.get("url");
        String target = link == null ? null : query(URI.create(link).getRawQuery()).get("target_url");
        JSONObject held = mLinkExchanges.get(query.get("pid") + "/" + target);
        if (held == null) {
            return json(404, new JSONObject().put("error_code", 404).put("msg", "No link exchange for " + link));
        }
        String uuid = java.util.UUID.randomUUID().toString();
        mLinkExchangeUuids.add(uuid);
        return json(200, new JSONObject(held.toString()).put("uuid", uuid));
    }

    // ---- the attendee's photo upload (PUT v4/attendees/{pid}/image, the picture as
    // the body, signed with the attendee's session token) ----

    private final Map<Long, byte[]> mAttendeeImages = new LinkedHashMap<>();

    /** The photo the attendee of that event last uploaded, or null. */
    public synchronized byte[] attendeeImage(String eventId, String username) {
        Attendee attendee = mAttendees.get(eventId + "/" + username);
        return attendee == null ? null : mAttendeeImages.get(attendee.id);
    }

    private boolean attendeeImageRoute(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        java.util.regex.Matcher matcher = java.util.regex.Pattern.compile("/v4/attendees/([^/]+)/image/?").matcher(path);
        if (!"PUT".equals(exchange.getRequestMethod()) || !matcher.matches()) return false;
        byte[] image = exchange.getRequestBody().readAllBytes();
        String caller = mConnect.attendeeOf(exchange.getRequestHeaders().getFirst("X-EB-Attendee-Auth"));
        Response response;
        try {
            synchronized (this) {
                Attendee attendee = null;
                for (Attendee each : mAttendees.values()) {
                    if (String.valueOf(each.id).equals(caller) && each.eventId.equals(matcher.group(1))) attendee = each;
                }
                if (attendee == null) {
                    response = json(401, new JSONObject().put("error_code", 401).put("msg", "Not signed in"));
                } else if (image.length == 0) {
                    response = json(400, new JSONObject().put("error_code", 400).put("msg", "No image"));
                } else {
                    mAttendeeImages.put(attendee.id, image);
                    response = json(200, new JSONObject().put("status", "ok"));
                }
            }
        } catch (JSONException e) {
            response = new Response(500, "text/plain", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        exchange.sendResponseHeaders(response.code, response.body.length == 0 ? -1 : response.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response.body);
        }
        return true;
    }
}
