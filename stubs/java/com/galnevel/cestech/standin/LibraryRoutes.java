// Stand-in for the Discover and Today services of the event backend, for the library features
// (com.pritelor.library): EventBackendServer hands it the requests under their paths. It keeps the
// Discover screens and the Today image feed it is given and answers from them.
package com.galnevel.cestech.standin;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

public class LibraryRoutes {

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

    /** Sets the Today image feed: the "data" object of the response. */
    public synchronized void setTodayImages(String dataJson) {
        mTodayImages = dataJson;
    }

    /** The response to a library request, or null when the path is not one of the library's. */
    public synchronized MockResponse dispatch(RecordedRequest request) {
        String path = request.getRequestUrl() == null ? request.getPath() : request.getRequestUrl().encodedPath();
        if (path == null) return null;
        int discover = path.indexOf("/discover/");
        if (discover >= 0 && "GET".equals(request.getMethod())) {
            return discover(path.substring(discover + "/discover/".length()), request.getHeader("If-None-Match"));
        }
        if (path.endsWith("/today/images") && "GET".equals(request.getMethod())) {
            return todayImages();
        }
        return null;
    }

    private MockResponse discover(String sequenceId, String ifNoneMatch) {
        Screen screen = mDiscoverScreens.get(sequenceId);
        if (screen == null) {
            return error(404, "not_found", "No Discover sequence " + sequenceId);
        }
        String etag = "\"" + sequenceId + "-" + screen.version + "\"";
        if (etag.equals(ifNoneMatch)) {
            return new MockResponse().setResponseCode(304).setHeader("ETag", etag);
        }
        try {
            JSONObject body = new JSONObject().put("data", new JSONObject(screen.json));
            return new MockResponse().setResponseCode(200)
                    .setHeader("Content-Type", "application/json")
                    .setHeader("ETag", etag)
                    .setBody(body.toString());
        } catch (JSONException e) {
            return error(500, "bad_screen", e.getMessage());
        }
    }

    private MockResponse todayImages() {
        if (mTodayImages == null) {
            return error(404, "not_found", "No Today images");
        }
        try {
            JSONObject body = new JSONObject().put("msg", "ok").put("data", new JSONObject(mTodayImages));
            return new MockResponse().setResponseCode(200)
                    .setHeader("Content-Type", "application/json")
                    .setBody(body.toString());
        } catch (JSONException e) {
            return error(500, "bad_images", e.getMessage());
        }
    }

    private static MockResponse error(int status, String code, String detail) {
        String body;
        try {
            body = new JSONObject().put("title", "Error").put("code", code).put("status", status)
                    .put("detail", detail == null ? "" : detail).toString();
        } catch (JSONException e) {
            body = "{}";
        }
        return new MockResponse().setResponseCode(status).setHeader("Content-Type", "application/json").setBody(body);
    }
}
