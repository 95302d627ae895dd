// Stand-in for the Discover and Today services of the event backend, for the library features
// (com.pritelor.library): EventBackendServer hands it the requests under their paths. It keeps the
// Discover screens and the Today image feed it is given and answers from them. It also adds the
// tables the schedule screens read to the schedule database the server makes.
package com.galnevel.cestech.standin;

import org.json.JSONException;
import org.json.JSONObject;

import android.database.sqlite.SQLiteDatabase;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class LibraryRoutes {

    /** An answer: status, ETag (or null) and JSON body (or null). */
    public static final class Answer {
        final int code;
        final String etag;
        final String body;

        Answer(int code, String etag, String body) {
            this.code = code;
            this.etag = etag;
            this.body = body;
        }

        void send(HttpExchange exchange) throws IOException {
            byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            if (etag != null) exchange.getResponseHeaders().set("ETag", etag);
            exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private static final class Screen {
        final String json;
        final long version;

        Screen(String json, long version) {
            this.json = json;
            this.version = version;
        }
    }

    private final Map<String, Screen> mDiscoverScreens = new LinkedHashMap<>();
    private long mNextVersion = 1;
    private String mTodayImages;

    /** Stores (or replaces) the Discover screen of a sequence; a replaced screen gets a new ETag. */
    public synchronized void putDiscoverScreen(String sequenceId, String screenJson) {
        mDiscoverScreens.put(sequenceId, new Screen(screenJson, mNextVersion++));
    }

    /**
     * Adds to a schedule database what the schedule screens read: the session columns under the
     * schedule's names (times as "yyyy-MM-dd HH:mm:ss" UTC), visibility (every session
     * visible), categories and their links, and the data extensions.
     */
    public static void addScheduleTables(SQLiteDatabase db) {
        for (String column : new String[]{"subtitle TEXT", "venue INTEGER",
                "picture_url TEXT", "picture_plugin_code TEXT", "time_display TEXT", "is_tba INTEGER", "rank INTEGER"}) {
            db.execSQL("ALTER TABLE event ADD COLUMN " + column);
        }
        db.execSQL("UPDATE event SET time_start = substr(replace(start_date, 'T', ' '), 1, 19),"
                + " time_stop = substr(replace(end_date, 'T', ' '), 1, 19)");
        db.execSQL("CREATE TABLE Allowed (id TEXT, type TEXT, allowed INTEGER)");
        db.execSQL("INSERT INTO Allowed (id, type, allowed) SELECT CAST(serial AS TEXT), 'event', 1 FROM event");
        db.execSQL("CREATE TABLE IF NOT EXISTS event_category (serial INTEGER PRIMARY KEY, name TEXT, priority INTEGER,"
                + " picture_url TEXT, top_filter_ref INTEGER, parent_ref INTEGER, show_in_filters INTEGER DEFAULT 1, sort_order INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS event_event_category_links (event INTEGER, event_category INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS event_category_closure (parent_ref INTEGER, child_ref INTEGER)");
        db.execSQL("CREATE TABLE venue_category (serial INTEGER PRIMARY KEY, name TEXT, priority INTEGER,"
                + " picture_url TEXT, sort_order INTEGER, parent_ref INTEGER, top_filter_ref INTEGER)");
        db.execSQL("CREATE TABLE venue_venue_category_links (venue INTEGER, venue_category INTEGER)");
        db.execSQL("CREATE TABLE venue_category_closure (parent_ref INTEGER, child_ref INTEGER)");
        db.execSQL("CREATE TABLE top_filter (serial INTEGER PRIMARY KEY, name TEXT, priority INTEGER, sort_order INTEGER,"
                + " color TEXT, picture_url TEXT, picture_thumb_url TEXT)");
        db.execSQL("CREATE TABLE data_extensions (serial_ref TEXT, key TEXT, value TEXT)");
        // the legacy screens' tables: links (/action_links), indexes and their categories (/index_category,
        // /indexes, /index), HTML pages (/game_rules?page=)
        db.execSQL("CREATE TABLE IF NOT EXISTS action_links (serial INTEGER PRIMARY KEY, title TEXT, picture_url_android TEXT,"
                + " action_type TEXT, action_value TEXT, picture_size TEXT, action_sections_ref INTEGER, parent_ref INTEGER,"
                + " navigation_page_ref INTEGER, platform TEXT, tablet TEXT, landscape TEXT, sort_order INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS event_type (serial INTEGER PRIMARY KEY, original_serial TEXT, name TEXT,"
                + " name_index TEXT, sort_order INTEGER, subtitle TEXT, picture_url TEXT, display_style TEXT,"
                + " details_display_type TEXT, top_filter_ref INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS event_type_category (serial INTEGER PRIMARY KEY, name TEXT, picture_url TEXT,"
                + " parent_ref INTEGER, sort_order INTEGER, top_filter_ref INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS event_type_category_closure (parent_ref INTEGER, child_ref INTEGER, depth INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS event_type_event_type_category_links (event_type INTEGER,"
                + " event_type_category INTEGER, group_name TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS page (serial INTEGER PRIMARY KEY, name TEXT, content TEXT)");
    }

    /** Featured sessions (event.rank) per event: session serial -> rank. */
    private final Map<String, Map<Long, Integer>> mSessionRanks = new LinkedHashMap<>();

    /** Makes a session featured (the Discover featured-sessions container lists ranked sessions). */
    public synchronized void setSessionRank(String eventId, long serial, int rank) {
        Map<Long, Integer> ranks = mSessionRanks.get(eventId);
        if (ranks == null) {
            ranks = new LinkedHashMap<>();
            mSessionRanks.put(eventId, ranks);
        }
        ranks.put(serial, rank);
    }

    /** Writes the event's session ranks into its schedule database (after addScheduleTables). */
    public synchronized void rankSessions(String eventId, SQLiteDatabase db) {
        Map<Long, Integer> ranks = mSessionRanks.get(eventId);
        if (ranks == null) return;
        for (Map.Entry<Long, Integer> rank : ranks.entrySet()) {
            db.execSQL("UPDATE event SET rank = ? WHERE serial = ?", new Object[]{rank.getValue(), rank.getKey()});
        }
    }

    /** Sets the Today image feed: the "data" object of the response. */
    public synchronized void setTodayImages(String dataJson) {
        mTodayImages = dataJson;
    }

    /** The response to a library request, or null when the path is not one of the library's. */
    public synchronized Answer dispatch(String method, String path, String ifNoneMatch) {
        if (path == null) return null;
        int discover = path.indexOf("/discover/");
        if (discover >= 0 && "GET".equals(method)) {
            return discover(path.substring(discover + "/discover/".length()), ifNoneMatch);
        }
        if (path.endsWith("/today/images") && "GET".equals(method)) {
            return todayImages();
        }
        return null;
    }

    private Answer discover(String sequenceId, String ifNoneMatch) {
        Screen screen = mDiscoverScreens.get(sequenceId);
        if (screen == null) {
            return error(404, "not_found", "No Discover sequence " + sequenceId);
        }
        String etag = "\"" + sequenceId + "-" + screen.version + "\"";
        if (etag.equals(ifNoneMatch)) {
            return new Answer(304, etag, null);
        }
        try {
            JSONObject body = new JSONObject().put("data", new JSONObject(screen.json));
            return new Answer(200, etag, body.toString());
        } catch (JSONException e) {
            return error(500, "bad_screen", e.getMessage());
        }
    }

    private Answer todayImages() {
        if (mTodayImages == null) {
            return error(404, "not_found", "No Today images");
        }
        try {
            JSONObject body = new JSONObject().put("msg", "ok").put("data", new JSONObject(mTodayImages));
            return new Answer(200, null, body.toString());
        } catch (JSONException e) {
            return error(500, "bad_images", e.getMessage());
        }
    }

    private static Answer error(int status, String code, String detail) {
        String body;
        try {
            body = new JSONObject().put("title", "Error").put("code", code).put("status", status)
                    .put("detail", detail == null ? "" : detail).toString();
        } catch (JSONException e) {
            body = "{}";
        }
        return new Answer(status, null, body);
    }
}
